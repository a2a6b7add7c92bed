// Stand-in for the AdMob SDK's UnifiedNativeAd: a headline, a call to action and an icon; no media
// content for the placeholder.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class UnifiedNativeAd {
    private final String headline;
    private final String callToAction;
    private NativeAd.Image icon;

    public UnifiedNativeAd(String headline, String callToAction, Drawable icon) {
        this.headline = headline;
        this.callToAction = callToAction;
        // Unlike the SDK, getIcon never gives null here.
        this.icon = new NativeAd.Image(icon);
    }

    public String getHeadline() {
        return headline;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public NativeAd.Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    public void destroy() {
        icon = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
