/*
 * Drives the "flutter_vungle" method channel through AppHarness and checks both its replies and
 * the events it sends back to Dart. Replies are compared by their string form, either "success
 * <value>" or "error code=... message=... details=...". Vungle.setUpForTest switches the SDK's
 * behaviour for each case. From the assertions, its first flag makes initialize answer false and
 * its second makes loads end in onAdFailedToLoad. The tests cover a normal initialize, load, show
 * and dispose cycle, failed initialization and loads, and calls with missing ids.
 */
package app.vungle.flutter;

import static app.dupa.festival.AppHarness.map;
import static org.junit.Assert.assertEquals;

import app.dupa.festival.AppHarness;

import com.vungle.warren.Vungle;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VunglePluginTest {
    private AppHarness app;

    @Before
    public void setUp() {
        Vungle.setUpForTest(false, false);
        app = AppHarness.start();
    }

    /**
     * Goes through the harness's channel call and returns the reply's string form.
     */
    private String call(String method, Object args) {
        return app.call("flutter_vungle", method, args).toString();
    }

    /**
     * Keeps only this channel's events, as "method args". Consecutive calls return separate lists,
     * so each call sees only the events that arrived since the previous one.
     */
    private List<String> events() {
        List<String> out = new ArrayList<>();
        for (AppHarness.Event e : app.takeEvents()) {
            if (e.channel.equals("flutter_vungle")) out.add(e.method + " " + e.args);
        }
        return out;
    }

    @Test
    public void initializeLoadShowDispose() {
        Object ad = map("adUnitId", "P1");
        assertEquals("success false", call("isInitializeSDK", null));
        assertEquals("success true", call("initialize", map("appId", "app")));
        // A second initialize answers too.
        assertEquals("success true", call("initialize", map("appId", "app")));
        assertEquals("success true", call("isInitializeSDK", null));
        // A second load while the first is in flight answers too, and one event follows.
        AppHarness.Reply first = new AppHarness.Reply();
        // Dispatching straight to the executor with its own Reply leaves this first load still
        // outstanding when the second load is called. Both replies must still arrive, and only one
        // onAdLoaded may follow.
        app.activity.getFlutterEngine().getDartExecutor().dispatch("flutter_vungle", new MethodCall("loadInterstitialAd", ad), first);
        assertEquals("success true", call("loadInterstitialAd", ad));
        assertEquals("success true", first.toString());
        assertEquals(List.of("onAdLoaded {adUnitId=P1}"), events());
        assertEquals("success true", call("isAdLoaded", ad));
        assertEquals("success true", call("showAd", ad));
        // Showing the ad emits a start and an end event. Afterwards the unit no longer counts as
        // loaded.
        assertEquals(List.of("onAdPlayStart {adUnitId=P1}", "onAdPlayEnd {adUnitId=P1}"), events());
        assertEquals("success false", call("isAdLoaded", ad));
        assertEquals("success true", call("disposeAd", ad));
    }

    @Test
    public void failedInitAndLoads() {
        Object ad = map("adUnitId", "P1");
        // Initialization now fails, so the SDK reports itself as not initialized.
        Vungle.setUpForTest(true, false);
        assertEquals("success false", call("initialize", map("appId", "app")));
        assertEquals("success false", call("isInitializeSDK", null));
        // Loading before init answers false and starts nothing.
        assertEquals("success false", call("loadInterstitialAd", ad));
        assertEquals(List.of(), events());

        // This setup lets initialize succeed but makes the next load fail, so the load call itself
        // answers true and the failure arrives only as an event.
        Vungle.setUpForTest(false, true);
        assertEquals("success true", call("initialize", map("appId", "app")));
        assertEquals("success true", call("loadInterstitialAd", ad));
        assertEquals(List.of("onAdFailedToLoad {adUnitId=P1}"), events());
        assertEquals("success false", call("isAdLoaded", ad));
    }

    @Test
    public void missingIdsAndUnloadedShow() {
        // An empty appId is rejected with the no_app_id error before anything else happens.
        assertEquals("error code=no_app_id message=a null or empty AdMob appId was provided details=null",
                call("initialize", map("appId", "")));
        call("initialize", map("appId", "app"));
        // The method name is the assertion message, so a failure shows which of the four ad calls
        // did not reject the missing adUnitId.
        for (String method : List.of("loadInterstitialAd", "isAdLoaded", "showAd", "disposeAd")) {
            assertEquals(method, "error code=no_adUnit_id message=a null or empty Ad adUnitId was provided details=null",
                    call(method, map()));
        }
        // A unit that was never loaded answers false to showAd and sends no play events.
        assertEquals("success false", call("showAd", map("adUnitId", "never")));
        assertEquals(List.of(), events());
    }
}
