/*
 * Checks NotchUtils on a Robolectric activity. A plain screen has no notch, a display cutout gives
 * one, and vendor notches are found through the manufacturer plus a system feature or a system
 * property. It also checks getUserAgent.
 */
package app.kits.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {
    /**
     * A field, so JUnit's new instance per test gives each test its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Rect none = new Rect(0, 0, 0, 0);

    @Test
    public void plainScreenHasNoNotch() {
        assertFalse(NotchUtils.hasNotch(activity));
        // Robolectric's system resources show no navigation bar.
        assertEquals(none, NotchUtils.getNotchRect(activity, true));
        String agent = NotchUtils.getUserAgent(activity);
        // Every character must be printable ASCII, 0x20 to 0x7e.
        assertTrue(agent.startsWith("Mozilla/5.0") && agent.chars().allMatch(c -> c > 0x1f && c < 0x7f));
    }

    @Test
    public void displayCutoutGivesSafeInsetsInPortrait() {
        // Robolectric sends no cutout: put one in the state the view root's insets come from.
        View decor = activity.getWindow().getDecorView();
        // Safe insets of 80 on top and a top bounding rect 120 wide; the result expected below is
        // the safe insets, not the bounding rect.
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(100, 0, 220, 80), null, null));
        decor.requestApplyInsets();
        // Runs the pending insets dispatch, so the activity holds the cutout before NotchUtils
        // asks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotchUtils.hasNotch(activity));
        assertEquals(new Rect(0, 80, 0, 0), NotchUtils.getNotchRect(activity, true));
        // Landscape skips the cutout, and vendor notches are only asked before Android P.
        assertEquals(none, NotchUtils.getNotchRect(activity, false));
    }

    @Test
    public void vendorNotches() {
        // The manufacturer alone gives no notch; the feature flag set next does.
        ShadowBuild.setManufacturer("OPPO");
        assertFalse(NotchUtils.hasNotch(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertTrue(NotchUtils.hasNotch(activity));
        // On Android O the vendor notch's top is the status bar's height.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O_MR1);
        // Computed with RomUtils, so the expected top follows whatever status bar height
        // Robolectric reports.
        Rect vendor = new Rect(0, RomUtils.getStatusBarHeight(activity), 0, 0);
        assertEquals(vendor, NotchUtils.getNotchRect(activity, true));

        // With another manufacturer the earlier feature flag no longer counts; this one needs its
        // own system property set to "1".
        ShadowBuild.setManufacturer("Xiaomi");
        assertFalse(NotchUtils.hasNotch(activity));
        assertEquals(none, NotchUtils.getNotchRect(activity, true));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchUtils.hasNotch(activity));
        assertEquals(vendor, NotchUtils.getNotchRect(activity, true));

        // Without Huawei's notch class, or FT's feature class, there is no notch.
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(NotchUtils.hasNotch(activity) || RomUtils.isFtDevice());
        assertEquals(none, NotchUtils.getNotchRect(activity, true));
    }
}
