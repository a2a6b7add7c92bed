/*
 * Routes Flutter method-channel calls to Android share and open actions for email, SMS, several
 * social apps and the system chooser, answering each call through the passed MethodChannel.Result.
 * Share methods read url, title, detail and shareType from the MethodCall, with absent values
 * defaulting to empty strings. Most of them build an ACTION_SEND intent pinned to a package from
 * SharePlatform, turning local file paths into content Uris through ShareFileUris. Facebook video
 * and link shares and every WhatsApp share go instead through FacebookShare or WhatsAppShare,
 * whose asynchronous ShareSDK callbacks reach Flutter through createShareListener. The Twitter,
 * Facebook, Messenger, Instagram and Snapchat open methods probe whether the app is installed and
 * fall back to a browser URL or the Play Store.
 */
package app.flutter.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.sharetype.ShareType;
import app.sharing.platform.FacebookShare;
import app.sharing.platform.WhatsAppShare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.dorberel.kit.sdk.SnapCreative;
import com.dorberel.kit.sdk.creative.api.SnapCreativeKitApi;
import com.dorberel.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.dorberel.kit.sdk.creative.exceptions.SnapVideoLengthException;
import com.dorberel.kit.sdk.creative.media.SnapMediaFactory;
import com.dorberel.kit.sdk.creative.models.SnapContent;
import com.dorberel.kit.sdk.creative.models.SnapPhotoContent;
import com.dorberel.kit.sdk.creative.models.SnapVideoContent;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHandler {
    /**
     * Used as the log tag and also as the error code in several result.error replies, so Dart code
     * matching on that code depends on this value.
     */
    private static final String TAG = "ShareHandler";
    //share email
    public static void shareEmail(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        // Each argument may be absent; the null checks below add only the extras that were
        // actually supplied.
        List<String> mailReceivers = methodCall.argument("mailReceivers");
        List<String> mailCopyTos = methodCall.argument("mailCopyTos");
        String subject = methodCall.argument("mailSubject");
        String content = methodCall.argument("mailContent");

        Intent intent = new Intent();
        // ACTION_SENDTO with a bare mailto: URI limits the resolved activities to email clients
        // rather than every app that accepts text.
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        if (mailReceivers != null && !mailReceivers.isEmpty()) {
            // EXTRA_EMAIL and EXTRA_CC expect String arrays, so the Dart lists are copied into
            // arrays of matching size.
            intent.putExtra(Intent.EXTRA_EMAIL, mailReceivers.toArray(new String[mailReceivers.size()]));
        }
        if (mailCopyTos != null && !mailCopyTos.isEmpty()) {
            intent.putExtra(Intent.EXTRA_CC, mailCopyTos.toArray(new String[mailCopyTos.size()]));
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (content != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content);
        }
        // startActivity throws ActivityNotFoundException when no mail app is installed; the catch
        // turns that into a "shareToEmail" error instead of a crash.
        try {
            activity.startActivity(intent);
            result.success(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            result.error("shareToEmail", "No corresponding software", e.getMessage());
        }
    }

    //send sms
    public static void sendSms(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        // Starts as an empty string so sms_body is always set, even when no detail was sent.
        String smsBody = "";
        if (methodCall.argument("detail") != null) {
            smsBody = methodCall.argument("detail");
        }
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK launches the messaging app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API level 21 and below use ACTION_SENDTO with smsto:; newer levels use ACTION_VIEW with
        // the mms-sms directory MIME type.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:"));
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("sms:"));
            intent.setType("vnd.android-dir/mms-sms");
        }
        // sms_body is the extra key messaging apps read to prefill the message text.
        intent.putExtra("sms_body", smsBody);
        activity.startActivity(intent);
        result.success(null);
    }

    //share Facebook
    public static void shareToFacebook(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "", title = "", detail = "", tag = "";
        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }
        if (methodCall.argument("title") != null) {
            title = methodCall.argument("title");
        }
        if (methodCall.argument("detail") != null) {
            detail = methodCall.argument("detail");
        }
        if (methodCall.argument("tag") != null) {
            tag = methodCall.argument("tag");
        }

        // Three paths by shareType: local images go straight to the Facebook app by intent, local
        // videos go through ShareSDK, and any other value is treated as a link share.
        if (shareType.equals(ShareType.localImageType)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            if (title != null) {
                intent.putExtra(Intent.EXTRA_TITLE, title);
            }
            if (detail != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, detail);
                intent.putExtra(Intent.EXTRA_TEXT, detail);
            }
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, ShareFileUris.imageUri(activity, url));
            // Grants the receiving app read access to the content Uri; without it the Facebook app
            // could not open the file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(SharePlatform.Facebook.getPackageName());
            activity.startActivity(intent);
            result.success(null);

        }else if (shareType.equals(ShareType.localVideoType)) {

            // The reply is deferred: the listener answers result when ShareSDK reports completion,
            // error or cancel, so no success is sent here.
            new FacebookShare(createShareListener(result)).shareVideo(tag, title, detail, url);

        }else{

            // Here url is passed as the link and detail as the quote.
            new FacebookShare(createShareListener(result)).shareLink(tag, url, detail);
        }

    }

    //open Twitter
    public static void openTwitter(Map<String, Object> args, Context context, MethodChannel.Result result) {
        // Null or empty map values both become "", so later checks need only TextUtils.isEmpty.
        String pageId = TextUtils.isEmpty((String) args.get("pageId")) ? "" : (String) args.get("pageId");
        String urlStr = TextUtils.isEmpty((String) args.get("urlStr")) ? "" : (String) args.get("urlStr");
        if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(urlStr)) {
            return;
        }
        try {
            // getPackageInfo throws NameNotFoundException when Twitter is not installed, which
            // sends control to the catch and opens urlStr instead.
            context.getPackageManager().getPackageInfo(SharePlatform.Twitter.getPackageName(), 0);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?id=" + pageId));
            intent.setPackage(SharePlatform.Twitter.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlStr)));
        }
        result.success(null);
    }

    //share Messenger
    public static void shareToMessenger(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "", title = "", detail = "";
        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }
        if (methodCall.argument("title") != null) {
            title = methodCall.argument("title");
        }
        if (methodCall.argument("detail") != null) {
            detail = methodCall.argument("detail");
        }

        // Starts as a text share; the shareType branches below switch the MIME type and attach a
        // file stream for local media.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        if (detail != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, detail);
            intent.putExtra(Intent.EXTRA_TEXT, detail);
        }

        Uri uri = null;

        if (shareType.equals(ShareType.localImageType)) {
            intent.setType("image/*");
            uri = ShareFileUris.imageUri(activity, url);
        } else if (shareType.equals(ShareType.localVideoType)) {
            intent.setType("video/*");
            uri = ShareFileUris.videoUri(activity, url);
        } else if (shareType.equals(ShareType.linkType)) {
            // For links, this replaces the detail text put in EXTRA_TEXT above with the url, so
            // detail survives only in EXTRA_SUBJECT.
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }

        // uri stays null for links and unknown types, so no stream or read permission is attached
        // then.
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Pinning the package skips the chooser and targets Messenger directly.
        intent.setPackage(SharePlatform.Messenger.getPackageName());
        activity.startActivity(intent);
        result.success(null);
    }

    //share Instagram
    public static void shareToInstagram(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "", title = "", detail = "";
        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }
        if (methodCall.argument("title") != null) {
            title = methodCall.argument("title");
        }
        if (methodCall.argument("detail") != null) {
            detail = methodCall.argument("detail");
        }

        // Same intent layout as shareToMessenger, but pinned to the Instagram package.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        if (detail != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, detail);
            intent.putExtra(Intent.EXTRA_TEXT, detail);
        }

        Uri uri = null;
        if (shareType.equals(ShareType.localImageType)) {
            intent.setType("image/*");
            uri = ShareFileUris.imageUri(activity, url);
        } else if (shareType.equals(ShareType.localVideoType)) {
            intent.setType("video/*");
            uri = ShareFileUris.videoUri(activity, url);
        } else if (shareType.equals(ShareType.linkType)) {
            // As with Messenger, the url replaces detail as the EXTRA_TEXT of a link share.
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setPackage(SharePlatform.Instagram.getPackageName());
        activity.startActivity(intent);
        result.success(null);
    }

    //share TikTok
    public static void shareToTikTok(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "";
        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }

        Intent intent = null;
        // Images are sent as a one-element list with ACTION_SEND_MULTIPLE, while videos use a
        // single-stream ACTION_SEND.
        if (shareType.equals(ShareType.localImageType)) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(ShareFileUris.imageUri(activity, url));
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } else if (shareType.equals(ShareType.localVideoType)) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, ShareFileUris.videoUri(activity, url));
        }

        // For any shareType other than local image or video, intent stays null, nothing is
        // started, and the call still replies with success.
        if (intent != null) {
            intent.setPackage(SharePlatform.TikTok.getPackageName());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }
        result.success(null);
    }

    //share SnapChat
    public static void shareToSnapchat(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        // The Creative Kit API sends the content and the media factory wraps a local file as a
        // Snap photo or video.
        SnapCreativeKitApi creativeKitApi = SnapCreative.getApi(activity);
        SnapMediaFactory mediaFactory = SnapCreative.getMediaFactory(activity);
        String shareType = methodCall.argument("shareType");
        String urlStr = "";
        if (methodCall.argument("url") != null) {
            urlStr = methodCall.argument("url");
        }

        // The url argument is read as a local file path here, not as a web URL.
        File file = new File(urlStr);
        try {
            SnapContent creativeKitMedia = null;
            if (shareType.equals(ShareType.localImageType)) {
                creativeKitMedia = new SnapPhotoContent(mediaFactory.getSnapPhotoFromFile(file));

            } else if (shareType.equals(ShareType.localVideoType)) {

                creativeKitMedia = new SnapVideoContent(mediaFactory.getSnapVideoFromFile(file));
            }
            // A shareType other than local image or video leaves creativeKitMedia null and
            // produces an error reply rather than a send.
            if (creativeKitMedia != null) {
                creativeKitApi.send(creativeKitMedia);
                result.success(null);
            } else {
                result.error(TAG, "shareType is not exist", "");
            }
        } catch (SnapMediaSizeException e) {
            Log.e(TAG, "SnapMediaSizeException File Size is so long");
            result.error("-10", "File Size is so long", e.getMessage());
        } catch (SnapVideoLengthException e) {
            Log.e(TAG, "SnapMediaSizeException File length is so long");
            result.error("-11", "File length is so long", e.getMessage());
        }
    }

    //share youtube
    public static void shareToYouTube(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "", title = "", detail = "";
        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }
        if (methodCall.argument("title") != null) {
            title = methodCall.argument("title");
        }
        if (methodCall.argument("detail") != null) {
            detail = methodCall.argument("detail");
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }

        if (detail != null) {
            // Unlike the other intent shares, detail goes only into the subject, not into
            // EXTRA_TEXT.
            intent.putExtra(Intent.EXTRA_SUBJECT, detail);
        }

        Uri uri = null;

        // Only local videos are supported; any other shareType leaves uri null and ends in the
        // error branch below.
        if (shareType.equals(ShareType.localVideoType)) {
            intent.setType("video/*");
            uri = ShareFileUris.videoUri(activity, url);
        }

        if (uri == null) {
            result.error(TAG, "shareType is not exist", "");
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(SharePlatform.YouTube.getPackageName());
            activity.startActivity(intent);
            result.success(null);
        }
    }

    //share WhatsApp
    public static void shareToWhatsApp(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "", title = "", detail = "";
        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }
        if (methodCall.argument("title") != null) {
            title = methodCall.argument("title");
        }
        if (methodCall.argument("detail") != null) {
            detail = methodCall.argument("detail");
        }
        // One listener, created here, serves whichever of the three shares runs; its callbacks
        // send the reply later.
        final WhatsAppShare whatsAppShare = new WhatsAppShare(createShareListener(result));

        if (shareType.equals(ShareType.localImageType)) {
            // The image is passed as a local path with an empty image URL, and detail becomes the
            // text.
            whatsAppShare.shareImage(detail, url, "");

        }else if (shareType.equals(ShareType.localVideoType)){
            whatsAppShare.shareVideo(title, detail, url);

        }else{
            // Any shareType other than local image or video, including link, falls through to a
            // link share with detail as the quote.
            whatsAppShare.shareLink(url, detail);
        }
    }

    //share universal
    public static void shareGeneric(MethodCall methodCall, Activity activity, MethodChannel.Result result) {
        String shareType = methodCall.argument("shareType");
        String url = "", title = "", detail = "";

        if (methodCall.argument("url") != null) {
            url = methodCall.argument("url");
        }
        if (methodCall.argument("title") != null) {
            title = methodCall.argument("title");
        }
        if (methodCall.argument("detail") != null) {
            detail = methodCall.argument("detail");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (detail != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, detail);
            intent.putExtra(Intent.EXTRA_TEXT, detail);
        }
        // With no url only the text extras are sent; the file branches run only when a url is
        // present.
        if (shareType != null && url != null && !url.isEmpty()) {
            Uri uri = null;
            if (shareType.equals(ShareType.localImageType)) {
                intent.setType("image/*");
                // The application context is passed for the Uri lookup rather than the activity
                // itself.
                uri = ShareFileUris.imageUri(activity.getApplicationContext(), url);
            } else if (shareType.equals(ShareType.localVideoType)) {
                intent.setType("video/*");
                uri = ShareFileUris.videoUri(activity.getApplicationContext(), url);
            }

            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        // The chooser lets the user pick any app that accepts the intent's MIME type instead of
        // pinning one package.
        activity.startActivity(Intent.createChooser(intent, "Share to..."));
        result.success(null);
    }

    /**
     * Adapts ShareSDK's three callbacks into one Flutter reply each, sent through a
     * MainThreadResult that wraps the channel result.
     */
    private static PlatformActionListener createShareListener(MethodChannel.Result result) {
        final MainThreadResult mainThreadResult = new MainThreadResult(result);
        return new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                mainThreadResult.success(null);
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // The throwable's message is sent as both the error message and the details.
                mainThreadResult.error(TAG, throwable.getMessage(), throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.d(TAG, "Share_onCancel");
                // Cancellation is reported as an error with message "share_cancel" and the int
                // action code as details, so Dart code can tell it apart from a failure.
                mainThreadResult.error(TAG, "share_cancel", action);
            }
        };
    }

    public static void openUrl(Map<String, Object> args, Activity activity, MethodChannel.Result result) {
        // A null or empty urlStr makes the method return early.
        String urlStr = TextUtils.isEmpty((String) args.get("urlStr")) ? "" : (String) args.get("urlStr");
        if (TextUtils.isEmpty(urlStr)) {
            return;
        }
        Intent intent = new Intent(
                Intent.ACTION_VIEW, Uri.parse(urlStr));

        // startActivity throws when no app handles the URI; the catch replies with an error
        // instead of crashing.
        try {
            activity.startActivity(intent);
            result.success(null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            result.error(TAG, "ActivityNotFoundException", e.getMessage());
        }
    }

    /**
     * Opens the app's Play Store page for the given package.
     */
    public static void openStore(String packagename, Context context) {
        try {
            // The market: scheme opens the store app directly.
            Uri uri = Uri.parse("market://details?id=" + packagename);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                    + packagename);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void openFacebook(Map<String, Object> args, Context context, MethodChannel.Result result) {
        String pageId = TextUtils.isEmpty((String) args.get("pageId")) ? "" : (String) args.get("pageId");
        String urlStr = TextUtils.isEmpty((String) args.get("urlStr")) ? "" : (String) args.get("urlStr");
        if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(urlStr)) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(
                    SharePlatform.Facebook.getPackageName(), 0);
            Intent intent;
            if (TextUtils.isEmpty(pageId)) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(urlStr));
            } else {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/" + pageId));
            }
            intent.setPackage(SharePlatform.Facebook.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlStr)));
        }
        result.success(null);
    }

    public static void openMessenger(Map<String, Object> args, Context context, MethodChannel.Result result) {
        String pageId = TextUtils.isEmpty((String) args.get("pageId")) ? "" : (String) args.get("pageId");
        String urlStr = TextUtils.isEmpty((String) args.get("urlStr")) ? "" : (String) args.get("urlStr");
        if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(urlStr)) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(
                    SharePlatform.Messenger.getPackageName(), 0);
            if (null != urlStr) {
                urlStr = urlStr.replaceAll("https://", "");
                urlStr = urlStr.replaceAll("http://", "");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb-messenger://" + urlStr));
            intent.setPackage(SharePlatform.Messenger.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            // When Messenger is missing or the link fails, the Play Store page for Messenger opens
            // instead of a web fallback.
            openStore(SharePlatform.Messenger.getPackageName(), context);
        }
        result.success(null);
    }

    // openInstagram
    public static void openInstagram(Map<String, Object> args, Context context, MethodChannel.Result result) {
        String pageId = TextUtils.isEmpty((String) args.get("pageId")) ? "" : (String) args.get("pageId");
        String urlStr = TextUtils.isEmpty((String) args.get("urlStr")) ? "" : (String) args.get("urlStr");
        if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(urlStr)) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(
                    SharePlatform.Instagram.getPackageName(), 0);
            Intent intent;
            // pageId is only part of the early-return check here; the target is always urlStr,
            // opened inside the Instagram app.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlStr));
            intent.setPackage(SharePlatform.Instagram.getPackageName());
            context.startActivity(intent);

        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(urlStr)));
        }
        result.success(null);
    }

    // openSnapchat
    public static void openSnapchat(Map<String, Object> args, Context context, MethodChannel.Result result) {
        String pageId = TextUtils.isEmpty((String) args.get("pageId")) ? "" : (String) args.get("pageId");
        String urlStr = TextUtils.isEmpty((String) args.get("urlStr")) ? "" : (String) args.get("urlStr");
        if (TextUtils.isEmpty(pageId) && TextUtils.isEmpty(urlStr)) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(
                    SharePlatform.SnapChat.getPackageName(), 0);
            Intent intent;
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("snapchat://add/" + pageId));
            intent.setPackage(SharePlatform.SnapChat.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            // Falls back to the Play Store page for Snapchat, not to urlStr.
            openStore(SharePlatform.SnapChat.getPackageName(), context);

        }
        result.success(null);
    }

}
