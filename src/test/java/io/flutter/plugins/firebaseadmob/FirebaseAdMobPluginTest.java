/*
 * Exercises the ad plugin's method channel through an app harness under Robolectric, checking
 * reply values, the events the plugin posts back and the intents and views it creates. Requests go
 * either through call, which waits and turns the reply into text such as "success 1", or through
 * send, which returns at once so replies can be checked after the looper idles.
 * MobileAds.setUpForTest picks whether test loads succeed or fail, and it is reset around every
 * test. Events and intents are taken from the harness step by step, so each assertion sees only
 * what arrived since the previous take.
 */
package io.flutter.plugins.firebaseadmob;

import static app.dupa.festival.AppHarness.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dupa.festival.AppHarness;

import com.google.android.gms.ads.MobileAds;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.firebaseadmob.customView.CircleDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The ad caches are process-wide singletons, so every test uses its own ad unit ids.
@RunWith(RobolectricTestRunner.class)
public class FirebaseAdMobPluginTest {
    private static final String CHANNEL = FirebaseAdMobPlugin.CHANNEL;
    private AppHarness app;

    /**
     * Every test starts with loads that succeed; failedLoadsAnswerZero is the only test that
     * switches them to fail.
     */
    @Before
    public void setUp() {
        MobileAds.setUpForTest(false);
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        // Reset here too, so a test that leaves loads failing cannot carry that into the next test
        // in the same process.
        MobileAds.setUpForTest(false);
    }

    /**
     * Waits for the answer and flattens it to text; the assertions expect the reply kind followed
     * by its value, as in "success true".
     */
    private String call(String method, Object args) {
        return app.call(CHANNEL, method, args).toString();
    }

    /** Sends a call without waiting, and collects every answer it gets. */
    private List<Object> send(String method, Object args) {
        // Filled by the result callback, which can run after this method returns; an error adds
        // only its code and notImplemented adds a marker string, so one list holds every kind of
        // answer.
        List<Object> replies = new ArrayList<>();
        app.activity.getFlutterEngine().getDartExecutor().dispatch(CHANNEL, new MethodCall(method, args),
                new MethodChannel.Result() {
                    public void success(Object result) { replies.add(result); }
                    public void error(String code, String message, Object details) { replies.add(code); }
                    public void notImplemented() { replies.add("notImplemented"); }
                });
        return replies;
    }

    /**
     * Renders each taken event as "channel method args", for example CHANNEL + " onAdLoaded
     * {id=7}", so a whole sequence can be compared as one list.
     */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (AppHarness.Event e : app.takeEvents()) out.add(e.channel + " " + e.method + " " + e.args);
        return out;
    }

    /**
     * Creates the plugin's dialog platform view under the given id; args alternate keys and
     * values, such as "adUnitId", "dialog-1", and become its creation map.
     */
    private View dialog(int id, Object... args) {
        return app.view(FirebaseAdMobPlugin.DIALOG_VIEW_TYPE, id, map(args));
    }

    @Test
    public void cachesEachKindAndConsumes() {
        for (String kind : List.of("Banner", "Interstitial", "Native", "Rewarded", "Open")) {
            Object ad = map("adUnitId", "unit-" + kind);
            // One ad per call by default, so the reply is the cached count 1; cacheTime 60 keeps
            // it valid through the checks that follow.
            assertEquals(kind, "success 1", call("cache" + kind + "Ad", map("adUnitId", "unit-" + kind, "cacheTime", 60)));
            assertEquals(kind, "success true", call("existEffectiveCacheAd", ad));
            assertEquals(kind, "success 1", call("fetchCacheAdNumber", ad));
        }
        assertEquals("success true", call("consumeAd", map("adUnitId", "unit-Banner")));
        assertEquals("success false", call("existEffectiveCacheAd", map("adUnitId", "unit-Banner")));
        assertEquals("success 0", call("fetchCacheAdNumber", map("adUnitId", "unit-Banner")));

        // adQuantity 3 loads three native ads under one unit, and reads that pass multiple true
        // see all three.
        assertEquals("success 3", call("cacheNativeAd", map("adUnitId", "unit-batch", "cacheTime", 60, "adQuantity", 3)));
        assertEquals("success 3", call("fetchCacheAdNumber", map("adUnitId", "unit-batch", "multiple", true)));
        assertEquals("success true", call("existEffectiveCacheAd", map("adUnitId", "unit-batch", "multiple", true)));
        // No adUnitId, or no cacheTime: nothing is loaded.
        assertEquals("success 0", call("cacheBannerAd", map("cacheTime", 60)));
        assertEquals("success 0", call("cacheNativeAd", map("adUnitId", "unit-none")));
        assertEquals(List.of(), events());
    }

    @Test
    public void appOpenAdLoadsAndShows() {
        assertEquals("success true", call("loadOpenAd", map("id", 7, "adUnitId", "open-1")));
        assertEquals(List.of(CHANNEL + " onAdLoaded {id=7}"), events());
        assertEquals("success true", call("showOpenAd", map("id", 7)));
        // Idle the looper so the ad's open and close callbacks run before the intents and events
        // are read.
        app.idle(100);
        List<Intent> intents = app.takeIntents();
        assertEquals(1, intents.size());
        assertEquals("io.flutter.plugins.firebaseadmob.adOpen.AdOpenActivity", intents.get(0).getComponent().getClassName());
        assertEquals(List.of(CHANNEL + " onAdOpened {id=7}", CHANNEL + " onAdClosed {id=7}"), events());
        // The ad is used up: showing again starts nothing.
        call("showOpenAd", map("id", 7));
        assertEquals(List.of(), app.takeIntents());
        // Id 8 was never loaded, so showing it is an error with code no_ad rather than a success.
        assertEquals("no_ad", app.call(CHANNEL, "showOpenAd", map("id", 8)).code);
    }

    @Test
    public void dialogViewShowsCachedOrFreshNativeAd() {
        call("cacheNativeAd", map("adUnitId", "dialog-1", "cacheTime", 60));
        View view = dialog(21, "adUnitId", "dialog-1");
        // A view's events go to its own channel, CHANNEL plus "_" plus its id, and loaded carries
        // no arguments.
        assertEquals(List.of(CHANNEL + "_21 loaded null"), events());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("Placeholder ad dialog-1", ((TextView) view.findViewById(R.id.tv_ad)).getText().toString());
        assertEquals("Install >>", ((TextView) view.findViewById(R.id.tv_detail)).getText().toString());
        assertTrue(((ImageView) view.findViewById(R.id.iv_icon)).getDrawable() instanceof CircleDrawable);
        // The single cached ad is taken by the view; the next view loads a fresh one.
        assertEquals("success false", call("existEffectiveCacheAd", map("adUnitId", "dialog-1")));
        dialog(22, "adUnitId", "dialog-1");
        app.idle(100);
        assertEquals(List.of(CHANNEL + "_22 loaded null"), events());
    }

    @Test
    public void cacheTimeExpiryAndLoadingFlag() throws InterruptedException {
        // cacheTime counts seconds here: 1 makes the ad stale after a second, while -1 keeps it
        // valid past that point.
        call("cacheInterstitialAd", map("adUnitId", "exp-1", "cacheTime", 1));
        call("cacheInterstitialAd", map("adUnitId", "exp-never", "cacheTime", -1));
        Thread.sleep(1100);
        assertEquals("success false", call("existEffectiveCacheAd", map("adUnitId", "exp-1")));
        assertEquals("success true", call("existEffectiveCacheAd", map("adUnitId", "exp-never")));

        // While the first load runs, a second call for the unit answers 0 at once.
        List<Object> first = send("cacheBannerAd", map("adUnitId", "flag", "cacheTime", 60));
        // The second request finds the unit already loading and answers 0 synchronously, before
        // any idle.
        assertEquals(List.of(0), send("cacheBannerAd", map("adUnitId", "flag", "cacheTime", 60)));
        app.idle(100);
        assertEquals(List.of(1), first);
        assertEquals("success 1", call("cacheBannerAd", map("adUnitId", "flag", "cacheTime", 60)));
    }

    @Test
    public void nativeBatchRepliesOnceAndReusesByAdId() {
        // Two ads under reuse; the reply arrives only after idling, and just once for the whole
        // batch.
        List<Object> batch = send("cacheNativeAd", map("adUnitId", "reuse", "cacheTime", 60, "adQuantity", 2));
        app.idle(100);
        assertEquals(List.of(2), batch);
        // A bigger batch loads only the missing ads and replies once with the new count.
        batch = send("cacheNativeAd", map("adUnitId", "reuse", "cacheTime", 60, "adQuantity", 3));
        app.idle(100);
        assertEquals(List.of(3), batch);
        // A batch asked for below what is cached loads nothing and answers the cached count.
        assertEquals("success 3", call("cacheNativeAd", map("adUnitId", "reuse", "cacheTime", 60, "adQuantity", 2)));

        Object count = map("adUnitId", "reuse", "multiple", true);
        // Three are cached; view 31 with adKey k1 and isReuse takes one, leaving 2.
        dialog(31, "adUnitId", "reuse", "adKey", "k1", "isReuse", true);
        assertEquals("success 2", call("fetchCacheAdNumber", count));
        // The same adKey gets its ad back without taking another from the pool.
        dialog(32, "adUnitId", "reuse", "adKey", "k1", "isReuse", true);
        assertEquals("success 2", call("fetchCacheAdNumber", count));
        // A new key k2 takes another ad, so the pool falls from 2 to 1.
        dialog(33, "adUnitId", "reuse", "adKey", "k2", "isReuse", true);
        assertEquals("success 1", call("fetchCacheAdNumber", count));
        app.idle(100);
        assertEquals(List.of(CHANNEL + "_31 loaded null", CHANNEL + "_32 loaded null", CHANNEL + "_33 loaded null"), events());
    }

    @Test
    public void failedLoadsAnswerZero() {
        MobileAds.setUpForTest(true);
        for (String kind : List.of("Banner", "Interstitial", "Native", "Rewarded", "Open")) {
            // A failed load still answers success, with count 0 rather than an error.
            assertEquals(kind, "success 0", call("cache" + kind + "Ad", map("adUnitId", "fail-" + kind, "cacheTime", 60)));
        }
        assertEquals("success 0", call("cacheNativeAd", map("adUnitId", "fail-n", "cacheTime", 60, "adQuantity", 2)));
        call("loadOpenAd", map("id", 9, "adUnitId", "fail-open"));
        dialog(41, "adUnitId", "fail-view");
        app.idle(100);
        // The open ad reports onAdFailedToLoad with errorCode 3 and its id, and the view reports
        // loadError on its own channel; the failed cache calls add no events.
        assertEquals(List.of(CHANNEL + " onAdFailedToLoad {errorCode=3, id=9}", CHANNEL + "_41 loadError null"), events());
        assertEquals("success false", call("existEffectiveCacheAd", map("adUnitId", "fail-Banner")));

        // A failed load clears the loading flag, so a later call loads again.
        MobileAds.setUpForTest(false);
        assertEquals("success 1", call("cacheBannerAd", map("adUnitId", "fail-Banner", "cacheTime", 60)));
    }
}
