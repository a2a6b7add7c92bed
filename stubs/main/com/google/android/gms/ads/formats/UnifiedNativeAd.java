// Stand-in for the AdMob SDK's UnifiedNativeAd: e() the headline, d() the call to action, f() the
// icon, h() the media content (none for the placeholder), a() destroys it.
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
        this.icon = new NativeAd.Image(icon);
    }

    public String e() {
        return headline;
    }

    public String d() {
        return callToAction;
    }

    public NativeAd.Image f() {
        return icon;
    }

    public MediaContent h() {
        return null;
    }

    public void a() {
        icon = null;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
