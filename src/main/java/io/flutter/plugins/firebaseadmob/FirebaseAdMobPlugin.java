/*
 * Joins the Flutter engine and the host activity to the ad code. Engine attachment makes the
 * channel and registers the dialog view factory, but installs no handler. Activity attachment
 * stores the activity and installs this object as the handler. Activity detachment removes the
 * handler, forgets the activity and drops every app-open ad. The activity field and the id-keyed
 * map of app-open ads are shared by the call handler and the view factory.
 */
package io.flutter.plugins.firebaseadmob;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugins.firebaseadmob.adOpen.AdOpenAds;
import io.flutter.plugins.firebaseadmob.adView.AdDialogView;
import io.flutter.plugins.firebaseadmob.cache.AdCacheLoader;
import io.flutter.plugins.firebaseadmob.utils.ResultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Start of the AdMob plugin: channel "plugins.flutter.io/firebase_admob" and the platform view
 * type "plugins.flutter.io/firebase_admob/dialog_view" (AdDialogView). The cache calls go to
 * AdCacheLoader; "loadOpenAd" and "showOpenAd" go to the AdOpenAds of the call's "id". Ads need an
 * activity, so the channel answers only once one is attached.
 */
public class FirebaseAdMobPlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "plugins.flutter.io/firebase_admob";
    public static final String DIALOG_VIEW_TYPE = "plugins.flutter.io/firebase_admob/dialog_view";

    /**
     * Kept for the view factory, which passes it to each AdDialogView it makes later.
     */
    private BinaryMessenger messenger;
    private MethodChannel channel;
    /**
     * Null before an activity attaches and after it detaches; the view factory and the handler
     * read it at the time of each call.
     */
    private Activity activity;
    /**
     * App-open ads keyed by the Dart-side id; an entry lives from its first loadOpenAd until the
     * activity detaches.
     */
    private final Map<Integer, AdOpenAds> openAds = new HashMap<>();

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        messenger = binding.getBinaryMessenger();
        channel = new MethodChannel(messenger, CHANNEL);
        binding.getPlatformViewRegistry().registerViewFactory(DIALOG_VIEW_TYPE,
                new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public PlatformView create(Context context, int viewId, Object args) {
                        // Creation arguments that are not a map, null included, become an empty
                        // map.
                        Map<String, Object> params = args instanceof Map ? (Map<String, Object>) args : new HashMap<>();
                        return new AdDialogView(activity, messenger, viewId, params);
                    }
                });
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        channel = null;
        messenger = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Until this runs the channel has no handler, so calls sent before an activity attaches
        // get no answer from this class.
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config change drops the handler, the activity and the app-open ads; the reattach that
        // follows installs the handler again with the new activity.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The channel may already be null if the engine detached first.
        if (channel != null) channel.setMethodCallHandler(null);
        activity = null;
        // With the map cleared, a later loadOpenAd builds a new AdOpenAds bound to the current
        // activity.
        openAds.clear();
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        AdCacheLoader loader = AdCacheLoader.getInstance();
        String adUnitId = call.argument("adUnitId");
        // Read for every method; a missing or non-Boolean "multiple" counts as false.
        boolean multiple = Boolean.TRUE.equals(call.argument("multiple"));
        switch (call.method) {
            case "cacheBannerAd":
                // The cache calls pass the whole call on, so the loader reads its own arguments
                // and answers through the ResultHandler when it is done.
                loader.cacheBannerAd(call, activity, new ResultHandler(result));
                break;
            case "cacheInterstitialAd":
                loader.cacheInterstitialAd(call, activity, new ResultHandler(result));
                break;
            case "cacheNativeAd":
                loader.cacheNativeAd(call, activity, new ResultHandler(result));
                break;
            case "cacheRewardedAd":
                loader.cacheRewardedAd(call, activity, new ResultHandler(result));
                break;
            case "cacheOpenAd":
                loader.cacheOpenAd(call, activity, new ResultHandler(result));
                break;
            case "consumeAd":
                // Answers true whatever the loader did; adUnitId may be null here.
                loader.consumeAd(adUnitId);
                result.success(true);
                break;
            case "existEffectiveCacheAd":
                result.success(loader.existEffectiveCacheAd(adUnitId, multiple));
                break;
            case "fetchCacheAdNumber":
                result.success(loader.fetchCacheAdNumber(adUnitId, multiple));
                break;
            case "loadOpenAd": {
                Integer id = call.argument("id");
                // A missing id or adUnitId is an error reply. An id of another type fails the
                // Integer cast above instead.
                if (id == null || adUnitId == null) {
                    result.error("no_id", "loadOpenAd needs id and adUnitId", null);
                    return;
                }
                // Ads are reused by id: two loadOpenAd calls with id 3 both reach the AdOpenAds
                // built on the first call.
                AdOpenAds ad = openAds.get(id);
                if (ad == null) {
                    ad = new AdOpenAds(id, activity, channel);
                    openAds.put(id, ad);
                }
                Map<String, Object> targetingInfo = call.argument("targetingInfo");
                ad.load(adUnitId, targetingInfo);
                // True means the load was started, not that an ad arrived.
                result.success(true);
                break;
            }
            case "showOpenAd": {
                // A missing id looks up the null key, which HashMap allows, finds nothing and
                // gives the no_ad error.
                AdOpenAds ad = openAds.get(call.<Integer>argument("id"));
                if (ad == null) {
                    result.error("no_ad", "no app-open ad with id " + call.argument("id"), null);
                    return;
                }
                ad.show();
                result.success(true);
                break;
            }
            default:
                result.notImplemented();
        }
    }
}
