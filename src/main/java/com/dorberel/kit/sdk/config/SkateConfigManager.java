/*
 * Fetches the skate sample rate from the config service, keeps it in SharedPreferences and answers
 * callers through SkateConfigListener. requestSampleRate queues a listener and starts a fetch if
 * none is running. ConfigCallback then calls either saveAndNotify or resetState, and both drain
 * the queue. The state moves from unknown to fetching on a request, then to loaded on a valid rate
 * or back to unknown on any failure, so a later request retries. The three methods that read or
 * change state and listeners are synchronized on the manager.
 */
package com.dorberel.kit.sdk.config;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Class to manage Skate configuration. Makes sure network data is retrieved once per app session and
 * caches it on disk for future reads.
 */
public final class SkateConfigManager {
    /**
     * Holds one of the SkateState constants; only loaded lets requestSampleRate answer from
     * preferences without a network call.
     */
    private int state;
    private ConfigService configService;
    /**
     * Listeners waiting for the fetch in flight; each one is called once and then dropped.
     */
    private ArrayList<SkateConfigListener> listeners;
    private SharedPreferences preferences;

    public SkateConfigManager(ConfigService configService, SharedPreferences preferences) {
        this.state = SkateConfigManager.SkateState.unknown;
        this.listeners = new ArrayList<>();
        this.configService = configService;
        this.preferences = preferences;
    }

    /**
     * Writes the rate only when it lies in [0, 1] and leaves state unchanged, so on its own it
     * does not let requestSampleRate skip the fetch.
     */
    public final void cacheSampleRate(double sampleRate) {
        if (isValidSampleRate(sampleRate)) {
            this.preferences.edit().putFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", (float)sampleRate).apply();
        }

    }

    final synchronized void resetState() {
        this.state = SkateConfigManager.SkateState.unknown;
        // A listener may request again from onFailure, so the list is cleared before they run.
        Iterator<SkateConfigListener> iterator = new ArrayList<>(this.listeners).iterator();
        this.listeners.clear();

        while(iterator.hasNext()) {
            SkateConfigListener listener = iterator.next();
            listener.onFailure();
        }
    }

    final synchronized void saveAndNotify(double sampleRate) {
        // The rate is stored as a float, so 0.1 is read back as about 0.10000000149. apply writes
        // to disk asynchronously, but the in-memory value is visible at once to the later
        // getFloat.
        this.preferences.edit().putFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", (float)sampleRate).apply();
        // State becomes loaded before listeners run. A listener that calls requestSampleRate from
        // onSampleRate is therefore answered at once and not added to the list being iterated.
        this.state = SkateConfigManager.SkateState.loaded;
        Iterator<SkateConfigListener> iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            SkateConfigListener listener = iterator.next();
            listener.onSampleRate(sampleRate);
        }

        this.listeners.clear();
    }

    public final synchronized void requestSampleRate(SkateConfigListener requestListener) {
        if (this.state == SkateConfigManager.SkateState.loaded) {
            try {
                // Reads the value cached by the successful fetch; the 0.0 default applies only if
                // the key is missing.
                requestListener.onSampleRate(this.preferences.getFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", 0.0F));
            } catch (ClassCastException e) {
                requestListener.onFailure();
            }
        } else {
            this.listeners.add(requestListener);
            // While a fetch is running, further callers only join the queue, so concurrent
            // requests share one network call.
            if (this.state != SkateConfigManager.SkateState.fetching) {
                this.state = SkateConfigManager.SkateState.fetching;
                KitVersionParams params = new KitVersionParams(this);
                // The Retrofit call runs asynchronously, so the lock is released on return.
                // ConfigCallback later re-enters the manager through its synchronized methods.
                this.configService.fetchConfig(new ConfigRequest("query($kitVersion: String!) {config(kitVersion: $kitVersion) {skateConfig{sampleRate}}}", params)).enqueue(new ConfigCallback(this));
            }
        }
    }

    /**
     * Closed range check. NaN fails both comparisons and is rejected.
     */
    static boolean isValidSampleRate(double rate) {
        return rate >= 0.0D && rate <= 1.0D;
    }

    /**
     * Int constants for the state field; only their distinctness matters.
     */
    protected static final class SkateState {
        public static final int unknown = 1;
        public static final int fetching = 2;
        public static final int loaded = 3;
    }
}
