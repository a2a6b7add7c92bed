// Stand-in for the AdMob SDK's InterstitialAd: loadAd(request) loads and tells the listener on the
// main thread.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AdMob, a missing ad unit ID does not throw here.
     */
    public void loadAd(AdRequest request) {
        AdListener l = listener;
        MobileAds.answer(() -> l.onAdLoaded(), () -> l.onAdFailedToLoad(MobileAds.noFill()));
    }
}
