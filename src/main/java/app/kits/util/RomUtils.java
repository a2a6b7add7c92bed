package app.kits.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

/**
 * Tells the device's vendor (by Build.MANUFACTURER), which notch APIs the system level offers,
 * and the bar sizes that the system's resources give.
 */
public class RomUtils {

    public static boolean isHuawei() {
        return isManufacturer("huawei");
    }

    public static boolean isXiaomi() {
        return isManufacturer("xiaomi");
    }

    public static boolean isOppo() {
        return isManufacturer("oppo");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo");
    }

    /**
     * FT devices are known by their feature class, whatever the manufacturer says.
     */
    public static boolean isFtDevice() {
        try {
            // Only the class's presence counts; Throwable is caught so a linkage error also reads
            // as false.
            Class.forName("android.util.FtFeature");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /** The system cutout API (DisplayCutout) exists from Android P on. */
    public static boolean supportsDisplayCutout() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** Vendor notch APIs are only asked on Android O, before the system API came. */
    public static boolean supportsVendorNotch() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * The system's config_showNavigationBar; false when the resource is missing.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // getIdentifier gives 0 when no such resource exists, hence the id > 0 check.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    /**
     * A system dimension in pixels, or 0 when the resource is missing.
     */
    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // getDimensionPixelSize rounds the dimension to whole pixels for this device's density.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    private static boolean isManufacturer(String name) {
        // Compared ignoring case and surrounding spaces, so " Huawei " matches; a null or empty
        // manufacturer never matches.
        return !TextUtils.isEmpty(Build.MANUFACTURER) && name.equalsIgnoreCase(Build.MANUFACTURER.trim());
    }
}
