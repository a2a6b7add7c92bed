/*
 * Wraps ShareSDK's WhatsApp platform to share an image, a video file or a web link, with the
 * outcome delivered asynchronously to the listener passed in. Each method builds fresh
 * ShareParams, copies in only the arguments that are non-empty, sets the share type, attaches the
 * listener and then calls share.
 */
package app.sharing.platform;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.whatsapp.WhatsApp;

public class WhatsAppShare {
    /**
     * Reattached to the platform on each share so callbacks go to the listener given at
     * construction.
     */
    private PlatformActionListener listener;

    public WhatsAppShare(PlatformActionListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Both a local image path and a remote image URL can be supplied; each is set only when
     * non-empty.
     */
    public void shareImage(String text, String imagePath, String imageUrl) {
        Platform plat = ShareSDK.getPlatform(WhatsApp.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        if (!TextUtils.isEmpty(text)) {
            sp.setText(text);
        }
        if (!TextUtils.isEmpty(imagePath)) {
            sp.setImagePath(imagePath);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }
        // The share type is fixed to an image share even when neither image field was set.
        sp.setShareType(Platform.SHARE_IMAGE);
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

    public void shareVideo(String title, String content, String videoPath) {
        Platform plat = ShareSDK.getPlatform(WhatsApp.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        if (!TextUtils.isEmpty(title)) {
            sp.setTitle(title);
        }
        if (!TextUtils.isEmpty(content)) {
            sp.setText(content);
        }
        if (!TextUtils.isEmpty(videoPath)) {
            // The video is passed as a local file path.
            sp.setFilePath(videoPath);
        }
        sp.setShareType(Platform.SHARE_VIDEO);
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

    public void shareLink(String link, String quote) {
        Platform plat = ShareSDK.getPlatform(WhatsApp.NAME);
        Platform.ShareParams sp = new Platform.ShareParams();
        // A webpage share with the link as url and quote as the accompanying text.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        if (!TextUtils.isEmpty(link)) {
            sp.setUrl(link);
        }
        if (!TextUtils.isEmpty(quote)) {
            sp.setQuote(quote);
        }
        // Attaching the listener before share lets the completion, error or cancel callback reach
        // the Flutter reply.
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }
}
