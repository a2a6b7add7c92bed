/*
 * Exposes image and video helpers to Flutter over the "media_util" method channel: face checks,
 * saving media into a DCIM album and the media store, reading EXIF orientation, and handing mask
 * and transparency work to ImageProcessor. onAttachedToEngine only keeps the engine binding, and
 * the channel is created in setupChannel once an activity attaches, so calls made before that
 * point are not received. Each heavy request runs on the shared thread pool and posts its reply
 * back through mainHandler. Saving goes through two steps: insertPhoto or insertVideo builds a
 * path under DCIM, then the matching insert…IntoMediaStore either streams the bytes through the
 * content resolver (Android Q and later) or copies the file and asks the media scanner to index
 * it.
 */
package app.media.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import app.core.entity.ImageSize;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaUtilPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Created in setupChannel and replaced with a new channel on each activity attach.
     */
    private MethodChannel channel;
    /**
     * Set in onAttachedToEngine so the activity callbacks can read the application context and
     * messenger; it is null again after engine detach.
     */
    private FlutterPlugin.FlutterPluginBinding pluginBinding;
    private Context appContext;
    private Activity activity;

    /**
     * Static, so it is shared by every plugin instance; a cached pool starts threads on demand, so
     * concurrent requests do not wait on each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Replies are posted through this handler so that they are delivered on the main looper, not
     * on a pool thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called on a pool thread, it builds a new ML Kit detector in fast mode with landmarks,
     * contours and classification turned off. It answers true when the task reports at least one
     * face. It answers false when the file cannot be read, when no face is found, or when
     * detection fails.
     */
    private void hasFaces(String imagePath, Result result) {
        FaceDetectorOptions.Builder options = new FaceDetectorOptions.Builder();
        options.setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST);
        options.setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE);
        options.setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE);
        options.setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_NONE);
        // ML Kit takes this value as the ratio of head width to image width, so faces narrower
        // than a tenth of the image are ignored.
        options.setMinFaceSize(0.1f);
        com.google.mlkit.vision.face.FaceDetector detector = FaceDetection.getClient(options.build());
        InputImage image = null;
        // If the file cannot be read, image stays null and the else branch answers false.
        try {
            image = InputImage.fromFilePath(appContext, Uri.fromFile(new File(imagePath)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (image != null) {
            // The method returns before detection finishes; the reply comes later from whichever
            // listener the task fires.
            Task detectResult = detector.process(image);
            detectResult.addOnSuccessListener((OnSuccessListener<List>) faces -> {
                if (faces != null && !faces.isEmpty()) {
                    mainHandler.post(() -> result.success(true));
                } else {
                    mainHandler.post(() -> result.success(false));
                }
            });
            // A failure is answered as false rather than as an error, so Dart receives the same
            // value as for an image with no face.
            detectResult.addOnFailureListener(e -> {
                Log.e("MediaUtilPlugin", "leo_faild_faces:" + e);
                mainHandler.post(() -> result.success(false));
            });
        } else {
            mainHandler.post(() -> result.success(false));
        }
    }

    /**
     * Uses the platform FaceDetector with room for one face and returns a 1-pixel-high strip whose
     * width is the eye distance. The strip is centred horizontally on the face midpoint, with its
     * top edge at the midpoint's y. When no face is found, the rectangle stays all zero.
     */
    private static RectF detectFaceRect(String path) {
        Log.d("MediaUtilPlugin", "simpleDetect: " + path);

        Options bfo = new Options();
        // The platform FaceDetector works only on RGB_565 bitmaps, so the file is decoded straight
        // into that format.
        bfo.inPreferredConfig = Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, bfo);
        RectF rectF = new RectF();
        PointF point = new PointF();
        // An image that cannot be decoded answers the all-zero rectangle, as when no face is found.
        if (bitmap == null) {
            return rectF;
        }
        // The last argument caps detection at one face, which matches the one-slot array below.
        FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int numOfFace = faceDetector.findFaces(bitmap, faces);
        if (numOfFace > 0) {
            // The array has a single slot, so this loop body runs once.
            for (int i = 0; i < faces.length; i++) {
                faces[i].getMidPoint(point);
                float width = faces[i].eyesDistance();
                rectF.set(0, 0, width, 1);
                // Example: a midpoint of (100, 80) with an eye distance of 40 gives left 80, top
                // 80, right 120, bottom 81.
                rectF.offset(point.x - width / 2, point.y);
            }
        }

        // Frees the pixel memory now, since the returned rectangle holds only floats and no
        // reference to the bitmap.
        bitmap.recycle();
        return rectF;
    }

    private static File getDcimDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    /**
     * Called on every activity attach; it overwrites the context and activity and registers this
     * instance as the handler of a new channel.
     */
    private void setupChannel(Context context, Activity activity, BinaryMessenger messenger) {
        this.appContext = context;
        this.activity = activity;
        this.channel = new MethodChannel(messenger, "media_util");
        this.channel.setMethodCallHandler(this);
    }

    /**
     * Copies a photo into the given DCIM album and registers it in the media store.
     * @return savePath, or null when the image could not be stored
     */
    private static String insertPhoto(Context context, String albumDir, String srcFilePath, String descr) {
        Log.d("MediaUtilPlugin", "insertPhoto2DCIM filePath: " + srcFilePath);

        // onMethodCall passes the package name as albumDir, so the album is DCIM/<packageName>,
        // the same folder RELATIVE_PATH selects on Q and later.
        String albumPath = getDcimDir() + File.separator + albumDir;
        FileUtils.ensureDirs(albumPath);

        FileUtils.FileMeta meta = FileUtils.describe(srcFilePath);
        String imageType = ImageInfo.getImageType(srcFilePath);
        // An "unknown" type falls back to a jpg extension.
        String extName = "unknown".equals(imageType) ? "jpg" : imageType;
        // When describe returns null, the source name is used with its extension still on it, so
        // /tmp/a.png of type png gives a.png.png.
        final String savePath = albumPath + File.separator + (null != meta ? meta.originName : new File(srcFilePath).getName()) + "." + extName;
        // On Q and later, savePath is not used for writing, but it is still returned as the stored
        // location.
        if (!insertImageIntoMediaStore(context, srcFilePath, savePath, descr)) {
            return null;
        }
        Log.d("MediaUtilPlugin", "insertPhoto2DCIM savePath: " + savePath);

        return savePath;
    }

    /**
     * Registers an image in the media store; from Android Q on the content is written
     * through the resolver, before that the file is copied to savePath and scanned.
     * @return whether the content was stored
     */
    private static boolean insertImageIntoMediaStore(Context context, String srcFilePath, String savePath, String descr) {
        FileUtils.FileMeta fileMeta = FileUtils.describe(srcFilePath);
        String imageType = ImageInfo.getImageType(srcFilePath);
        // Example: type png gives image/png, and an unknown type gives image/jpg.
        String mimeType = "unknown".equals(imageType) ? "image/jpg" : "image/" + imageType;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileMeta !=null ? fileMeta.originName : FileUtils.getBaseName(srcFilePath));
        values.put(MediaStore.Images.Media.DESCRIPTION, descr);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        ImageInfo imageInfo = ImageInfo.open(srcFilePath);
        values.put(MediaStore.Images.Media.WIDTH, imageInfo.getWidth());
        values.put(MediaStore.Images.Media.HEIGHT, imageInfo.getHeight());

        ContentResolver resolver = context.getContentResolver();
        // From Q on, the file is created by inserting a row and then writing to its URI, and
        // RELATIVE_PATH decides the folder under shared storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());

            // resolver.insert can return null; nothing can be written then.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (null == imageUri) {
                return false;
            }

            // Try-with-resources closes both streams. If openOutputStream returns null, the copy
            // is skipped and the method still returns true.
            try (OutputStream fos = resolver.openOutputStream(imageUri)) {
                if (null != fos) {
                    try (FileInputStream in = new FileInputStream(srcFilePath)) {
                        android.os.FileUtils.copy(in, fos);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            File dstFile = new File(savePath);
            // A file already at savePath is kept and not overwritten; copying happens only when
            // none exists, and a failed copy returns false.
            if (!dstFile.exists() && !FileUtils.copyFile(srcFilePath, savePath)) {
                return false;
            }

            // Before Q, the row points at the copied file's absolute path through the DATA column.
            values.put(MediaStore.Images.Media.DATA,  savePath);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // The scan broadcast carries whatever URI insert returned, and true is returned
            // whatever it was.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(imageUri);
            context.sendBroadcast(mediaScanIntent);
        }
        return true;
    }

    /**
     * Copies a video into the given DCIM album and registers it in the media store.
     * @return savePath, or null when the video could not be stored
     */
    private static String insertVideo(Context context, String albumPath, String mediaPath, String descr) {
        Log.d("MediaUtilPlugin", "insertVideo2DCIM: " + mediaPath);

        // Same folder layout as insertPhoto, but the extension is always mp4.
        String albumDir = getDcimDir() + File.separator + albumPath;
        FileUtils.ensureDirs(albumDir);

        FileUtils.FileMeta fileMeta = FileUtils.describe(mediaPath);
        String extName = "mp4";
        final String savePath = albumDir + File.separator + (null != fileMeta ? fileMeta.originName : FileUtils.getBaseName(mediaPath)) + "." + extName;

        // Stamp the current time into the mvhd box before registering the video
        Mp4Metadata.updateTimestamps(mediaPath);

        // updateTimestamps above rewrote the source file in place, so the copy registered here
        // carries the current time in its mvhd box.
        if (!insertVideoIntoMediaStore(context, mediaPath, savePath, descr)) {
            return null;
        }

        return savePath;
    }

    /**
     * Registers a video in the media store; from Android Q on the content is written
     * through the resolver, before that the file is copied to savePath and scanned.
     * @return whether the content was stored
     */
    private static boolean insertVideoIntoMediaStore(Context context, String srcPath, String savePath, String descr) {
        ContentValues values = new ContentValues();
        // Unlike the image path, the display name always comes from getBaseName, not from the
        // file's metadata.
        values.put(MediaStore.Video.Media.DISPLAY_NAME, FileUtils.getBaseName(srcPath));
        values.put(MediaStore.Video.Media.DESCRIPTION, descr);
        values.put(MediaStore.Video.Media.MIME_TYPE, MediaMetadata.getMimeType(srcPath));
        ImageSize imageSize = MediaMetadata.getVideoSize(srcPath);
        values.put(MediaStore.Video.Media.WIDTH, imageSize.getWidth());
        values.put(MediaStore.Video.Media.HEIGHT, imageSize.getHeight());
        values.put(MediaStore.Video.Media.DURATION, MediaMetadata.getDuration(srcPath));

        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH,
                Environment.DIRECTORY_DCIM + File.separator + context.getPackageName());

            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (null == videoUri) {
                return false;
            }

            try (OutputStream fos = resolver.openOutputStream(videoUri)) {
                if (null != fos) {
                    try (FileInputStream in = new FileInputStream(srcPath)) {
                        android.os.FileUtils.copy(in, fos);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // As for images, an existing file at savePath is reused, and only a missing one is
            // copied.
            if (!FileUtils.allExist(savePath) && !FileUtils.copyFile(srcPath, savePath)) {
                return false;
            }
            values.put(MediaStore.Video.Media.DATA,  savePath);
            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(videoUri);
            context.sendBroadcast(mediaScanIntent);
        }
        return true;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // Runs on the platform thread. getPlatformVersion and unknown methods reply at once, and
        // every other branch moves its work to the pool.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("tryFaceDetect")) {
            executor.submit(() -> {
                // The arguments are the bare path string. The reply maps each edge to its float as
                // text, so no face or an undecodable file gives "0.0" for all four.
                RectF tryResult = detectFaceRect((String)call.arguments);

                Map<String, String> data = new HashMap<>();
                data.put("left", String.valueOf(tryResult.left));
                data.put("top", String.valueOf(tryResult.top));
                data.put("right", String.valueOf(tryResult.right));
                data.put("bottom", String.valueOf(tryResult.bottom));

                mainHandler.post(() -> result.success(data));
            });
        } else if (call.method.equals("faceDetect")) {
            executor.submit(() -> {
                // hasFaces posts its own reply, so nothing is answered here.
                hasFaces((String) call.arguments, result);
            });
        } else if (call.method.equals("saveImage")) {
            executor.submit(()->{
                String path = call.argument("path");
                String saveRst = insertPhoto(appContext, appContext.getPackageName(), path, "desc");
                Map<String, Object> data = new HashMap<>();
                // error is always 0 and msg is always empty; a save succeeded only when the map
                // also has a "path" key.
                data.put("error", 0);
                data.put("msg", "");
                if(null != saveRst) {
                    data.put("path", saveRst);
                }
                mainHandler.post(() -> result.success(data));
            });
        } else if (call.method.equals("saveVideo")) {
            executor.submit(()->{
                String path = call.argument("path");
                String saveRst = insertVideo(appContext, appContext.getPackageName(), path, "desc");
                Map<String, Object> data = new HashMap<>();
                data.put("error", 0);
                data.put("msg", "");
                if(null != saveRst) {
                    data.put("path", saveRst);
                }
                mainHandler.post(() -> result.success(data));
            });
        } else if (call.method.equals("getOrientation")) {
            executor.submit(() -> {
                try {
                    String path = call.argument("path");
                    ExifInterface exif = new ExifInterface(path);
                    // When the tag is absent, the default ORIENTATION_NORMAL (1) is returned; an
                    // unreadable file lands in the catch and replies with error code
                    // "getOrientation".
                    int imgOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    mainHandler.post(() -> result.success(imgOrientation));
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.post(() -> result.error("getOrientation", e.getMessage(), null));
                }
            });
        } else if (call.method.equals("getImageTransPercent")) {
            executor.submit(() -> {
                String path = call.argument("savePath");
                // This branch reads the "savePath" argument key, unlike the save branches, which
                // read "path".
                float percent = ImageProcessor.getTransPercent(path, 200);
                mainHandler.post(() -> result.success(percent));
            });
        } else if (call.method.equals("composeGrayMask")) {
            executor.submit(() -> {
                String oriImagePath = call.argument("oriImagePath");
                String grayImagePath = call.argument("grayImagePath");
                // A null or empty path answers false before any decoding.
                if (TextUtils.isEmpty(oriImagePath) || TextUtils.isEmpty(grayImagePath)) {
                    mainHandler.post(() -> result.success(false));
                    return;
                }

                // decodeFile returns null for a file it cannot decode, and both bitmaps are passed
                // to composeGrayMask as they are, along with grayImagePath.
                Bitmap oriImage = BitmapFactory.decodeFile(oriImagePath);
                Bitmap grayImage = BitmapFactory.decodeFile(grayImagePath);

                boolean value = ImageProcessor.composeGrayMask(oriImage, grayImage, grayImagePath);
                mainHandler.post(() -> result.success(value));
            });
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        // Only the binding is stored; setupChannel waits for an activity.
        pluginBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        // Depends on onAttachedToEngine having set pluginBinding first; otherwise this line
        // dereferences null.
        setupChannel(this.pluginBinding.getApplicationContext(), binding.getActivity(), this.pluginBinding.getBinaryMessenger());
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        // Recreates the channel after a configuration change, in the same way as the first attach.
        setupChannel(this.pluginBinding.getApplicationContext(), binding.getActivity(), this.pluginBinding.getBinaryMessenger());
    }

    /**
     * Nothing is released here; the channel, context and activity keep their last values until the
     * next setupChannel.
     */
    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }
}
