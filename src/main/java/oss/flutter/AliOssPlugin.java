package oss.flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSResult;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Flutter plugin on channel "ali_oss" that uploads files to OSS and checks whether objects exist.
 * Each upload runs on its own thread, and results come back both as the call's reply and as a
 * "completed" event.
 */
public class AliOssPlugin implements MethodChannel.MethodCallHandler, FlutterPlugin, ActivityAware {
    Context appContext;
    Activity activity;
    /**
     * Holds the client of each running upload, keyed by taskId. An entry is removed once success
     * or failure is reported. A repeated taskId replaces the earlier client.
     */
    Map<Integer, OSS> ossClients = new HashMap<>();
    MethodChannel channel;
    /** Progress and results are posted here, so they arrive while no activity is attached too. */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FlutterPluginBinding pluginBinding;

    /**
     * Base directory for resumable-upload records. On API 29 and above the app-specific external
     * directory is used; below that, the shared external storage root. If external storage is not
     * mounted, the system root directory is used.
     */
    final String getStoragePath() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                path = appContext.getExternalFilesDir(null).toString();

            } else {
                path = Environment.getExternalStorageDirectory().toString();
            }
        } else {
            path = Environment.getRootDirectory().toString();
        }
        return path;
    }


    /**
     * The channel is only created here, so no calls are handled until an activity attaches. Each
     * reattach builds a new channel on the same messenger.
     */
    private void setupChannel(Context applicationContext, Activity activity, BinaryMessenger binaryMessenger) {
        this.appContext = applicationContext;
        this.activity = activity;
        channel = new MethodChannel(binaryMessenger, "ali_oss");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Only stores the binding; setup waits for an activity.
        this.pluginBinding = flutterPluginBinding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        this.pluginBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Needs onAttachedToEngine to have run first, since pluginBinding supplies the context and
        // messenger.
        this.setupChannel(this.pluginBinding.getApplicationContext(), binding.getActivity(), this.pluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Between this call and a reattach, activity is null; upload callbacks post through
        // mainHandler.
        this.activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        this.setupChannel(this.pluginBinding.getApplicationContext(), binding.getActivity(), this.pluginBinding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {
        this.activity = null;
    }

    /**
     * Arguments arrive as a map. The casts throw if a caller sends anything else.
     */
    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("putObject")) {
            this.handlePutObject((HashMap<String, Object>) call.arguments, result);
        } else if (call.method.equals("doesObjectExist")) {
            // The check is a blocking network request, so it runs off the UI thread.
            new Thread(() -> this.handleDoesObjectExist((HashMap<String, Object>) call.arguments, result)).start();
        } else {
            result.notImplemented();
        }
    }

    /**
     * Builds a one-off client from the given STS credentials and replies with the result. Any
     * client or service error is printed and answered as false, so a failure reads the same as
     * "not found". This call blocks the calling thread until the check finishes, then replies on
     * the UI thread.
     */
    public void handleDoesObjectExist(HashMap<String, Object> params, MethodChannel.Result result) {

        String endpoint = (String) params.get("endpoint");
        String bucket = (String) params.get("bucket");
        Map<String, Object> credentials = (Map<String, Object>) params.get("credentials");
        String securityToken = (String) credentials.get("SecurityToken");
        String accessKeySecret = (String) credentials.get("AccessKeySecret");
        String accessKeyId = (String) credentials.get("AccessKeyId");
        String key = (String) params.get("key");
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        OSS oss = new OSSClient(this.appContext, endpoint, credentialProvider);
        Boolean isExist = false;
        try {
            isExist = oss.doesObjectExist(bucket, key);

        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        final Boolean exists = isExist;
        this.mainHandler.post(() -> result.success(exists));

    }

    /**
     * Expects endpoint, bucket, filekey, taskId, filepath, the booleans isResumable and
     * uploadCompleteCheck, and a credentials map holding AccessKeyId, AccessKeySecret and
     * SecurityToken. A missing boolean throws on unboxing.
     */
    public void handlePutObject(HashMap<String, Object> params, MethodChannel.Result result) {
        // # params [bucket, filekey, filepath, <credentials>, <callbackVars>]
        String endpoint = (String) params.get("endpoint");
        String bucket = (String) params.get("bucket");
        String filekey = (String) params.get("filekey");
        Integer taskId = (Integer) params.get("taskId");
        String filePath = (String) params.get("filepath");
        boolean isResumable = (boolean) params.get("isResumable");
        boolean uploadCompleteCheck = (boolean) params.get("uploadCompleteCheck");


        Map<String, Object> credentials = (Map<String, Object>) params.get("credentials");
        String securityToken = (String) credentials.get("SecurityToken");
        String accessKeySecret = (String) credentials.get("AccessKeySecret");
        String accessKeyId = (String) credentials.get("AccessKeyId");

        File file = new File(filePath);

        // Files over 100 KiB, i.e. more than 102400 bytes, always take the resumable path whatever
        // the caller asked. Smaller, empty or missing files keep the caller's choice.
        if (file.length() > 0 && file.length() > (100 * 1024)) {
            isResumable = true;
        }
        // Each resumable part is 100 KiB, so a 1 MiB file uploads in about 11 parts (1048576 /
        // 102400 ≈ 10.2).
        int partSize = 100 * 1024;
        UploadTask task = new UploadTask(this, accessKeyId, accessKeySecret, securityToken, endpoint, taskId, isResumable, bucket, filekey, filePath, partSize, params, result, uploadCompleteCheck);

        // The reply is sent later from a callback, so the method channel result stays open until
        // the upload ends.
        new Thread(task).start();

    }

    /**
     * Replies with the request params plus eTag and requestId. The credentials are included,
     * because params still holds them. Everything is posted to the UI thread, since channel calls
     * must run there.
     */
    final void reportUploadSuccess(OSSResult r, String eTag, HashMap<String, Object> params, MethodChannel.Result result) {
        Log.d("PutObject", "UploadSuccess");
        Integer taskId = (Integer) params.get("taskId");
        Map<String, Object> success = new HashMap<String, Object>();
        success.putAll(params);
        success.put("taskId", taskId);
        success.put("eTag", eTag);
        success.put("requestId", r.getRequestId());

        this.mainHandler.post(new Runnable() {
            public void run() {
                // The "completed" event is sent before result.success. Each Result may be answered
                // only once, and every path here answers it exactly once.
                AliOssPlugin.this.channel.invokeMethod("completed", success);
                result.success(success);
                AliOssPlugin.this.ossClients.remove(taskId);
            }
        });
    }

    /**
     * Builds the failure map. The requestId is taken from the service exception first, then from
     * the argument, else an empty string. Error codes are -2 for a service error and -1 for a
     * client error or no exception, unless params already hold an error (the checksum path's -3).
     */
    final void reportUploadFailure(ClientException clientException, ServiceException serviceException, String requestId, HashMap<String, Object> params, MethodChannel.Result result) {
        Log.d("putObject onFailure", withoutCredentials(params) + "");
        Log.d("putObject onFailure", serviceException + "");
        Log.d("putObject onFailure", clientException + "");

        Integer taskId = (Integer) params.get("taskId");

        Map<String, Object> response = new HashMap<String, Object>();
        response.put("taskId", taskId);
        if (serviceException != null && serviceException.getRequestId() != null) {
            response.put("requestId", serviceException.getRequestId());
        } else {
            if (requestId != null) {
                response.put("requestId", requestId);
            } else {

                response.put("requestId", "");
            }
        }
        // The params are added after requestId, so a requestId already in params wins. An error
        // that params bring (the checksum path's -3) is kept when there is no exception.
        response.putAll(params);

        if (serviceException != null) {
            response.put("error", -2);
            response.put("msg", serviceException.getMessage());
            response.put("reason", serviceException.getRawMessage());
        } else if (clientException != null) {
            clientException.printStackTrace();
            response.put("error", -1);
            response.put("msg", clientException.getMessage());
            response.put("reason", clientException.getMessage());
        } else if (!response.containsKey("error")) {
            response.put("error", -1);
            response.put("msg", "upload fail");
            response.put("reason", "upload fail");
        }
        this.mainHandler.post(new Runnable() {
            public void run() {
                Log.e("uploadFail", withoutCredentials(response).toString());
                AliOssPlugin.this.channel.invokeMethod("completed", response);
                result.success(response);
                AliOssPlugin.this.ossClients.remove(taskId);
            }
        });
    }

    // Copy of the values for logging, without the access keys and token
    private static Map<String, Object> withoutCredentials(Map<String, Object> values) {
        Map<String, Object> copy = new HashMap<String, Object>(values);
        copy.remove("credentials");
        return copy;
    }
}
