/*
 * Compresses an image file into a target folder and reports the outcome through Callback.
 * compressImage checks its inputs, then on a new thread sends file names ending in "png" to
 * compressFile and all others to the Compressor builder. compressFile first reads only the image
 * bounds. It returns the source unchanged when the file is small in bytes or pixels. Otherwise it
 * decodes the image, optionally downsampled by calcSampleSize against maxWidth and maxHeight,
 * re-encodes it as PNG and writes destDir/fileName. Both limits are static fields shared by every
 * call.
 */
package app.kits.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.kits.compress.CompressionFilter;
import app.kits.compress.CompressListener;
import app.kits.compress.Compressor;
import app.kits.compress.RenameListener;

public class ImageCompressor {
    /**
     * Pixel bounds for compressFile: an image narrower than maxWidth and shorter than maxHeight is
     * kept as is, and calcSampleSize scales larger ones against these values.
     */
    private static int maxWidth = 180;
    private static int maxHeight = 320;

    public interface Callback {
        void onError();
        void onSuccess(File compressedFile);
        void onStart();
    }

    /**
     * Null paths or a missing source report onError right away on the calling thread; the rest
     * runs on a new thread, so callbacks may arrive off the main thread.
     */
    public static void compressImage(
            Context context,
            String srcFilePath,
            String destDir,
            String fileName,
            boolean needRatioCompress,
            Callback callback) {
        // callback is used here without a check, so it must be non-null.
        if (srcFilePath == null || destDir==null || fileName==null) {
            callback.onError();
            return;
        }
        File srcFile = new File(srcFilePath);
        File destDirFile = new File(destDir);
        if (!srcFile.exists()) {
            callback.onError();
            return;
        }
        // A missing target folder is created, then the compression goes on.
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The test is case-sensitive and has no dot, so "a.png" and "xpng" take
                // compressFile while "A.PNG" goes to Compressor.
                if (fileName.endsWith("png")) {
                    compressFile(srcFilePath,destDir,needRatioCompress,fileName, callback);
                } else {
                    Compressor.Builder builder = Compressor.with(context);
                    builder.load(srcFile);
                    builder.setIgnoreSize(0);
                    builder.setKeepAlpha(false);
                    builder.setRatioCompress(needRatioCompress);
                    //压缩生成图片保存路径
                    builder.setTargetDir(destDir);
                    builder.setRenameListener(new RenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Every output is named fileName, whatever path the builder passes in.
                            return fileName;
                        }
                    });
                    builder.setFilter(new CompressionFilter() {
                        @Override
                        public boolean apply(String path) {
                            // Returns false for empty paths and for paths ending in ".gif" in any
                            // letter case.
                            return !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif");
                        }
                    });
                    builder.setCompressListener(new CompressListener() {
                                   @Override
                                   public void onSuccess(File file) {
                                       Log.e("CompressKits", "Compress onSuccess");
                                       Log.e("CompressKits", "Compress_size:" + file.length() );
                                       callback.onSuccess(file);
                                   }
                                   @Override
                                   public void onError(Throwable th) {
                                       Log.e("CompressKits", "Compress onError:" + th.getMessage());
                                       callback.onError();
                                   }
                                   @Override
                                   public void onStart() {
                                       Log.e("CompressKits", "Compress start");
                                       callback.onStart();
                                   }
                               });
                    builder.launch();
                }
            }
        }).start();
    }

    /**
     * Can be called directly. onStart is always called first, then exactly one onSuccess or
     * onError. Files of 300 KB or less come back unchanged as srcFile.
     */
    public static void compressFile(String srcFilePath, String destDir, boolean needRatioCompress, String fileName, Callback callback ){
        // onStart fires before the existence check, so a missing source gives onStart then
        // onError.
        callback.onStart();
        File srcFile = new File(srcFilePath);
        if (!srcFile.exists()) {
            callback.onError();
            return ;
        }
        Log.e("CompressKits", "srcFile size :" + srcFile.length()/1024 + " KB");
        // Integer division by 1024 puts the cut-off at 301 KiB: 307,999 bytes gives 300 and is
        // returned as srcFile, while 308,224 bytes gives 301 and is compressed.
        if ((srcFile.length()/1024)>300){
            final BitmapFactory.Options op = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
            // outHeight, so this pass reads no pixels.
            op.inJustDecodeBounds = true;
            op.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(srcFilePath, op);
            //图片的大小
            int bWidth = op.outWidth;
            int bHeight = op.outHeight;

            // Both sides must be under the bounds, so 170x400 still goes on. If the bounds can't
            // be read, the sizes are -1 and the source is returned.
            if (bWidth < maxWidth && bHeight < maxHeight) {
                callback.onSuccess(srcFile);
                return;
            }
            // Without ratio compression inSampleSize stays 1, and the full-size image is decoded
            // and re-encoded.
            if (needRatioCompress) {
                op.inSampleSize = calcSampleSize(op, maxWidth, maxHeight);
            }

            // Cleared so the second decode returns real pixels, sampled by op.inSampleSize.
            op.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(srcFilePath,op);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 75; any size change comes from
            // sampling and re-encoding.
            bitmap.compress(Bitmap.CompressFormat.PNG,75,stream);
            bitmap.recycle();
            File destDirFile = new File(destDir);
            if (!destDirFile.exists()) {
                destDirFile.mkdirs();
            }
            // An existing file with this name is overwritten, since FileOutputStream truncates it.
            File fileImage = new File(destDir+"/"+fileName);
            if (!fileImage.exists()) {
                try {
                    fileImage.createNewFile();
                } catch (IOException e) {
                    callback.onError();
                    e.printStackTrace();
                    return;
                }
            }
            // try-with-resources closes fos on every path; each failure reports onError once and
            // returns before onSuccess.
            try (FileOutputStream fos = new FileOutputStream(fileImage)) {
                fos.write(stream.toByteArray());
                fos.flush();
            }catch (FileNotFoundException e){
                callback.onError();
                e.printStackTrace();
                return;
            } catch (IOException e) {
                callback.onError();
                e.printStackTrace();
                return;
            }
            Log.e("CompressKits", "compressFile size :" + fileImage.length()/1024 + " KB");
            callback.onSuccess(fileImage);
        } else {
            callback.onSuccess(srcFile);
        }
    }

    /**
     * Odd sizes are bumped to even, each side is divided by its bound and rounded, and the smaller
     * ratio is kept. For 1080x1920 against 180x320 that is round(1920/320)=6 and
     * round(1080/180)=6, so 6. BitmapFactory rounds a value that is not a power of two down to
     * one, so 6 decodes at 1/4.
     */
    private static int calcSampleSize(BitmapFactory.Options aOptions, int aWidth, int aHeight)
    {
        int height = aOptions.outHeight;
        int width = aOptions.outWidth;
        Log.e("CompressKits", "src size,width = " + width + ", height = " + height);
        if (width % 2 == 1)
            width++;
        if (height % 2 == 1)
            height++;
        // Calculate ratios of height and width to requested height and width
        int inSampleSize = 1;

        if (height > aHeight || width > aWidth)
        {
            final int heightRatio = Math.round((float) height / (float) aHeight);
            final int widthRatio = Math.round((float) width / (float) aWidth);
            // Taking the smaller ratio shrinks the image less, keeping the less-oversized side
            // near its bound.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Rounding can yield 0. For 400x100, widthRatio is round(2.22)=2 and heightRatio is
        // round(0.31)=0, so the minimum is 0, clamped here to 1.
        if (inSampleSize <= 0)
            inSampleSize = 1;
        return inSampleSize;
    }
}
