/*
 * Starts the app through AppHarness and sends one call on each plugin channel, checking only the
 * kind of each reply.
 */
package app.dupa.festival;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MainActivity starts, every plugin is registered and each channel answers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void everyPluginChannelAnswers() {
        AppHarness app = AppHarness.start();
        assertEquals("success", app.call("ali_oss", "getPlatformVersion", null).kind);
        assertEquals("success", app.call("media_util", "getPlatformVersion", null).kind);
        assertEquals("success", app.call("mmkv_flutter", "exists", AppHarness.map("key", "k")).kind);
        assertEquals("success", app.call("flutter_vungle", "isInitializeSDK", null).kind);
        // The ad channel has a handler only while an activity is attached, so this success needs
        // AppHarness.start to attach one.
        assertEquals("success", app.call("plugins.flutter.io/firebase_admob", "fetchCacheAdNumber",
                AppHarness.map("adUnitId", "unit")).kind);
        assertEquals("notImplemented", app.call("social_share_plugin", "unknown", null).kind);
        // The platform_profile handler answers every method as not implemented.
        assertEquals("notImplemented", app.call("platform_profile", "unknown", null).kind);
    }
}
