/*
 * Registers a Flutter method channel named social_share_plugin and routes each named call to a
 * static ShareHandler method, passing the call, the current activity and the Result. setupChannel
 * runs at engine attach with no activity and again at each activity attach or reattach, every time
 * creating a new channel and repeating MobSDK setup. Before each app-specific share it asks
 * PackageManager whether the package from SharePlatform is installed; if not, it calls
 * ShareHandler.openStore for that package and replies with an error. SMS, email, system share,
 * store and page-jump calls go straight to ShareHandler.
 */
package social.share.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.mob.MobSDK;
import com.mob.OperationCallback;

import app.flutter.result.ShareHandler;
import app.flutter.result.SharePlatform;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * SocialShareFlutterPlugin
 */
public class SocialSharePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  /**
   * Static, so shared by every instance; each setupChannel call overwrites it, and onMethodCall
   * reads it to reach the package manager.
   */
  private static Context appContext;

  /**
   * Static and replaced on each setupChannel call, the latest one pointing at this handler.
   */
  private static MethodChannel channel;

  /**
   * Kept from onAttachedToEngine and read again at activity attach and reattach for the context
   * and messenger.
   */
  private static FlutterPluginBinding pluginBinding;

  /**
   * Null from engine attach until an activity attaches, and again after any detach; ShareHandler
   * receives whatever is current, null included.
   */
  private Activity activity;


  /**
   * The activity parameter is null when this is called from onAttachedToEngine.
   */
  private void setupChannel(Context applicationContext, Activity toActivity, BinaryMessenger binaryMessenger) {
    activity = toActivity;
    appContext = applicationContext;
    channel = new MethodChannel(binaryMessenger, "social_share_plugin");
    channel.setMethodCallHandler(this);
    //插件需要进行初始化
    MobSDK.init(appContext);
    MobSDK.setAllowDialog(false);
    // 隐私协议授权结果提交
    MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
      @Override
      public void onComplete(Void data) {
        // 此接口回调表示隐私协议授权结果提交成功
        Log.d("SocialSharePlugin","隐私协议授权结果提交：成功");
      }

      @Override
      public void onFailure(Throwable t) {
        // 此接口回调表示隐私协议授权结果提交失败
        Log.d("SocialSharePlugin","隐私协议授权结果提交：失败");
      }
    });
  }


  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
    setupChannel(pluginBinding.getApplicationContext(), activityPluginBinding.getActivity(),
            pluginBinding.getBinaryMessenger());
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    pluginBinding = flutterPluginBinding;
    // Sets up the channel before any activity exists, so calls arriving early are handled with a
    // null activity.
    setupChannel(pluginBinding.getApplicationContext(), null, pluginBinding.getBinaryMessenger());

  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    activity = null;
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    // Only the activity is dropped; the static channel, context and binding stay set after engine
    // detach.
    activity = null;
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {

    // appContext is the static field set by setupChannel, non-null once the engine has attached.
    PackageManager packageManager = appContext.getPackageManager();
    switch (call.method) {
      case "shareToWhatsApp":
        try {
          // getPackageInfo throws NameNotFoundException when the package is not installed; the
          // returned info is unused, so this line only tests installation.
          packageManager.getPackageInfo(SharePlatform.WhatsApp.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToWhatsApp(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          // When the package is missing, openStore is called for it and the Dart side also gets an
          // error carrying the exception message as details.
          ShareHandler.openStore(SharePlatform.WhatsApp.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      case "shareToFacebook":
        try {
          packageManager.getPackageInfo(SharePlatform.Facebook.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToFacebook(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          ShareHandler.openStore(SharePlatform.Facebook.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      case "shareToMessenger":
        try {
          packageManager.getPackageInfo(SharePlatform.Messenger.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToMessenger(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          ShareHandler.openStore(SharePlatform.Messenger.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      case "shareToYoutube":
        try {
          packageManager.getPackageInfo(SharePlatform.YouTube.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToYouTube(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          ShareHandler.openStore(SharePlatform.YouTube.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      case "shareToInstagram":
        try {
          packageManager.getPackageInfo(SharePlatform.Instagram.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToInstagram(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          ShareHandler.openStore(SharePlatform.Instagram.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      case "shareToSMS":
        // No installation check for SMS, email or the system share; ShareHandler is called
        // directly.
        ShareHandler.sendSms(call, activity, result);
        break;
      case "shareToEmail":
        ShareHandler.shareEmail(call, activity, result);
        break;
      case "shareToTikTok":
        try {
          packageManager.getPackageInfo(SharePlatform.TikTok.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToTikTok(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          ShareHandler.openStore(SharePlatform.TikTok.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      case "shareToSnapChat":
        try {
          packageManager.getPackageInfo(SharePlatform.SnapChat.getPackageName(), PackageManager.GET_META_DATA);
          ShareHandler.shareToSnapchat(call, activity, result);
        } catch (PackageManager.NameNotFoundException e) {
          ShareHandler.openStore(SharePlatform.SnapChat.getPackageName(), activity);
          result.error(call.method, "No corresponding software", e.getMessage());
        }
        break;
      //调用系统分享
      case "shareToSystem":
        ShareHandler.shareGeneric(call, activity, result);
        break;
      //手机中打开应用商店
      case "openAppStore":
        // Uses the packageName argument when present and this app's own package name otherwise,
        // then replies null without waiting on openStore.
        ShareHandler.openStore(call.argument("packageName") == null
                        ? appContext.getPackageName() : call.argument("packageName")
                , activity);
        result.success(null);
        break;
      //跳转至Twitter页面
      case "jumpTwitterPage":
        // These page-jump cases pass the whole argument object, cast unchecked to a Map, and leave
        // the reply to ShareHandler.
        ShareHandler.openTwitter((Map<String, Object>) call.arguments, activity, result);
        break;
      //跳转至Facebook页面
      case "jumpFacebookPage":
        ShareHandler.openFacebook((Map<String, Object>) call.arguments, activity, result);
        break;
      //跳转至Instagram页面
      case "jumpInstagramPage":
        ShareHandler.openInstagram((Map<String, Object>) call.arguments, activity, result);
        break;
      //跳转至Snapchat页面
      case "jumpSnapchatPage":
        ShareHandler.openSnapchat((Map<String, Object>) call.arguments, activity, result);
        break;
      //跳转至Messenger页面
      case "jumpMessengerPage":
        ShareHandler.openMessenger((Map<String, Object>) call.arguments, activity, result);
        break;
      //打开系统浏览器
      case "jumpSystemWebBrowser":
        ShareHandler.openUrl((Map<String, Object>) call.arguments, activity, result);
        break;
      default:
        result.notImplemented();
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
    // Rebuilds the channel and repeats MobSDK setup with the new activity after a configuration
    // change.
    setupChannel(pluginBinding.getApplicationContext(), activityPluginBinding.getActivity(), pluginBinding.getBinaryMessenger());
  }
}
