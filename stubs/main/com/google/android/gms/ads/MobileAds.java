// Stand-in for the AdMob SDK's MobileAds (com.google.android.gms.ads.MobileAds). The app never
// calls it; here it holds what the other AdMob stand-ins share: every load answers on the main
// thread, with a placeholder ad, and only a test's own call (setUpForTest) makes loads fail.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    /** The code a failed load reports (no fill). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private static volatile boolean failLoads;

    private MobileAds() {
    }

    /** Test hook: loads started from now on fail (true) or succeed (false). */
    public static void setUpForTest(boolean loadsFail) {
        failLoads = loadsFail;
    }

    /** Posts loaded or failed to the main thread, as the test hook says. */
    public static void answer(Runnable loaded, Runnable failed) {
        boolean fail = failLoads;
        new Handler(Looper.getMainLooper()).post(fail ? failed : loaded);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.");
    }
}
