package io.flutter.plugins.firebaseadmob.utils;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers one channel call once: the first reply goes to Dart, later ones are only logged, so a
 * load that calls back twice cannot answer twice.
 */
public class ResultHandler {
    private static final String TAG = "ResultHandler";

    private final MethodChannel.Result result;
    /**
     * A plain field with no locking, so the once-only rule assumes replies come on one thread.
     */
    private boolean replied = false;

    public ResultHandler(MethodChannel.Result result) {
        this.result = result;
    }

    /**
     * Only success replies pass through here; there is no error path.
     */
    public void reply(Object value) {
        if (replied) {
            Log.w(TAG, "already replied, dropped: " + value);
            return;
        }
        replied = true;
        result.success(value);
    }
}
