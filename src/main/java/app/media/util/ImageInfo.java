/*
 * Classifies an image file as GIF, PNG or one of two JPEG kinds from its first 30 bytes, estimates
 * bits per pixel from header fields, reads the Exif rotation for JPEGs, and gets width and height
 * from a bounds-only BitmapFactory decode. parse runs all of this on one RandomAccessFile,
 * rewinding its shared descriptor before the Exif read and again before the size decode. readInto
 * copies the result into BitmapFactory.Options so a caller can decode the full bitmap next, with
 * getConfig choosing the pixel config.
 */
package app.media.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import app.core.entity.ImageSize;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

@SuppressWarnings("WeakerAccess,TryFinallyCanBeTryWithResources")
public class ImageInfo {
    public static final int UNKOWN = 0;
    /**
     * JPG marks a JPEG whose bytes 6 to 9 read Exif; JPG2 covers every other JPEG, JFIF or not.
     */
    public static final int JPG = 1;
    public static final int JPG2 = 2;
    public static final int PNG = 3;
    public static final int GIF = 4;

    private int width;
    private int height;
    private int format;
    private int bitsPerPixel;
    /**
     * Degrees taken from the Exif orientation, one of 0, 90, 180 or 270, and left at 0 for
     * non-JPEG files.
     */
    private int rotation;

    public static ImageInfo open(String path) {
        return parse(path);
    }

    /**
     * Worked case: a PNG with bit depth 8 and color type 6 gives 32, so getConfig picks ARGB_8888,
     * while color type 2 gives 24 and any other type returns the bit depth alone. For GIF the low
     * three bits of byte 10 give 1 + n, so 7 yields 8. JPEG and unknown formats fall through to
     * 24.
     */
    private static int computeBitsPerPixel(byte[] head, int format) {
        switch (format) {
            case PNG:
                // IHDR: byte 24 is the bit depth, byte 25 the color type
                int bitDepth = 0xff & head[0x18];

                if ((0xff & head[0x19]) == 2) {
                    return bitDepth * 3;
                }

                if ((0xff & head[0x19]) == 6) {
                    return bitDepth * 4;
                }

                return bitDepth;
            case GIF:
                return 1 + (head[10] & 0x07);
        }
        return 24;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static int rotationFromDescriptor(FileDescriptor fd) {
        try {
            ExifInterface exifInterface = new ExifInterface(fd);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int rotationFromPath(String path) {
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 根据图片类型返回其文件扩展名，如果识别不出，返回unknown
    public static String getImageType(String path) {
        int format = detectFormat(path);
        switch (format) {
            case JPG:
            case JPG2:
                return "jpg";
            case PNG:
                return "png";
            case GIF:
                return "gif";
        }
        return "unknown";
    }

    /**
     * Parses the file and prefills the caller's options with its size and pixel config, clearing
     * inJustDecodeBounds so the options are ready for a full decode.
     */
    public static ImageInfo readInto(String path, BitmapFactory.Options options) {
        ImageInfo info = parse(path);
        options.outWidth = info.width;
        options.outHeight = info.height;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = info.getConfig();
        return info;
    }

    public static ImageInfo parse(String path) {
        ImageInfo info = new ImageInfo();
        RandomAccessFile file = null;
        try {
            // If the file cannot be opened, file stays null and the returned info keeps width,
            // height, format and rotation at 0.
            file = new RandomAccessFile(path, "r");
            byte[] head = new byte[30];
            // readFully throws for files under 30 bytes; the catch then leaves format and
            // bitsPerPixel at 0, which getConfig turns into RGB_565.
            file.readFully(head);
            info.format = sniffFormat(head);
            info.bitsPerPixel = computeBitsPerPixel(head, info.format);
            // Rewinds from offset 30, since ExifInterface reads through the descriptor this
            // RandomAccessFile shares.
            file.seek(0);
            // Every JPEG gets a rotation: a JFIF or other first segment may still be followed by
            // an Exif segment with an orientation tag.
            if (info.format == JPG || info.format == JPG2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    info.rotation = rotationFromDescriptor(file.getFD());
                } else {
                    info.rotation = rotationFromPath(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs even after a header failure, so any file that opened still gets its dimensions;
            // the second seek restarts the decode at the first byte wherever the Exif read left
            // the position.
            try {
                if (file != null) {
                    file.seek(0);
                    ImageSize imageSize = decodeSize(new FileInputStream(file.getFD()), null);
                    info.width = imageSize.getWidth();
                    info.height = imageSize.getHeight();
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Matches signatures in the first ten bytes only; the PNG test also accepts a header whose
     * first byte differs, and anything unmatched stays UNKOWN.
     */
    private static int sniffFormat(byte[] head) {
        int format = UNKOWN;
        if ((head[0] == 'G' && head[1] == 'I' && head[2] == '.' && head[3] == '8') || (head[0] == 'G' && head[1] == 'I' && head[2] == 'F')) {
            format = GIF;
        } else if ((head[0] == (byte) 0x89 && head[1] == 0x50 && head[2] == 0x4e && head[3] == 0x47)
                || (head[1] == 0x50 && head[2] == 0x4e && head[3] == 0x47)) {
            format = PNG;
        } else if (head[0] == (byte) 0xff && head[1] == (byte) 0xd8 && head[2] == (byte) 0xff) {
            if (head[6] == 'E' && head[7] == 'x' && head[8] == 'i' && head[9] == 'f') {
                format = JPG;
            } else if (head[6] == 'J' && head[7] == 'F' && head[8] == 'I' && head[9] == 'F') {
                format = JPG2;
            } else {
                format = JPG2;
            }
        }
        return format;
    }

    /**
     * Sniffs only the format, without size or rotation; an unreadable or short file yields UNKOWN.
     */
    public static int detectFormat(String path) {
        int format = UNKOWN;
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] head = new byte[30];
            file.readFully(head);
            format = sniffFormat(head);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return format;
    }

    /**
     * With inJustDecodeBounds set, BitmapFactory fills only outWidth and outHeight without
     * allocating pixels; the flag is cleared afterwards so caller-supplied options can be reused
     * for a real decode.
     */
    public static ImageSize decodeSize(InputStream in, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        options.inJustDecodeBounds = false;
        return new ImageSize(options.outWidth, options.outHeight);
    }

    /**
     * Opening the path may throw FileNotFoundException to the caller; a failure on close is only
     * printed.
     */
    public static ImageSize decodeSizeFromPath(String path, BitmapFactory.Options options) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(path);
        ImageSize size = decodeSize(in, options);
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return size;
    }


    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    private ImageInfo() {
    }

    /**
     * Only a 32-bit estimate gets ARGB_8888; JPEG's 24 and every other value use RGB_565.
     */
    Bitmap.Config getConfig() {
        if (bitsPerPixel == 32) {
            return Bitmap.Config.ARGB_8888;
        } else {
            return Bitmap.Config.RGB_565;
        }
    }
}
