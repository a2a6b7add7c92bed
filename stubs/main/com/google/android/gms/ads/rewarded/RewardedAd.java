// Stand-in for the AdMob SDK's RewardedAd: loadAd(request, callback) loads and tells the callback on
// the main thread.
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class RewardedAd {
    private final Context context;
    private final String adUnitId;

    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(com.google.android.gms.ads.AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.answer(callback::onRewardedAdLoaded,
                () -> callback.onRewardedAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL));
    }
}
