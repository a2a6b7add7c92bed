/*
 * Loads an app-open ad and keeps it in static state that AdOpenActivity reads: the loaded ad, the
 * channel, the id and whether an ad is on screen. load starts a portrait ad load unless one is
 * already running. Its callback stores the ad, records the load time, updates status and notifies
 * the base class. show launches AdOpenActivity only when status is LOADED, no ad is showing and an
 * ad is stored. The activity then takes that ad through getAppOpenAd. Each constructor overwrites
 * the static channel and id, so events always use the latest instance's values.
 */
package io.flutter.plugins.firebaseadmob.adOpen;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebaseadmob.adView.MobileAd;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AdOpenAds extends MobileAd {

    private static final String TAG = "AdOpenAds";

    private static int openId;
    private static MethodChannel openChannel;
    protected static boolean isShowingAd = false;
    private static AppOpenAd appOpenAd;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private long loadTime = 0;

    public AdOpenAds(int id, Activity activity, MethodChannel channel) {
        super(id, activity, channel);
        openChannel = channel;
        openId = id;
    }

    /**
     * Hands the ad out at most once: the stored reference is cleared, so a second call returns
     * null.
     */
    static AppOpenAd getAppOpenAd() {
        AppOpenAd appOpen = appOpenAd;
        appOpenAd = null;
        return appOpen;
    }

    /**
     * Extra arguments are alternating key and value pairs, so they must come in an even number.
     * For example, getArgumentsMap("code", 3) gives id set to openId and code set to 3. A key of
     * "id" would overwrite openId.
     */
    static Map<String, Object> getArgumentsMap(Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("id", openId);
        for (int i = 0; i < args.length; i += 2)
            arguments.put(args[i].toString(), args[i + 1]);
        return arguments;
    }

    static MethodChannel getChannel() {
        return openChannel;
    }

    /** Check if ad was loaded less than n hours ago.  */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // If nothing has loaded yet, loadTime is 0 and the difference is the whole epoch time, so
        // the check fails.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad exists and can be shown. */
    public boolean isAdAvailable() {
        // Four hours is 14,400,000 milliseconds; an older ad counts as unavailable even though it
        // is still stored.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @Override
    public void load(String adUnitId, Map<String, Object> parameters) {
        // A second call during a load is ignored, so only one load request is in flight at a time.
        if(status == Status.LOADING) return;

        Log.d(TAG, "AdOpenAds_startLoad");

        status = Status.LOADING;
        this.loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    /**
                     * Called when an app open ad has loaded.
                     *
                     * @param ad the loaded app open ad.
                     */
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        super.onAppOpenAdLoaded(ad);
                        appOpenAd = ad;
                        status = Status.LOADED;
                        loadTime = (new Date()).getTime();
                        AdOpenAds.this.onAdLoaded();
                        Log.d(TAG, "onAppOpenAdLoaded");
                    }

                    /**
                     * Called when an app open ad has failed to load.
                     *
                     * @param loadAdError the error.
                     */
                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAppOpenAdFailedToLoad(loadAdError);
                        appOpenAd = null;
                        status = Status.FAILED;
                        AdOpenAds.this.onAdFailedToLoad(loadAdError.getCode());
                        Log.d(TAG, "AdOpenAds_onAppOpenAdFailedToLoad");
                    }
                };

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    @Override
    public void show() {
        if (isShowingAd || status != Status.LOADED) return;
        // status stays LOADED after AdOpenActivity has taken the ad, so this null check is what
        // stops a second launch.
        if (appOpenAd != null) {
            Intent intent = new Intent(activity, AdOpenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
