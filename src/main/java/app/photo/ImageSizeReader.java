/*
 * Reads an image file's pixel dimensions from its header without decoding its pixels; if no file
 * exists at the path, the result is a 0 by 0 size.
 */
package app.photo;

import android.graphics.BitmapFactory;

import app.core.entity.ImageSize;

import java.io.File;

public class ImageSizeReader {
    public static ImageSize readImageSize(String path) {
        int width = 0;
        int height = 0;
        if (new File(path).exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }

        return new ImageSize(width, height);
    }
}
