package app.kits.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses one image file: sampled down on decode when asked, then written as JPEG, or as PNG
 * when the alpha is kept. Start with {@link #with(Context)}.
 */
public class Compressor {
    /**
     * With ratio compress, the sample size doubles while the longer side stays above this.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Used for JPEG only; PNG is lossless and ignores this quality.
     */
    private static final int QUALITY = 75;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private File source;
        /**
         * In KB; 0 means only empty files come back as they are.
         */
        private int ignoreSize;
        private boolean keepAlpha;
        private boolean ratioCompress;
        private String targetDir;
        private RenameListener renameListener;
        private CompressionFilter filter;
        private CompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.source = file;
            return this;
        }

        /** Files of at most this many KB come back as they are. */
        public Builder setIgnoreSize(int sizeKb) {
            this.ignoreSize = sizeKb;
            return this;
        }

        public Builder setKeepAlpha(boolean keepAlpha) {
            this.keepAlpha = keepAlpha;
            return this;
        }

        public Builder setRatioCompress(boolean ratioCompress) {
            this.ratioCompress = ratioCompress;
            return this;
        }

        /** Created when missing; the app's cache folder when not set. */
        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setRenameListener(RenameListener renameListener) {
            this.renameListener = renameListener;
            return this;
        }

        public Builder setFilter(CompressionFilter filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(CompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Runs on the calling thread, so call it off the main thread: onStart, then onSuccess
         * with the compressed file (or the source when filtered out or small), or onError.
         */
        public void launch() {
            // onStart comes before any check, so a missing source still gets onStart and then
            // onError.
            if (listener != null) {
                listener.onStart();
            }
            try {
                File result = compress();
                if (listener != null) {
                    listener.onSuccess(result);
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }
        }

        private File compress() throws IOException {
            // A missing source or a directory is reported through onError, not returned.
            if (source == null || !source.isFile()) {
                throw new IOException("source file is missing: " + source);
            }
            String path = source.getAbsolutePath();
            // The 1024L makes the product a long, so a large KB value cannot overflow int; 100 KB
            // is 102400 bytes.
            if ((filter != null && !filter.apply(path)) || source.length() <= ignoreSize * 1024L) {
                return source;
            }
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            // A bounds-only decode reads the header without pixels; a file it cannot read leaves
            // the sizes not positive.
            BitmapFactory.decodeFile(path, op);
            if (op.outWidth <= 0 || op.outHeight <= 0) {
                throw new IOException("not an image: " + path);
            }
            // Without ratio compress the full resolution is decoded and only the encoding shrinks
            // the file.
            op.inSampleSize = ratioCompress ? sampleSize(op.outWidth, op.outHeight) : 1;
            op.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, op);
            if (bitmap == null) {
                throw new IOException("cannot decode: " + path);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(keepAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, QUALITY, stream);
            // The encoded bytes are already in stream, so the bitmap is no longer needed.
            bitmap.recycle();

            File dir = TextUtils.isEmpty(targetDir) ? context.getCacheDir() : new File(targetDir);
            // exists() also passes when the path is a file; the write below then fails and goes to
            // onError.
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            String name = renameListener != null ? renameListener.rename(path) : null;
            if (TextUtils.isEmpty(name)) {
                // Runs in the same millisecond get the same name, and FileOutputStream replaces an
                // existing file.
                name = System.currentTimeMillis() + (keepAlpha ? ".png" : ".jpg");
            }
            File out = new File(dir, name);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(stream.toByteArray());
            }
            return out;
        }

        /**
         * The power of two that brings the longer side to at most MAX_SIDE; 1 for smaller images.
         */
        private static int sampleSize(int width, int height) {
            int longer = Math.max(width, height);
            int sample = 1;
            // With 4000x3000, 4000/2 = 2000 is still above 1280 and 4000/4 = 1000 is not, so the
            // sample is 4.
            while (longer / sample > MAX_SIDE) {
                sample *= 2;
            }
            return sample;
        }
    }
}
