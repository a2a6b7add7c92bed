package app.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pixel work on decoded images: transparency share and gray-mask composition.
 */
class ImageProcessor {

    /**
     * Percentage (0 to 100) of fully transparent pixels, counted on the image decoded to at most
     * size pixels a side; 0 when the image cannot be decoded.
     */
    static float getTransPercent(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // size must be above 0. With longest 5000 and size 1000: 2500 and 1250 pass, 625 stops, so
        // the sample is 4.
        while (longest / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        // ARGB_8888 keeps the alpha channel that the count reads.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return 0;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) > size) {
            // Sampling only halves, so the rest of the way is a plain scale.
            float scale = (float) size / Math.max(width, height);
            width = Math.max(1, Math.round(width * scale));
            height = Math.max(1, Math.round(height * scale));
            // Unfiltered scaling picks source pixels, so no blended alpha values are made.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int transparent = 0;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) == 0) {
                transparent++;
            }
        }
        // 250 transparent pixels of 1000 gives 25.0.
        return transparent * 100f / pixels.length;
    }

    /**
     * Writes ori to path as PNG with the gray image's brightness (scaled to ori's size) as its
     * alpha; false when an image is missing or the file cannot be written.
     */
    static boolean composeGrayMask(Bitmap ori, Bitmap gray, String path) {
        if (ori == null || gray == null) {
            return false;
        }
        int width = ori.getWidth();
        int height = ori.getHeight();
        if (gray.getWidth() != width || gray.getHeight() != height) {
            // The mask is stretched to ori's size even when the aspect ratios differ.
            gray = Bitmap.createScaledBitmap(gray, width, height, true);
        }
        int[] colors = new int[width * height];
        int[] mask = new int[width * height];
        ori.getPixels(colors, 0, width, 0, 0, width, height);
        gray.getPixels(mask, 0, width, 0, 0, width, height);
        for (int i = 0; i < colors.length; i++) {
            int m = mask[i];
            // The weights sum to 1, so white gives 255 and black 0; pure red gives round(0.299 *
            // 255) = 76.
            int alpha = Math.round(0.299f * Color.red(m) + 0.587f * Color.green(m) + 0.114f * Color.blue(m));
            // ori's own alpha is replaced; only its RGB is kept.
            colors[i] = (alpha << 24) | (colors[i] & 0xffffff);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(colors, 0, width, 0, 0, width, height);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG keeps the alpha; the quality of 100 is ignored for PNG.
            return result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
