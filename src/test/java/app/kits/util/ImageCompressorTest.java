/*
 * Drives ImageCompressor.compressImage, ImageCompressor.compressFile and the Compressor builder on
 * images the test draws itself. For each run it checks the callbacks, where the output lands and
 * its pixel size. Calls serves both callback interfaces, records the order of calls made from the
 * worker thread and lets the test wait for the first success or error.
 */
package app.kits.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import app.core.entity.ImageSize;
import app.kits.compress.CompressListener;
import app.kits.compress.Compressor;
import app.photo.ImageSizeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = context.getCacheDir();

    /** Random pixels do not compress, so a noisy image is large; a flat one is small. */
    private File image(String name, int w, int h, Bitmap.CompressFormat format, boolean noise) throws IOException {
        int[] pixels = new int[w * h];
        // Seeded with the width, so an image of a given size has the same noise on every run.
        Random random = new Random(w);
        for (int i = 0; i < pixels.length; i++) {
            // The OR sets alpha to 0xff, so noisy pixels are opaque like the flat colour.
            pixels[i] = noise ? random.nextInt() | 0xff000000 : 0xff3366cc;
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 shapes the JPEG output; PNG output ignores it.
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    private static String bounds(File file) {
        ImageSize size = ImageSizeReader.readImageSize(file.getPath());
        return size.getWidth() + "x" + size.getHeight();
    }

    /** Both callback interfaces: keeps the calls in order and the file given. */
    private static class Calls implements ImageCompressor.Callback, CompressListener {
        final List<String> seen = new Vector<>(); // called from the worker thread
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile, so the test thread sees the file the worker set.
         */
        volatile File file;

        public void onStart() { seen.add("start"); }
        public void onSuccess(File f) { file = f; seen.add("success"); done.countDown(); }
        public void onError() { seen.add("error"); done.countDown(); }
        /**
         * Error calls from both interfaces record the same "error" step.
         */
        public void onError(Throwable th) { onError(); }

        File await(String... expected) throws InterruptedException {
            assertTrue(done.await(30, SECONDS));
            // The whole sequence must match, so a missing start or an extra call fails.
            assertEquals(List.of(expected), seen);
            return file;
        }
    }

    @Test
    public void compressesJpegIntoMissingFolder() throws Exception {
        // Neither folder exists yet, so the compressor has to create both.
        File out = new File(dir, "new/deeper");
        Calls calls = new Calls();
        ImageCompressor.compressImage(context, image("big.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG, true).getPath(),
                out.getPath(), "small.jpg", true, calls);
        assertEquals(new File(out, "small.jpg"), calls.await("start", "success"));
        // 1600x1200 comes out at 800x600, half on each side.
        assertEquals("800x600", bounds(calls.file));
    }

    @Test
    public void pngOver300KbIsResampled() throws Exception {
        File flat = image("flat.png", 1000, 1000, Bitmap.CompressFormat.PNG, false);
        Calls calls = new Calls();
        ImageCompressor.compressFile(flat.getPath(), dir.getPath(), true, "flat2.png", calls);
        // The flat PNG comes back as the source file itself, not a new copy.
        assertEquals(flat, calls.await("start", "success"));

        File big = image("noise.png", 720, 1280, Bitmap.CompressFormat.PNG, true);
        ImageCompressor.compressFile(big.getPath(), dir.getPath(), false, "full.png", calls = new Calls());
        // With false in third place, the output keeps the full 720x1280.
        assertEquals("720x1280", bounds(calls.await("start", "success")));
        // 720x1280 against 180x320: ratios 4 and 4
        ImageCompressor.compressImage(context, big.getPath(), dir.getPath(), "quarter.png", true, calls = new Calls());
        assertEquals("180x320", bounds(calls.await("start", "success")));
    }

    @Test
    public void filterAndIgnoreSizeKeepTheSource() throws Exception {
        File jpg = image("photo.jpg", 400, 300, Bitmap.CompressFormat.JPEG, true);
        File gif = new File(dir, "anim.gif");
        // The .gif copy holds JPEG bytes, so its coming back untouched shows the filter goes by
        // the file name.
        Files.copy(jpg.toPath(), gif.toPath());
        Calls calls = new Calls();
        ImageCompressor.compressImage(context, gif.getPath(), dir.getPath(), "anim.jpg", true, calls);
        assertEquals(gif, calls.await("start", "success"));

        // Whole kilobytes, rounded down: 51900 bytes gives 50, so thresholds 51 and 49 sit just
        // above and just below the file.
        int kb = (int) (jpg.length() / 1024);
        Compressor.with(context).load(jpg).setIgnoreSize(kb + 1).setCompressListener(calls = new Calls()).launch();
        // Under the ignore size, the source itself is handed back.
        assertEquals(jpg, calls.await("start", "success"));
        // With alpha kept, a PNG under a new name in the cache folder.
        Compressor.with(context).load(jpg).setIgnoreSize(kb - 1).setKeepAlpha(true).setCompressListener(calls = new Calls()).launch();
        File png = calls.await("start", "success");
        assertEquals(dir, png.getParentFile());
        // Bytes 1 to 3 of a PNG file are the three letters of its signature.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3));

        Compressor.with(context).load(new File(dir, "gone.jpg")).setCompressListener(calls = new Calls()).launch();
        // A missing source still starts, then reports an error.
        calls.await("start", "error");
    }
}
