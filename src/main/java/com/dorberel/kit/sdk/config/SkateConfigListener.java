package com.dorberel.kit.sdk.config;

/**
 * A listener for config resource retrieval status
 */
public interface SkateConfigListener {
    /**
     * Callback for when config has been read from network or disk.
     *
     * @param sampleRate sample rate for skate in range [0, 1]
     */
    void onSampleRate(double sampleRate);

    /**
     * Called when no valid sample rate could be fetched; the listener is then dropped and gets no
     * further calls.
     */
    void onFailure();
}
