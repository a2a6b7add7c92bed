package app.media.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * Minimal reader for ISO base media (MP4) boxes, used to rewrite the movie header times.
 */
public class Mp4Metadata {

    /**
     * Scans boxes from the current file position until one of the given type is found.
     * @return the box's offset and size, or zeros
     */
    private static long[] findBox(RandomAccessFile input, String name) throws IOException {
        // Searching starts at the current file position, so a later call looks inside or after the
        // previous match.
        long offset = input.getFilePointer();
        ByteBuffer bb = ByteBuffer.allocate(8);
        byte[] bs = new byte[8];
        String type = "";

        while (!name.equals(type)) {
            ((Buffer) bb).clear();
            // The first 4 bytes of a box header are a big-endian size, followed by a 4-byte type.
            if (input.read(bs, 0, 4) < 4) {
                // The end of the file comes before a box of that type.
                return new long[2];
            }
            bb.put(bs, 0, 4);
            long size;
            // a size of 1 means a 64-bit size follows the type
            if (1 == bb.getInt(0)) {
                ((Buffer) bb).clear();
                input.read(bs, 0, 4);
                type = new String(bs, 0, 4);
                input.readFully(bs);
                bb.put(bs);
                size = bb.getLong(0);
            } else {
                // The size covers the whole box including its header, so offset + size is the next
                // sibling box.
                size = bb.getInt(0);
                input.read(bs, 0, 4);
                type = new String(bs, 0, 4);
            }
            // a size of 0 means the box runs to the end of the file
            if (0 == size) {
                size = input.length() - offset;
            }

            System.out.println("box size: " + size + "; type: " + type);

            if (type.equals(name)) {
                // The file pointer is left just past the header (8 or 16 bytes), at the box
                // payload.
                return new long[]{offset, size};
            } else {
                offset += size;
                input.seek(offset);
            }
        }

        return new long[2];
    }

    private static byte readByte(RandomAccessFile input) throws IOException {
        return input.readByte();
    }

    private static int readInt(RandomAccessFile input) throws IOException {
        return input.readInt();
    }

    /**
     * Reads size bytes big-endian into the high bytes of an 8-byte buffer; with 3 bytes, getInt(0)
     * includes one zero pad, which is shifted out, so bytes 00 00 01 give 1.
     */
    private static <T extends Number> T readSized(RandomAccessFile input, int size) throws IOException {
        ByteBuffer bb = ByteBuffer.allocate(8);
        byte[] bs = new byte[size];
        input.readFully(bs);
        bb.put(bs);
        T rst;
        if (1 == size) {
            rst = (T) Byte.valueOf(bb.get(0));
        } else if (2 < size && 4 >= size) {
            rst = (T) Integer.valueOf(bb.getInt(0) >>> (8 * (4 - size)));
        } else if (4 < size && 8 >= size) {
            rst = (T) Long.valueOf(bb.getLong(0));
        } else {
            rst = (T) Byte.valueOf((byte)0);
        }
        return rst;
    }

    /**
     * Overwrites the creation and modification times in the mvhd box with the current time.
     */
    public static void updateTimestamps(String path) {
        RandomAccessFile raf =  null;
        // "rw" would create a missing file, and there is nothing to update in it
        if (!FileUtils.allExist(path)) {
            return;
        }
        try {
            raf = new RandomAccessFile(path, "rw");
            long[] moovBox = findBox(raf, "moov");

            if (0 < moovBox[1]) {
                System.out.println("moov box position: "+moovBox[0]+"; size: "+moovBox[1]);

                // Searched from moov's payload, so mvhd must come before any other box type inside
                // moov.
                long[] mvhdBox = findBox(raf, "mvhd");
                if (0 < mvhdBox[1]) {
                    String indent = "----";
                    System.out.println(indent + "mvhd box position: " + mvhdBox[0] + "; size: " + mvhdBox[1]);
                    // Reading version then flags advances to the creation time; version 1 has
                    // 64-bit times, whose high half is zeroed before the low half is rewritten.
                    byte version = Mp4Metadata.readByte(raf);
                    System.out.println(indent + "mvhd box version: " + version);

                    Integer flag = Mp4Metadata.readSized(raf, 3);
                    System.out.println(indent + "mvhd box flag: " + flag);

                    // MP4 timestamps count seconds since 1904 instead of 1970
                    Date oldTime = new Date(1904, 1, 1);
                    Date newTime = new Date(1970, 1, 1);
                    // Date's year argument is already offset from 1900, so the difference taken
                    // here is the span between those two calendar points, added to now and
                    // converted to seconds.
                    int currentTime = (int)Math.abs((newTime.getTime() + System.currentTimeMillis() - oldTime.getTime())/1000);
                    if (1 == version) {
                        raf.writeInt(0);
                    }
                    System.out.println(indent + "mvhd box create at: " + Mp4Metadata.readInt(raf));
                    // Step back over the field just read so the new value overwrites it in place.
                    raf.seek(raf.getFilePointer() - 4);
                    raf.writeInt(currentTime);

                    if (1 == version) {
                        raf.writeInt(0);
                    }
                    System.out.println(indent + "mvhd box modify at: " + Mp4Metadata.readInt(raf));
                    raf.seek(raf.getFilePointer() - 4);
                    raf.writeInt(currentTime);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != raf) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
