package app.kits.util;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.kits.compress.CompressListener;
import app.kits.compress.Compressor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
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
        Random random = new Random(w);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = noise ? random.nextInt() | 0xff000000 : 0xff3366cc;
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return file;
    }

    private static int[] bounds(File file) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), op);
        return new int[] {op.outWidth, op.outHeight};
    }

    /** Both callback interfaces: keeps the calls in order and the file given. */
    private static class Calls implements ImageCompressor.Callback, CompressListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        volatile File file;

        public void onStart() { seen.add("start"); }
        public void onSuccess(File f) { file = f; seen.add("success"); done.countDown(); }
        public void onError2() { seen.add("error"); done.countDown(); }
        public void onError(Throwable th) { onError2(); }

        Calls await(String... expected) throws InterruptedException {
            assertTrue(done.await(30, SECONDS));
            assertEquals(List.of(expected), seen);
            return this;
        }
    }

    @Test
    public void compressesIntoMissingThenExistingFolder() throws Exception {
        File out = new File(dir, "new/deeper");
        Calls jpeg = new Calls();
        ImageCompressor.compressImage(context, image("big.jpg", 1600, 1200, Bitmap.CompressFormat.JPEG, true).getPath(),
                out.getPath(), "small.jpg", true, jpeg);
        assertEquals(new File(out, "small.jpg"), jpeg.await("start", "success").file);
        assertArrayEquals(new int[] {800, 600}, bounds(jpeg.file));

        File png = image("big.png", 720, 1280, Bitmap.CompressFormat.PNG, true);
        Calls calls = new Calls();
        ImageCompressor.compressImage(context, png.getPath(), out.getPath(), "small.png", true, calls);
        assertEquals(new File(out, "small.png"), calls.await("start", "success").file);
        assertArrayEquals(new int[] {180, 320}, bounds(calls.file));
    }

    @Test
    public void pngOver300KbIsResampled() throws Exception {
        File flat = image("flat.png", 1000, 1000, Bitmap.CompressFormat.PNG, false);
        assertTrue(flat.length() <= 300 * 1024);
        Calls calls = new Calls();
        ImageCompressor.compressFile(flat.getPath(), dir.getPath(), true, "flat2.png", calls);
        assertEquals(flat, calls.await("start", "success").file);

        File big = image("noise.png", 720, 1280, Bitmap.CompressFormat.PNG, true);
        ImageCompressor.compressFile(big.getPath(), dir.getPath(), false, "full.png", calls = new Calls());
        assertArrayEquals(new int[] {720, 1280}, bounds(calls.await("start", "success").file));
        // 720x1280 against 180x320: ratios 4 and 4
        ImageCompressor.compressFile(big.getPath(), dir.getPath(), true, "quarter.png", calls = new Calls());
        assertArrayEquals(new int[] {180, 320}, bounds(calls.await("start", "success").file));

        ImageCompressor.compressFile(new File(dir, "none.png").getPath(), dir.getPath(), true, "x.png", calls = new Calls());
        calls.await("start", "error");
        ImageCompressor.compressImage(context, new File(dir, "none.jpg").getPath(), dir.getPath(), "x.jpg", true, calls = new Calls());
        calls.await("error");
    }

    @Test
    public void filterAndIgnoreSizeKeepTheSource() throws Exception {
        File jpg = image("photo.jpg", 400, 300, Bitmap.CompressFormat.JPEG, true);
        File gif = new File(dir, "anim.gif");
        Files.copy(jpg.toPath(), gif.toPath());
        Calls calls = new Calls();
        ImageCompressor.compressImage(context, gif.getPath(), dir.getPath(), "anim.jpg", true, calls);
        assertEquals(gif, calls.await("start", "success").file);

        long kb = jpg.length() / 1024;
        Compressor.with(context).load(jpg).setIgnoreSize((int) kb + 1).setCompressListener(calls = new Calls()).launch();
        assertEquals(jpg, calls.await("start", "success").file);
        // Kept alpha gives a PNG in the cache folder under a new name.
        Compressor.with(context).load(jpg).setIgnoreSize((int) kb - 1).setKeepAlpha(true)
                .setCompressListener(calls = new Calls()).launch();
        File png = calls.await("start", "success").file;
        assertEquals(dir, png.getParentFile());
        assertTrue(png.getName().endsWith(".png") && new String(Files.readAllBytes(png.toPath()), 1, 3).equals("PNG"));

        Compressor.with(context).load(new File(dir, "gone.jpg")).setCompressListener(calls = new Calls()).launch();
        calls.await("start", "error");
    }
}
