/*
 * Holds one cached ad of one of five ad types, together with the time it was stored and how long
 * it stays usable. Each typed constructor fills just one ad field and leaves the others null, so a
 * reader finds the type by which getter returns non-null. nowCacheTime is a millisecond timestamp
 * and cacheTime a length in seconds, -1 meaning no expiry, as
 * AdCacheMultipleManager.haveEffectiveCache combines them.
 */
package io.flutter.plugins.firebaseadmob.model;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class AdmobCacheAdModel {
    /**
     * Milliseconds; haveEffectiveCache adds cacheTime times 1000 to it to get the expiry moment.
     */
    private long nowCacheTime = 0;//当前记录缓存的时间
    private UnifiedNativeAd nativeAd;
    private AdView adView;
    private InterstitialAd interstitial;
    private RewardedAd rewardedAd;
    private AppOpenAd appOpenAd;
    /**
     * Seconds, or -1 for no limit.
     */
    private long cacheTime; // 缓存的有效时长

    /**
     * Leaves every ad null and cacheTime 0, so unless the setters are used the entry counts as
     * valid only up to nowCacheTime, which here is 0.
     */
    public AdmobCacheAdModel() {

    }

    public AdView getAdView() {
        return adView;
    }

    public AppOpenAd getAppOpenAd() {
        return appOpenAd;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public InterstitialAd getInterstitial() {
        return interstitial;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public long getNowCacheTime() {
        return nowCacheTime;
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }

    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    public void setAppOpenAd(AppOpenAd appOpenAd) {
        this.appOpenAd = appOpenAd;
    }

    /**
     * Pass -1 to keep the entry valid indefinitely; any other value is read as seconds.
     */
    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setInterstitial(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    /**
     * Should be set together with cacheTime, since the expiry is computed from both.
     */
    public void setNowCacheTime(long nowCacheTime) {
        this.nowCacheTime = nowCacheTime;
    }

    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }

    @Override
    public String toString() {
        return "AdmobCacheAdModel{" +
                "nowCacheTime=" + nowCacheTime +
                ", nativeAd=" + nativeAd +
                ", adView=" + adView +
                ", interstitial=" + interstitial +
                ", rewardedAd=" + rewardedAd +
                ", appOpenAd=" + appOpenAd +
                ", cacheTime=" + cacheTime +
                '}';
    }

    /**
     * The int cacheTime widens to the long field; the five constructors differ only in the third
     * parameter's type, so a bare null argument there would not compile as ambiguous.
     */
    public AdmobCacheAdModel(long nowCacheTime, int cacheTime, UnifiedNativeAd nativeAd) {
        this.nowCacheTime = nowCacheTime;
        this.cacheTime = cacheTime;
        this.nativeAd = nativeAd;
    }

    public AdmobCacheAdModel(long nowCacheTime, int cacheTime, AdView adView) {
        this.nowCacheTime = nowCacheTime;
        this.cacheTime = cacheTime;
        this.adView = adView;
    }

    public AdmobCacheAdModel(long nowCacheTime, int cacheTime, InterstitialAd interstitial) {
        this.nowCacheTime = nowCacheTime;
        this.cacheTime = cacheTime;
        this.interstitial = interstitial;
    }

    public AdmobCacheAdModel(long nowCacheTime, int cacheTime, RewardedAd rewardedAd) {
        this.nowCacheTime = nowCacheTime;
        this.cacheTime = cacheTime;
        this.rewardedAd = rewardedAd;
    }

    public AdmobCacheAdModel(long nowCacheTime, int cacheTime, AppOpenAd appOpenAd) {
        this.nowCacheTime = nowCacheTime;
        this.cacheTime = cacheTime;
        this.appOpenAd = appOpenAd;
    }
}
