// Stand-in for the AdMob SDK's AdLoader and its Builder; loadAd(request) loads one placeholder
// native ad (a headline, a call to action and a solid-colour icon) and tells it on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * On the main thread, hands the loaded listener one placeholder ad whose headline holds the ad
 * unit ID, or gives the ad listener a no-fill error when loads are set to fail; the request and
 * native options are ignored.
 */
public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        Context context = builder.context;
        UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loaded = builder.loadedListener;
        AdListener listener = builder.adListener;
        MobileAds.answer(() -> {
            Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.rgb(0x43, 0xA0, 0x47));
            UnifiedNativeAd ad = new UnifiedNativeAd("Placeholder ad " + builder.adUnitId, "Install",
                    new BitmapDrawable(context.getResources(), icon));
            if (loaded != null) loaded.onUnifiedNativeAdLoaded(ad);
        }, () -> {
            if (listener != null) listener.onAdFailedToLoad(MobileAds.noFill());
        });
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private AdListener adListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener;
        private NativeAdOptions options;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            loadedListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            this.options = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
