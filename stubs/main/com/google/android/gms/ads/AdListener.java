// Stand-in for the AdMob SDK's AdListener. A failure comes as onAdFailedToLoad(LoadAdError), which
// by default hands the code on to onAdFailedToLoad(int).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
        onAdFailedToLoad(error.getCode());
    }
}
