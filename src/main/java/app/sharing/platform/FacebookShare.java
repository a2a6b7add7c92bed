/*
 * Wraps ShareSDK's Facebook platform to share a video file or a web link, with the supplied
 * listener receiving the asynchronous outcome. Each method builds fresh ShareParams, sets only
 * non-empty fields, attaches the listener, then calls share.
 */
package app.sharing.platform;

import android.text.TextUtils;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class FacebookShare {
    /**
     * Set on the platform before every share, so each call's outcome goes to the listener given at
     * construction.
     */
    private PlatformActionListener listener;

    public FacebookShare(PlatformActionListener listener) {
        super();
        this.listener = listener;
    }

    public void shareVideo(String hashtag, String title, String content, String videoPath) {
        // The platform is looked up anew on each call rather than kept in a field.
        Platform plat = ShareSDK.getPlatform(Facebook.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        if (!TextUtils.isEmpty(hashtag)) {
            sp.setHashtag(hashtag);
        }
        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            sp.setText(content);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            sp.setFilePath(videoPath);
        }
        // The share type is set regardless of which optional fields were filled.
        sp.setShareType(Platform.SHARE_VIDEO);
        // The listener must be attached before share is called, or the share's outcome would not
        // reach it.
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

    public void shareLink(String hashtag, String link, String quote) {
        Platform plat = ShareSDK.getPlatform(Facebook.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // SHARE_WEBPAGE makes Facebook treat the url as a link preview, with the quote shown
        // alongside it.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        if (!TextUtils.isEmpty(hashtag)) {
            sp.setHashtag(hashtag);
        }
        if (!TextUtils.isEmpty(link)) {
            sp.setUrl(link);
        }
        if (!TextUtils.isEmpty(quote)) {
            sp.setQuote(quote);
        }
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }
}
