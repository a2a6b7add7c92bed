/*
 * Preloads AdMob banner, interstitial, native, rewarded and app-open ads when a Flutter method
 * call asks for them, and hands the loaded ads back from memory later. Each cache method reads
 * adUnitId and cacheTime from the call. Most of them reply 0 when the id is empty, cacheTime is 0
 * or a load is already in flight, and reply 1 when an unexpired ad is already cached. Otherwise
 * they start a load whose callback stores an AdmobCacheAdModel and then replies. Single ads live
 * in AdCacheManager. Native ads requested in quantity live in AdCacheMultipleManager as a list per
 * unit, plus a per-adId map of ads already handed out. The getters read those stores, and the
 * native getter moves ads from unused to used.
 */
package io.flutter.plugins.firebaseadmob.cache;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugins.firebaseadmob.factory.AdRequestBuilderFactory;
import io.flutter.plugins.firebaseadmob.model.AdmobCacheAdModel;
import io.flutter.plugins.firebaseadmob.utils.ResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCacheLoader {

    private static final String TAG = "AdCacheLoader";

    private AdCacheManager adCacheManager;
    private AdCacheMultipleManager adCacheMultipleManager;

    /**
     * Lazily created process-wide instance; volatile so the double-checked locking in getInstance
     * never publishes a half-built object.
     */
    private static volatile AdCacheLoader adCacheLoader;

    public static AdCacheLoader getInstance() {
        // Double checked locking pattern
        if (adCacheLoader == null) {
            synchronized (AdCacheLoader.class) {
                if (adCacheLoader == null) {
                    adCacheLoader = new AdCacheLoader();
                }
            }
        }
        return adCacheLoader;
    }

    /**
     * Both managers are singletons, so every caller of this loader reads and writes the same cache
     * and loading maps.
     */
    private AdCacheLoader() {
        adCacheManager = AdCacheManager.getInstance();
        adCacheMultipleManager = AdCacheMultipleManager.getInstance();
    }

    /**
     * Missing arguments fall back to defaults: an empty id, cacheTime 0 (which is refused below),
     * empty targeting and a size of 0. The reply is 1 once an ad is cached and 0 when the call is
     * refused or the load fails.
     */
    public void cacheBannerAd(MethodCall call, final Activity activity, final ResultHandler resultHandler) {
        String adUnitId = call.argument("adUnitId") != null ? call.argument("adUnitId") : "";
        final int cacheTime = call.argument("cacheTime") != null ? (int)call.argument("cacheTime") : 0;
        Map targetingInfo = call.argument("targetingInfo") != null ? call.argument("targetingInfo") : new HashMap();
        double width = call.argument("width") != null ? (double) call.argument("width") : 0 ;
        double height = call.argument("height") != null ? (double) call.argument("height") : 0 ;

        // A cacheTime of 0, including one that was never sent, is refused. A unit that is still
        // loading is refused too, so two calls cannot start parallel loads for the same id.
        if (TextUtils.isEmpty(adUnitId) || cacheTime == 0 || adCacheManager.getAdIsLoading(adUnitId)) {
            resultHandler.reply(0);
            return;
        }
        // An unexpired entry satisfies the request without any network load.
        if (adCacheManager.haveEffectiveCache(adUnitId)) {
            resultHandler.reply(1);
            return;
        }
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // Only whether width and height are nonzero matters; their actual values never reach the
        // AdView. For example, 320 by 50 still gets MEDIUM_RECTANGLE, while a missing height gets
        // BANNER.
        if (width == 0 || height == 0) {
            adView.setAdSize(AdSize.BANNER);
        }else{
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The timestamp is taken when the load completes, so the cacheTime window starts
                // at load time, not at request time.
                AdmobCacheAdModel admobCacheAdModel = new AdmobCacheAdModel(System.currentTimeMillis(), cacheTime, adView);
                adCacheManager.getCacheAdMap().put(adUnitId, admobCacheAdModel);
                // Clearing the flag lets a later call load this unit again once the stored ad
                // expires or is consumed.
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(1);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e(TAG, "PreLoad BannerAd failed:"+loadAdError.getCode()+", :"+loadAdError.getMessage());
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(0);
            }
        });
        AdRequestBuilderFactory adRequestBuilderFactory = new AdRequestBuilderFactory(targetingInfo);
        AdRequest.Builder requestBuilder = adRequestBuilderFactory.createAdRequestBuilder();
        adView.loadAd(requestBuilder.build());
        // The unit is marked as loading after loadAd is issued; until a listener clears the flag,
        // repeated calls for this unit reply 0.
        adCacheManager.putAdIsLoading(adUnitId);
    }

    /**
     * Follows the same guard, store and reply flow as cacheBannerAd, but keeps an InterstitialAd
     * in the single-ad cache.
     */
    public void cacheInterstitialAd(MethodCall call, final Activity activity, final ResultHandler resultHandler) {
        String adUnitId = call.argument("adUnitId") != null ? call.argument("adUnitId") : "";
        final int cacheTime = call.argument("cacheTime") != null ? (int)call.argument("cacheTime") : 0;
        Map targetingInfo = call.argument("targetingInfo") != null ? call.argument("targetingInfo") : new HashMap();

        if (TextUtils.isEmpty(adUnitId) || cacheTime == 0 || adCacheManager.getAdIsLoading(adUnitId)) {
            resultHandler.reply(0);
            return;
        }
        if (adCacheManager.haveEffectiveCache(adUnitId)) {
            resultHandler.reply(1);
            return;
        }
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdmobCacheAdModel admobCacheAdModel = new AdmobCacheAdModel(System.currentTimeMillis(),cacheTime, interstitial);
                adCacheManager.getCacheAdMap().put(adUnitId, admobCacheAdModel);
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(1);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e(TAG, "PreLoad InterstitialAd failed:"+loadAdError.getCode()+", :"+loadAdError.getMessage());
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(0);
            }
        });
        AdRequestBuilderFactory adRequestBuilderFactory = new AdRequestBuilderFactory(targetingInfo);
        AdRequest.Builder requestBuilder = adRequestBuilderFactory.createAdRequestBuilder();
        interstitial.loadAd(requestBuilder.build());
        adCacheManager.putAdIsLoading(adUnitId);
    }

    /**
     * adQuantity defaults to 1, which selects the single-ad cache. Any larger value uses the
     * multiple cache and replies with a count of unused ads instead of 0 or 1. Only the single
     * path checks the loading flag.
     */
    public void cacheNativeAd(MethodCall call, final Activity activity, final ResultHandler resultHandler) {
        String adUnitId = call.argument("adUnitId") != null ? call.argument("adUnitId") : "";
        final int adQuantity = call.argument("adQuantity") != null ? (int)call.argument("adQuantity") : 1;
        final int cacheTime = call.argument("cacheTime") != null ? (int)call.argument("cacheTime") : 0;

        if (TextUtils.isEmpty(adUnitId) || cacheTime == 0) {
            resultHandler.reply(0);
            return;
        }
        if (adQuantity > 1) { // do multiple cache
            if (adCacheMultipleManager.haveEffectiveCache(adUnitId)) {
                // The call returns early only when the unused count equals the request exactly.
                // Any other count falls through to the reload calculation.
                if(adCacheMultipleManager.getNotUsedCacheQuantity(adUnitId) == adQuantity) {
                    resultHandler.reply(adQuantity);
                    return;
                }
            }
            // Example: asking for 5 with 2 already cached starts 3 loads. If 5 or more are cached,
            // nothing is loaded and the unused count is replied at once.
            int needLoadQuantity = adQuantity - adCacheMultipleManager.getCurrentCacheQuantity(adUnitId);
            if (needLoadQuantity > 0) {
                // pendingLoads is a shared countdown: it gets one placeholder per load started
                // here, and every success or failure callback removes one. Only the callback that
                // empties it sends the reply. For example, 3 loads give sizes 3→2→1→0, and the
                // third callback replies with the unused count.
                List<String> pendingLoads = new ArrayList<>();
                for(int i = 0; i < needLoadQuantity; i++) {
                    pendingLoads.add("");
                }

                for(int i = 0; i < needLoadQuantity; i++) {
                    startLoadNativeAd(adUnitId, cacheTime, adQuantity, activity, resultHandler, pendingLoads);
                }
            } else {
                resultHandler.reply(adCacheMultipleManager.getNotUsedCacheQuantity(adUnitId));
            }

        } else {
            // The single path uses the single-ad manager for both the loading check and the cache
            // check, just as the other formats do.
            if (adCacheManager.getAdIsLoading(adUnitId)) {
                resultHandler.reply(0);
                return;
            }
            if (adCacheManager.haveEffectiveCache(adUnitId)) {
                resultHandler.reply(1);
                return;
            }

            startLoadNativeAd(adUnitId, cacheTime, adQuantity, activity, resultHandler, null);
        }
    }

    /**
     * pendingLoads must be non-null whenever adQuantity is above one, because both callbacks
     * read it on that path.
     */
    private void startLoadNativeAd(final String adUnitId, final int cacheTime, final int adQuantity, final Activity activity, final ResultHandler resultHandler, final List<String> pendingLoads) {
        // Every load gets its own AdLoader. On the multiple path this method is called once per
        // needed ad, and each call shares the same pendingLoads and resultHandler.
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e(TAG, "PreLoad NativeAd failed:"+loadAdError.getCode()+", :"+loadAdError.getMessage());
                // On the multiple path a failure still counts toward the countdown. The final
                // reply therefore reports however many ads did load, which may be fewer than
                // requested.
                if (adQuantity > 1) {
                    adCacheMultipleManager.removeAdIsLoading(adUnitId);
                    if (pendingLoads.size() != 0) {
                        pendingLoads.remove(0);
                    }
                    if (pendingLoads.size() == 0)
                        resultHandler.reply(adCacheMultipleManager.getNotUsedCacheQuantity(adUnitId));
                }else{
                    adCacheManager.removeAdIsLoading(adUnitId);
                    resultHandler.reply(0);
                }
            }
        });
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                // A null ad caches nothing; only the single path replies, with 0.
                if (nativeAd == null) {
                    if (adQuantity == 1) {
                        resultHandler.reply(0);
                    }
                    return;
                }

                // The model is built the same way for both paths; only the store that receives it
                // differs.
                AdmobCacheAdModel admobCacheAdModel = new AdmobCacheAdModel(System.currentTimeMillis(), cacheTime, nativeAd);
                if (adQuantity > 1) { // do multiple cache
                    List<AdmobCacheAdModel> admobCacheAdModels = new ArrayList<>();
                    admobCacheAdModels.add(admobCacheAdModel);
                    // The first ad for a unit creates its list, and later ads are appended. The
                    // list order is therefore load-completion order, and getCacheNativeAd always
                    // serves index 0 first.
                    if (adCacheMultipleManager.getCacheAdMap().get(adUnitId) == null) {
                        adCacheMultipleManager.getCacheAdMap().put(adUnitId,admobCacheAdModels);
                    }else{
                        adCacheMultipleManager.getCacheAdMap().get(adUnitId).addAll(admobCacheAdModels);
                    }
                    adCacheMultipleManager.removeAdIsLoading(adUnitId);
                    if (pendingLoads.size() != 0) {
                        pendingLoads.remove(0);
                    }
                    if (pendingLoads.size() == 0)
                        resultHandler.reply(adCacheMultipleManager.getNotUsedCacheQuantity(adUnitId));
                } else { // do one cache
                    adCacheManager.getCacheAdMap().put(adUnitId, admobCacheAdModel);
                    adCacheManager.removeAdIsLoading(adUnitId);
                    resultHandler.reply(1);
                }
            }
        });

        /*
        * Specify native ad options, including video options.
        * */
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        // Video starts muted and the AdChoices icon sits bottom-right for every cached native ad.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_BOTTOM_RIGHT)
                .build();
        builder.withNativeAdOptions(adOptions);

        // Native loads send a plain AdRequest; the call's targetingInfo is never read on this
        // path.
        builder.build().loadAd(new AdRequest.Builder().build());
        // The flag goes to the same manager whose flag the callbacks clear. On the multiple path
        // each load sets, and each callback clears, the same per-unit entry.
        if (adQuantity > 1) {
            adCacheMultipleManager.putAdIsLoading(adUnitId);
        }else
            adCacheManager.putAdIsLoading(adUnitId);
    }

    /**
     * Same guard, store and reply flow as cacheBannerAd, using the RewardedAd load callback.
     */
    public void cacheRewardedAd(MethodCall call, final Activity activity, final ResultHandler resultHandler) {
        String adUnitId = call.argument("adUnitId") != null ? call.argument("adUnitId") : "";
        final int cacheTime = call.argument("cacheTime") != null ? (int)call.argument("cacheTime") : 0;
        Map targetingInfo = call.argument("targetingInfo") != null ? call.argument("targetingInfo") : new HashMap();

        if (TextUtils.isEmpty(adUnitId) || cacheTime == 0 || adCacheManager.getAdIsLoading(adUnitId)) {
            resultHandler.reply(0);
            return;
        }
        if (adCacheManager.haveEffectiveCache(adUnitId)) {
            resultHandler.reply(1);
            return;
        }

        final RewardedAd rewarded = new RewardedAd(activity, adUnitId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                AdmobCacheAdModel admobCacheAdModel = new AdmobCacheAdModel(System.currentTimeMillis(), cacheTime, rewarded);
                adCacheManager.getCacheAdMap().put(adUnitId, admobCacheAdModel);
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(1);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(0);
            }
        };
        rewarded.loadAd(new AdRequestBuilderFactory(targetingInfo).createAdRequestBuilder().build(), adLoadCallback);
        adCacheManager.putAdIsLoading(adUnitId);
    }

    /**
     * Records a native ad already handed out for a given adId. cacheTime -1 is the value
     * AdCacheManager.haveEffectiveCache treats as never expiring, so the same adId can get this ad
     * again later.
     */
    public void cacheNativeUsedAd(String adUnitId, String adId, UnifiedNativeAd nativeAd) {
        AdmobCacheAdModel admobCacheAdModel = new AdmobCacheAdModel(System.currentTimeMillis(), -1, nativeAd);
        if (adCacheMultipleManager != null) {
            adCacheMultipleManager.getIdUsedCacheAdMap(adUnitId).put(adId, admobCacheAdModel);
        }
    }

    /**
     * Same guard, store and reply flow as the other single formats; app-open ads are always
     * requested in portrait orientation.
     */
    public void cacheOpenAd(MethodCall call, final Activity activity, final ResultHandler resultHandler) {
        String adUnitId = call.argument("adUnitId") != null ? call.argument("adUnitId") : "";
        final int cacheTime = call.argument("cacheTime") != null ? (int)call.argument("cacheTime") : 0;
        Map targetingInfo = call.argument("targetingInfo") != null ? call.argument("targetingInfo") : new HashMap();

        if (TextUtils.isEmpty(adUnitId) || cacheTime == 0 || adCacheManager.getAdIsLoading(adUnitId)) {
            resultHandler.reply(0);
            return;
        }
        if (adCacheManager.haveEffectiveCache(adUnitId)) {
            resultHandler.reply(1);
            return;
        }

        AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAppOpenAdLoaded(AppOpenAd ad) {
                super.onAppOpenAdLoaded(ad);
                AdmobCacheAdModel admobCacheAdModel = new AdmobCacheAdModel(System.currentTimeMillis(), cacheTime, ad);
                adCacheManager.getCacheAdMap().put(adUnitId, admobCacheAdModel);
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(1);
            }

            @Override
            public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                super.onAppOpenAdFailedToLoad(loadAdError);
                adCacheManager.removeAdIsLoading(adUnitId);
                resultHandler.reply(0);
                Log.d(TAG, "onAppOpenAdFailedToLoad");
            }
        };
        AdRequest request = new AdRequestBuilderFactory(targetingInfo).createAdRequestBuilder()
                .build();

        Log.d(TAG, "AppOpenAd_cache:" + adUnitId);
        AppOpenAd.load(
                /* context= */ activity,
                adUnitId,
                request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
        adCacheManager.putAdIsLoading(adUnitId);
    }

    /**
     * Drops the single-cache entry for the unit. The early return needs both an empty id and no
     * effective cache; in every other case removeCache runs, and it has no effect when nothing is
     * stored.
     */
    public void consumeAd(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId) && !adCacheManager.haveEffectiveCache(adUnitId)) {
            return;
        }
        adCacheManager.removeCache(adUnitId);
    }

    public boolean existEffectiveCacheAd(String adUnitId, boolean multiple) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        if (multiple) {
            return adCacheMultipleManager.haveEffectiveCache(adUnitId);
        }
        return adCacheManager.haveEffectiveCache(adUnitId);
    }

    /**
     * The single cache holds at most one ad per unit, so that branch can only return 0 or 1.
     */
    public int fetchCacheAdNumber(String adUnitId, boolean multiple) {
        if (TextUtils.isEmpty(adUnitId))
            return 0;
        if (multiple) {
            return adCacheMultipleManager.getNotUsedCacheQuantity(adUnitId);
        }
        return adCacheManager.haveEffectiveCache(adUnitId) ? 1 : 0;
    }

    /**
     * Returns the cached view without removing it; the entry stays until consumeAd is called or it
     * expires. Returns null when the id is empty or nothing unexpired is stored.
     */
    public AdView getCacheBannerAd(String adUnitId) {
        AdView adView = null;
        if (TextUtils.isEmpty(adUnitId) || !adCacheManager.haveEffectiveCache(adUnitId)) {
            return adView;
        }
        adView = adCacheManager.getCacheAdMap().get(adUnitId).getAdView();
        return adView;
    }

    /**
     * Like getCacheBannerAd, this only reads the entry and never removes it.
     */
    public InterstitialAd getCacheInterstitialAd(String adUnitId) {
        InterstitialAd interstitialAd = null;
        if (TextUtils.isEmpty(adUnitId) || !adCacheManager.haveEffectiveCache(adUnitId)) {
            return interstitialAd;
        }
        interstitialAd = adCacheManager.getCacheAdMap().get(adUnitId).getInterstitial();
        return interstitialAd;
    }

    /**
     * Three cases. An adId with multiple set returns a sticky ad for that adId. An adId without
     * multiple peeks at the first unused ad. No adId takes the single cached ad and removes it.
     */
    public UnifiedNativeAd getCacheNativeAd(String adUnitId, boolean multiple, String adId) {
        UnifiedNativeAd nativeAd = null;
        if (TextUtils.isEmpty(adUnitId)) {
            return nativeAd;
        }
        if (!TextUtils.isEmpty(adId)) { // read multiple cache
            if (multiple) {
                if (adCacheMultipleManager.haveUsedCacheAd(adUnitId, adId) //
                    || adCacheMultipleManager.haveEffectiveCache(adUnitId)) {
                    // An adId that already received an ad gets the same one back, so repeated
                    // requests for one adId return the same ad instead of using up new ones.
                    AdmobCacheAdModel admobCacheAdModel = adCacheMultipleManager.getIdUsedCacheAdMap(adUnitId).get(adId);
                    if (admobCacheAdModel != null) {
                        nativeAd = admobCacheAdModel.getNativeAd();
                    } else {
                        // A new adId takes the first unused ad and records it as used under that
                        // adId, and only then removes index 0 from the unused list. Reversing
                        // these steps would record the next ad instead. For example, with [A, B]
                        // unused, adId "x" gets A, A is stored under "x", and B is left.
                        nativeAd = adCacheMultipleManager.getCacheAdMap().get(adUnitId).get(0).getNativeAd();
                        cacheNativeUsedAd(adUnitId, adId, adCacheMultipleManager.getCacheAdMap().get(adUnitId).get(0).getNativeAd());
                        consumeAd(adUnitId, adId);
                    }

                }
            } else if (adCacheMultipleManager.haveEffectiveCache(adUnitId)) {
                // Without multiple, the first unused ad is returned but stays in the list, so the
                // next call gets the same ad.
                nativeAd = adCacheMultipleManager.getCacheAdMap().get(adUnitId).get(0).getNativeAd();
            }
        } else { //read one cache
            if (adCacheManager.haveEffectiveCache(adUnitId)) {
                nativeAd = adCacheManager.getCacheAdMap().get(adUnitId).getNativeAd();
                // With an empty adId, the private consumeAd removes the single-cache entry, so
                // each single native ad is handed out once.
                consumeAd(adUnitId, adId);
            }
        }
        return nativeAd;
    }

    public RewardedAd getCacheRewardedVideoAd(String adUnitId) {
        RewardedAd rewardedAd = null;
        if (TextUtils.isEmpty(adUnitId) || !adCacheManager.haveEffectiveCache(adUnitId)) {
            return rewardedAd;
        }
        rewardedAd = adCacheManager.getCacheAdMap().get(adUnitId).getRewardedAd();
        return rewardedAd;
    }

    /**
     * Mirrors the branches of getCacheNativeAd, so a true result means that getter would find an
     * ad for the same arguments.
     */
    public boolean existEffectiveCacheAd(String adUnitId, boolean multiple, String adId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        if (!TextUtils.isEmpty(adId)) {
            if (multiple) {
                return adCacheMultipleManager.haveUsedCacheAd(adUnitId, adId) //
                    || adCacheMultipleManager.haveEffectiveCache(adUnitId);
            }
            return adCacheMultipleManager.haveEffectiveCache(adUnitId);
        }
        return adCacheManager.haveEffectiveCache(adUnitId);
    }

    /**
     * A non-empty adId removes the oldest unused ad, index 0, from the multiple cache. Otherwise
     * the single entry is removed, but only while it is unexpired.
     */
    private void consumeAd(String adUnitId, String adId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        if (!TextUtils.isEmpty(adId)) { // remove multiple cache
            adCacheMultipleManager.removeCache(adUnitId, 0);
        } else { // remove one cache
            if (adCacheManager.haveEffectiveCache(adUnitId)) {
                adCacheManager.removeCache(adUnitId);
            }
        }
    }

}
