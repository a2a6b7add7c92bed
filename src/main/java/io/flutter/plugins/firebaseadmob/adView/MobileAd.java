package io.flutter.plugins.firebaseadmob.adView;

import android.app.Activity;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * An ad the Dart side knows by its id. Load and show are the subclass's; onAdLoaded and
 * onAdFailedToLoad set the status and send their event, with the id, on the plugin's channel.
 */
public abstract class MobileAd {
    public enum Status {
        LOADING,
        LOADED,
        FAILED,
    }

    /**
     * The id sent with every event, so the Dart side can tell which ad it concerns.
     */
    protected final int id;
    protected final Activity activity;
    protected final MethodChannel channel;
    /** Null until the first load starts. */
    protected Status status;

    protected MobileAd(int id, Activity activity, MethodChannel channel) {
        this.id = id;
        this.activity = activity;
        this.channel = channel;
    }

    public abstract void load(String adUnitId, Map<String, Object> parameters);

    public abstract void show();

    protected void onAdLoaded() {
        status = Status.LOADED;
        // Flutter requires invokeMethod on the platform thread, so these hooks must be called
        // there.
        channel.invokeMethod("onAdLoaded", arguments());
    }

    protected void onAdFailedToLoad(int errorCode) {
        status = Status.FAILED;
        // Each call builds a fresh map, so errorCode never reaches other events.
        Map<String, Object> arguments = arguments();
        arguments.put("errorCode", errorCode);
        channel.invokeMethod("onAdFailedToLoad", arguments);
    }

    private Map<String, Object> arguments() {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("id", id);
        return arguments;
    }
}
