// Stand-in for the Vungle SDK's entry point (com.vungle.warren.Vungle): init succeeds, loadAd makes
// the placement playable, playAd reports start then end and uses the placement up. Callbacks come
// on the main thread. Only a test's own call (setUpForTest) makes init or load fail.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    private static final Set<String> playable = new HashSet<>();
    private static boolean initialized;
    private static boolean failInit;
    private static boolean failLoad;

    private Vungle() {
    }

    /** Test hook: starts over uninitialized with nothing loaded; inits and loads fail as given. */
    public static synchronized void setUpForTest(boolean initFails, boolean loadFails) {
        playable.clear();
        initialized = false;
        failInit = initFails;
        failLoad = loadFails;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        post(() -> {
            synchronized (Vungle.class) {
                if (failInit) {
                    callback.onError(new VungleException("init failed"));
                    return;
                }
                initialized = true;
            }
            callback.onSuccess();
        });
    }

    public static void loadAd(String id, LoadAdCallback callback) {
        post(() -> {
            synchronized (Vungle.class) {
                if (!initialized || failLoad) {
                    callback.onError(id, new VungleException("load failed"));
                    return;
                }
                playable.add(id);
            }
            callback.onAdLoad(id);
        });
    }

    public static synchronized boolean canPlayAd(String id) {
        return initialized && playable.contains(id);
    }

    public static void playAd(String id, AdConfig config, PlayAdCallback callback) {
        boolean ok;
        synchronized (Vungle.class) {
            ok = playable.remove(id);
        }
        post(() -> {
            if (!ok) {
                callback.onError(id, new VungleException("not playable"));
                return;
            }
            // onAdRewarded is never called here, while the SDK calls it for a completed rewarded
            // placement.
            callback.onAdStart(id);
            callback.onAdEnd(id, true, false);
            callback.onAdEnd(id);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
