// Stand-in for ShareSDK's Platform (not served): share hands the content to the platform's app
// by an ACTION_SEND intent to its package and reports onComplete; a failure to start the app
// reports onError.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares by an ACTION_SEND intent sent to the subclass's package and reports onComplete as soon as
 * startActivity returns. A RuntimeException on the way, such as no app for the package or no
 * context because MobSDK.init was not called, reports onError. A pending cancelNextShare, shared
 * by all platforms, reports onCancel once instead of sharing.
 */
public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;
    private static final int ACTION_SHARE = 9;
    private static boolean cancelNext;

    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(String packageName) {
        this.packageName = packageName;
    }

    /** Test hook: the next share reports onCancel, as when the user backs out of the app. */
    public static void cancelNextShare() {
        cancelNext = true;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams sp) {
        PlatformActionListener listener = this.listener;
        if (cancelNext) {
            cancelNext = false;
            if (listener != null) {
                listener.onCancel(this, ACTION_SHARE);
            }
            return;
        }
        try {
            Context context = MobSDK.getContext();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(sp.shareType == SHARE_IMAGE ? "image/*"
                    : sp.shareType == SHARE_VIDEO ? "video/*" : "text/plain");
            String path = sp.shareType == SHARE_IMAGE ? sp.imagePath : sp.filePath;
            if (!TextUtils.isEmpty(path)) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            List<String> text = new ArrayList<>();
            // The non-empty parts are joined with newlines into one EXTRA_TEXT, so text "Hi" and
            // url "u" give "Hi\nu".
            for (String part : new String[]{sp.text, sp.quote, sp.url, sp.imageUrl, sp.hashtag}) {
                if (!TextUtils.isEmpty(part)) {
                    text.add(part);
                }
            }
            if (!text.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", text));
            }
            if (!TextUtils.isEmpty(sp.title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
            }
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<>());
        }
    }

    public static class ShareParams {
        private int shareType;
        private String text, title, url, quote, hashtag, imagePath, imageUrl, filePath;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        public void setHashtag(String hashtag) {
            this.hashtag = hashtag;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
