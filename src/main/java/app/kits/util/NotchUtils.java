/*
 * Reports screen cutout sizes and whether a notch is present, and builds an escaped user agent
 * string. getNotchRect returns a Rect used as four inset sizes, not as coordinates. In portrait,
 * where RomUtils reports cutout support, it reads the platform safe insets; otherwise it asks
 * vendor-specific sources chosen by RomUtils. When neither yields a result, only the bottom
 * carries the navigation bar height. hasNotch runs the private vendor probes in a fixed order,
 * then the platform API, and returns true on the first hit; getUserAgent does not touch the notch
 * code.
 */
package app.kits.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebSettings;

import java.lang.reflect.Method;
import java.util.List;

public class NotchUtils {

    private static final String TAG = "NotchUtils";

    public static Rect getNotchRect(Activity activity, boolean orientationPortrait) {
        final Context c = activity.getApplicationContext();
        Rect rect = null;
        // do/while(false) runs once; each break jumps straight to the fallback below with rect
        // either set or still null.
        do {
            // Landscape calls skip the platform branch and go to the vendor checks.
            if (orientationPortrait && RomUtils.supportsDisplayCutout()) {
                View decorView = activity.getWindow().getDecorView();
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                // getRootWindowInsets is null while the decor view is not attached; the break
                // below then skips the vendor checks too, so the fallback applies.
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();

                    if (displayCutout != null) {
                        // Safe insets per side, with the navigation bar height added to the bottom
                        // when RomUtils reports a bar.
                        rect = new Rect(
                                displayCutout.getSafeInsetLeft(),
                                displayCutout.getSafeInsetTop(),
                                displayCutout.getSafeInsetRight(),
                                displayCutout.getSafeInsetBottom() + (RomUtils.hasNavigationBar(c) ? RomUtils.getNavigationBarHeight(c) : 0));
                    }
                }
                break;
            }

            if (RomUtils.supportsVendorNotch()) {
                boolean hasNotch = false;
                try {
                    // FT devices leave the loop here, so they always get the fallback rect.
                    if (RomUtils.isFtDevice()) {
                        break;
                    }
                    if (RomUtils.isOppo()) {
                        if (activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                            hasNotch = true;
                        }
                    } else if (RomUtils.isXiaomi()) {
                        // Calls static SystemProperties.getInt(key, 0) through Reflector. The
                        // Integer 0 maps to int.class, so the getInt(String,int) overload is
                        // found, and a null receiver is accepted for a static method. Only a value
                        // of 1 counts as a notch.
                        if ((Integer) new Reflector("android.os.SystemProperties").invokeInstance("getInt", "ro.miui.notch", 0) == 1) {
                            hasNotch = true;
                        }
                    } else if (RomUtils.isHuawei()) {
                        // No pairs are passed, so the no-argument hasNotchInScreen is looked up
                        // and its boolean result unboxed.
                        hasNotch = new Reflector("com.huawei.android.util.HwNotchSizeUtil").invokeStatic("hasNotchInScreen");
                    }

                } catch (Exception e) {
                    // Any reflection failure leaves hasNotch false.
                    e.printStackTrace();
                }

                if (hasNotch) {
                    // Vendor paths give no side insets: top is the status bar height, bottom the
                    // navigation bar height.
                    rect = new Rect(
                            0,
                            RomUtils.getStatusBarHeight(c),
                            0,
                            RomUtils.hasNavigationBar(c) ? RomUtils.getNavigationBarHeight(c) : 0);
                }
            }
        } while (false);

        // Reached when no cutout was found, when no vendor notch was detected, or after any
        // failure above.
        if (rect == null) {
            rect = new Rect(0, 0,
                    0, RomUtils.hasNavigationBar(c) ? RomUtils.getNavigationBarHeight(c) : 0);
        }
        return rect;
    }

    public static String getUserAgent(Context context) {
        String userAgent = null;
        // getDefaultUserAgent needs API 17; below that, or if it throws, the http.agent system
        // property is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 统一 判断是否刘海屏
     */
    public static boolean hasNotch(Activity activity) {
        // The first probe returning true ends the chain; each vendor probe returns false at once
        // on other ROMs.
        if (hasHuaweiNotch(activity)) {//华为判断是否刘海屏
            return true;
        } else if (hasMiuiNotch(activity)) {//小米判断是否刘海屏
            return true;
        } else if (hasOppoNotch(activity)) {//OPPO判断是否刘海屏
            return true;
        } else if (hasFtNotch(activity)) {//FT 判断是否刘海屏
            return true;
        } else if (hasVivoNotch(activity)) {//VIVO判断是否刘海屏
            return true;
        } else if (hasPNotch(activity)) {//android P 判断是否刘海屏
            return true;
        }
        return false;
    }

    /***华为辨别是否是刘海屏**/
    private static boolean hasHuaweiNotch(Context context) {
        if (!RomUtils.isHuawei()) {
            return false;
        }
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads HwNotchSizeUtil through the context's class loader and calls its static
            // hasNotchInScreen; the class object passed as receiver is ignored for a static
            // method.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
            // A missing class or method ends here and reports false.
            Log.e("Notch", "hasNotchAtHuawei Exception");
        }
        return ret;
    }

    /**
     * OPPO机型判断是否是刘海屏
     **/
    private static boolean hasOppoNotch(Context context) {
        if (!RomUtils.isOppo()) {
            return false;
        }
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /***VIVO辨别是否是刘海屏**/
    private static boolean hasVivoNotch(Context context) {
        if (!RomUtils.isVivo()) {
            return false;
        }
        boolean ret = false;
        try {
            Resources resources = context.getResources();
            // Looks up the framework string resource config_mainBuiltInDisplayCutout; an id of 0
            // means the resource does not exist.
            int id = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String cutOut = null;
            if (id > 0) {
                cutOut = resources.getString(id);
            }
            // Any non-empty cutout description counts as a notch; its contents are not parsed.
            if (cutOut != null && !TextUtils.isEmpty(cutOut)) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo Exception");
        }
        return ret;
    }

    /***FT辨别是否是刘海屏**/
    private static boolean hasFtNotch(Context context) {
        if (!RomUtils.isFtDevice()) {
            return false;
        }
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            // isFeatureSupport is looked up with int.class; Method.invoke unboxes the Integer
            // argument and ignores the receiver of a static method.
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            //参数是int类型，0x00000020
            ret = (boolean) get.invoke(FtFeature, 0x00000020);
        } catch (Exception e) {
            Log.e(TAG, "hasNotchAtVivo Exception");
        }

        return ret;
    }

    /**
     * 小米机型判断是否是刘海屏
     **/
    private static boolean hasMiuiNotch(Activity activity) {
        if (!RomUtils.isXiaomi()) {
            return false;
        }
        // getProperty returns "" when the property can't be read, so failures count as no notch.
        return "1".equals(SystemPropertyReader.getInstance().getProperty("ro.miui.notch"));
    }


    /**
     * Android P 原生的api判断  Android P判断是否有刘海屏
     */
    private static boolean hasPNotch(Activity activity) {
        // DisplayCutout exists only from API 28.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        try {
            View decorView = activity.getWindow().getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rectList = displayCutout.getBoundingRects();
                    // A cutout with no bounding rects counts as no notch.
                    if (rectList != null && !rectList.isEmpty()) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "hasNotchP Exception");
        }
        return false;
    }
}
