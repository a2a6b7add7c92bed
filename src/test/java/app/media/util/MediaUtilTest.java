/*
 * Exercises the media_util channel through AppHarness, and ImageInfo, Mp4Metadata and
 * ImageProcessor directly, on files built in the cache directory. Images are drawn pixel by pixel
 * from a colour function. MP4 files are written box by box so the mvhd sits at a known offset, and
 * mvhdTimes reads back its two times. Saved files are checked by path, by bytes, by the MIME type
 * MediaStore holds for them and by mvhd times within five seconds of now.
 */
package app.media.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.provider.MediaStore;

import app.dupa.festival.AppHarness;
import app.dupa.festival.AppHarness.Reply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.IntBinaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {
    /** Seconds from 1904 (the MP4 epoch) to 1970. */
    private static final long MP4_EPOCH = 2082844800L;

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    private File image(String name, int w, int h, Bitmap.CompressFormat format, IntBinaryOperator color) throws IOException {
        // Every pixel takes the colour function's value for its x and y, so tests can draw stripes
        // or solid fills.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                bitmap.setPixel(x, y, color.applyAsInt(x, y));
            }
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    /** ftyp, an optional free box with a 64-bit size, then moov holding a version 0 mvhd. */
    private File mp4(String name, boolean largeFree) throws IOException {
        // Room to spare; only the bytes written are saved below.
        ByteBuffer bb = ByteBuffer.allocate(300);
        // ftyp: size 16 = 4 of size + 4 of type + 4 of major brand + 4 of minor version.
        bb.putInt(16).put("ftypisom".getBytes()).putInt(0);
        if (largeFree) {
            // Size 1 means a 64-bit size follows; 24 = 4 + 4 + 8 of header plus 8 zero bytes of
            // content.
            bb.putInt(1).put("free".getBytes()).putLong(24).putLong(0);
        }
        // moov is 116 = 8 of header + 108 of mvhd. The mvhd is 8 of header + 4 of version and
        // flags + four 4-byte fields + 80 zero bytes = 108.
        bb.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes());
        // Version 0, creation 1, modification 2, timescale 1000, duration 5000, then 80 bytes the
        // buffer leaves zero.
        bb.putInt(0).putInt(1).putInt(2).putInt(1000).putInt(5000).position(bb.position() + 80);
        File file = new File(dir, name);
        // The mvhd starts at 24 (16 of ftyp + 8 of moov header), or at 48 with the 24-byte free
        // box.
        Files.write(file.toPath(), java.util.Arrays.copyOf(bb.array(), bb.position()));
        return file;
    }

    /** Creation and modification times of the mvhd, in seconds since 1970. */
    private static long[] mvhdTimes(File file, int mvhdAt) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            // 12 skips the 8-byte header and 4 bytes of version and flags to reach the creation
            // time.
            raf.seek(mvhdAt + 12);
            // The mask reads each time as unsigned 32-bit before the shift from 1904 to 1970.
            return new long[]{(raf.readInt() & 0xffffffffL) - MP4_EPOCH, (raf.readInt() & 0xffffffffL) - MP4_EPOCH};
        }
    }

    private static String mimeOf(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.MIME_TYPE}, MediaStore.MediaColumns.DATA + " = ?", new String[]{path}, null)) {
            // Null when MediaStore holds no row whose DATA column equals the path.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void assertNow(long[] times) {
        long now = System.currentTimeMillis() / 1000;
        for (long t : times) {
            // Five seconds of slack covers the time between the save and this check.
            assertTrue("mvhd time " + t + " vs " + now, Math.abs(t - now) <= 5);
        }
    }

    @Test
    public void saveImageAndVideoLandInDcim() throws IOException {
        AppHarness app = AppHarness.start();
        File png = image("photo.png", 8, 6, Bitmap.CompressFormat.PNG, (x, y) -> 0xff3366cc);
        // The reply is a map holding the saved path and an error code, 0 here.
        Map<?, ?> saved = (Map<?, ?>) app.call("media_util", "saveImage", AppHarness.map("path", png.getPath())).value;
        String path = (String) saved.get("path");
        assertEquals(0, saved.get("error"));
        assertTrue(path, path.endsWith("/DCIM/app.dupa.festival/photo.png"));
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals("image/png", mimeOf(path));

        File clip = mp4("clip.mp4", false);
        saved = (Map<?, ?>) app.call("media_util", "saveVideo", AppHarness.map("path", clip.getPath())).value;
        path = (String) saved.get("path");
        assertTrue(path, path.endsWith("/DCIM/app.dupa.festival/clip.mp4"));
        // The source mvhd held times 1 and 2, so finding now at 24 in the copy shows the save
        // rewrote them.
        assertNow(mvhdTimes(new File(path), 24));
    }

    @Test
    public void saveVideoWithoutMoovOrMissingAnswers() throws IOException {
        AppHarness app = AppHarness.start();
        // A recording cut short: its mdat has size 0 (to the end of the file) and no moov follows.
        byte[] bytes = ByteBuffer.allocate(88).putInt(16).put("ftypisom".getBytes()).putInt(0).putInt(0).put("mdat".getBytes()).array();
        File rec = new File(dir, "recording.mp4");
        Files.write(rec.toPath(), bytes);
        Map<?, ?> saved = (Map<?, ?>) app.call("media_util", "saveVideo", AppHarness.map("path", rec.getPath())).value;
        // With no moov to stamp, the copy equals the input byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File((String) saved.get("path")).toPath()));

        File gone = new File(dir, "gone.mp4");
        saved = (Map<?, ?>) app.call("media_util", "saveVideo", AppHarness.map("path", gone.getPath())).value;
        // A missing source gives a reply without a path, and no file appears at the source path.
        assertFalse(saved.containsKey("path"));
        assertFalse(gone.exists());
    }

    @Test
    public void saveVideoStampsVersion1Mvhd() throws IOException {
        AppHarness app = AppHarness.start();
        ByteBuffer bb = ByteBuffer.allocate(144).putInt(16).put("ftypisom".getBytes()).putInt(0);
        // Version 1 sits in the top byte, followed by 64-bit creation 1 and modification 2,
        // timescale 1000 and 64-bit duration 5000. The mvhd is 120 = 8 + 4 + 8 + 8 + 4 + 8 + 80
        // zero bytes; moov is 128 = 8 + 120.
        bb.putInt(128).put("moov".getBytes()).putInt(120).put("mvhd".getBytes()).putInt(1 << 24).putLong(1).putLong(2).putInt(1000).putLong(5000);
        File clip = new File(dir, "clip64.mp4");
        Files.write(clip.toPath(), bb.array());
        String path = (String) ((Map<?, ?>) app.call("media_util", "saveVideo", AppHarness.map("path", clip.getPath())).value).get("path");
        try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
            // 36 = 16 of ftyp + 8 of moov header + 8 of mvhd header + 4 of version and flags,
            // which lands on the 64-bit creation time.
            raf.seek(36);
            assertNow(new long[]{raf.readLong() - MP4_EPOCH, raf.readLong() - MP4_EPOCH});
            // Timescale and duration are untouched, so only the two times are rewritten.
            assertEquals(1000, raf.readInt());
            assertEquals(5000, raf.readLong());
        }
    }

    @Test
    public void dottedNamesKeepTheirWholeBaseName() throws IOException {
        AppHarness app = AppHarness.start();
        for (String name : new String[]{"holiday.beach.png", "holiday.city.png"}) {
            // "holiday.beach.png" is 17 characters and drawn blue, the other name green, so the
            // byte check catches one name landing on the other's file.
            File png = image(name, 4, 4, Bitmap.CompressFormat.PNG, (x, y) -> name.length() == 17 ? 0xff0000ff : 0xff00ff00);
            String path = (String) ((Map<?, ?>) app.call("media_util", "saveImage", AppHarness.map("path", png.getPath())).value).get("path");
            assertTrue(path, path.endsWith("/DCIM/app.dupa.festival/" + name));
            assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(path).toPath()));
        }
        File clip = mp4("clip.final.mp4", false);
        String path = (String) ((Map<?, ?>) app.call("media_util", "saveVideo", AppHarness.map("path", clip.getPath())).value).get("path");
        assertTrue(path, path.endsWith("/DCIM/app.dupa.festival/clip.final.mp4"));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void orientationTransparencyAndMask() throws IOException {
        AppHarness app = AppHarness.start();
        File jpg = image("turned.jpg", 4, 4, Bitmap.CompressFormat.JPEG, (x, y) -> 0xff808080);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // EXIF orientation 6 is ORIENTATION_ROTATE_90; the reply is the raw tag value.
        assertEquals(6, app.call("media_util", "getOrientation", AppHarness.map("path", jpg.getPath())).value);
        // A missing file gives an error reply.
        assertEquals("error", app.call("media_util", "getOrientation", AppHarness.map("path", new File(dir, "none.jpg").getPath())).kind);

        File holed = image("holed.png", 10, 10, Bitmap.CompressFormat.PNG, (x, y) -> x < 3 ? 0 : 0xff00ff00);
        Reply percent = app.call("media_util", "getImageTransPercent", AppHarness.map("savePath", holed.getPath()));
        // Columns 0 to 2 of 10 are fully clear: 3 of 10 is 30 percent.
        assertEquals(30f, ((Number) percent.value).floatValue(), 0.01f);

        File gray = image("gray.png", 10, 10, Bitmap.CompressFormat.PNG, (x, y) -> 0xff808080);
        assertEquals(true, app.call("media_util", "composeGrayMask",
                AppHarness.map("oriImagePath", holed.getPath(), "grayImagePath", gray.getPath())).value);
        // The gray image is overwritten with the result: at (5, 5) it holds the green of the
        // original with alpha 0x80, the gray's level.
        assertEquals(0x8000ff00, BitmapFactory.decodeFile(gray.getPath()).getPixel(5, 5));
        // An empty gray path answers false.
        assertEquals(false, app.call("media_util", "composeGrayMask",
                AppHarness.map("oriImagePath", holed.getPath(), "grayImagePath", "")).value);
        // An original that cannot be decoded answers false and leaves the gray image as it was.
        assertEquals(false, app.call("media_util", "composeGrayMask",
                AppHarness.map("oriImagePath", new File(dir, "none.png").getPath(), "grayImagePath", gray.getPath())).value);
        assertEquals(0x8000ff00, BitmapFactory.decodeFile(gray.getPath()).getPixel(5, 5));
    }

    @Test
    public void faceDetectionRunsToItsReply() throws IOException {
        AppHarness app = AppHarness.start();
        File png = image("face.png", 40, 30, Bitmap.CompressFormat.PNG, (x, y) -> 0xffe0b090);
        // Robolectric's android.media.FaceDetector finds no faces.
        assertEquals(false, app.call("media_util", "faceDetect", png.getPath()).value);
        assertEquals(false, app.call("media_util", "faceDetect", new File(dir, "none.png").getPath()).value);
        // The reply holds the sides as strings, "0.0" when no face is found, even for a file that
        // is not an image.
        Map<?, ?> rect = (Map<?, ?>) app.call("media_util", "tryFaceDetect", png.getPath()).value;
        assertEquals("0.0", rect.get("left"));
        assertEquals("0.0", rect.get("bottom"));
        File text = new File(dir, "notes.png");
        Files.write(text.toPath(), "not an image".getBytes());
        rect = (Map<?, ?>) app.call("media_util", "tryFaceDetect", text.getPath()).value;
        assertEquals("0.0", rect.get("right"));
        assertEquals("Android 15", app.call("media_util", "getPlatformVersion", null).value);
    }

    @Test
    public void formatSniffingGivesExtensionAndMime() throws IOException {
        File jpg = image("exif.jpg", 6, 4, Bitmap.CompressFormat.JPEG, (x, y) -> 0xff204060);
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        ImageInfo info = ImageInfo.open(jpg.getPath());
        assertEquals("jpg", ImageInfo.getImageType(jpg.getPath()));
        // The EXIF tag set to ROTATE_270 comes back as 270 degrees.
        assertEquals(270, info.getRotation());
        assertEquals(6, info.getWidth());
        assertEquals(4, info.getHeight());

        File gif = new File(dir, "anim.bin");
        // Named .bin but starting with the GIF signature, so the type comes from the bytes, not
        // the name.
        Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
                0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b});
        File junk = new File(dir, "junk.dat");
        Files.write(junk.toPath(), new byte[40]);
        File tiny = new File(dir, "tiny.png");
        // Only the first four bytes of the 8-byte PNG signature, too few to be recognised.
        Files.write(tiny.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        assertEquals("gif", ImageInfo.getImageType(gif.getPath()));
        assertEquals("unknown", ImageInfo.getImageType(junk.getPath()));
        assertEquals("unknown", ImageInfo.getImageType(tiny.getPath()));

        AppHarness app = AppHarness.start();
        String gifPath = (String) ((Map<?, ?>) app.call("media_util", "saveImage", AppHarness.map("path", gif.getPath())).value).get("path");
        String junkPath = (String) ((Map<?, ?>) app.call("media_util", "saveImage", AppHarness.map("path", junk.getPath())).value).get("path");
        // Saved names take the sniffed type's extension, so .bin becomes .gif.
        assertTrue(gifPath, gifPath.endsWith("/anim.gif"));
        assertEquals("image/gif", mimeOf(gifPath));
        // An unknown type is saved as .jpg, with MIME "image/jpg".
        assertTrue(junkPath, junkPath.endsWith("/junk.jpg"));
        assertEquals("image/jpg", mimeOf(junkPath));
    }

    @Test
    public void mvhdRewriteSkipsBoxesBeforeMoov() throws IOException {
        File clip = mp4("large.mp4", true);
        // Rewrites in place; finding now at 48 shows the 64-bit free box was stepped over by its
        // large size.
        Mp4Metadata.updateTimestamps(clip.getPath());
        assertNow(mvhdTimes(clip, 48));
        try (RandomAccessFile raf = new RandomAccessFile(clip, "r")) {
            // 48 + 20 passes the header, the version and flags and both times to reach timescale,
            // which must be untouched.
            raf.seek(48 + 20);
            assertEquals(1000, raf.readInt());
            assertEquals(5000, raf.readInt());
        }
    }

    @Test
    public void transparentShareAndMaskAlpha() throws IOException {
        // 300 px wide, counted at 200: a quarter clear, a quarter half-clear (not counted).
        File wide = image("wide.png", 300, 75, Bitmap.CompressFormat.PNG, (x, y) -> x < 75 ? 0x00ffffff : x < 150 ? 0x80000000 : 0xff000000);
        assertEquals(25f, ImageProcessor.getTransPercent(wide.getPath(), 200), 0.5f);

        Bitmap ori = BitmapFactory.decodeFile(image("ori.png", 4, 2, Bitmap.CompressFormat.PNG, (x, y) -> 0xff123456).getPath());
        // A 2x1 mask against a 4x2 original: pixel (0, 0) falls on the black column and (3, 1) on
        // the white one.
        Bitmap mask = BitmapFactory.decodeFile(image("mask.png", 2, 1, Bitmap.CompressFormat.PNG, (x, y) -> x == 0 ? 0xff000000 : 0xffffffff).getPath());
        File out = new File(dir, "out.png");
        assertTrue(ImageProcessor.composeGrayMask(ori, mask, out.getPath()));
        Bitmap result = BitmapFactory.decodeFile(out.getPath());
        // The result keeps the original's size.
        assertEquals(4, result.getWidth());
        assertEquals(0x00, result.getPixel(0, 0) >>> 24);
        // Black gives alpha 0, and white keeps the pixel as it was.
        assertEquals(0xff123456, result.getPixel(3, 1));
        // A null mask answers false.
        assertFalse(ImageProcessor.composeGrayMask(ori, null, out.getPath()));
    }
}
