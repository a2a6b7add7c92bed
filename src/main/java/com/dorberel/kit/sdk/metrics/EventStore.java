package com.dorberel.kit.sdk.metrics;

import java.util.List;

/**
 * An interface representing a key-value style store for transient data.
 *
 * @param <T> The type that this store will persist
 */
public interface EventStore<T> {
    /**
     * Save  a batch of transient data
     *
     * @param data A collection of wrapped T objects
     */
    void save(List<RetryableEvent<T>> data);

    /**
     * Load a previously saved batch of transient data
     *
     * @return A collection of wrapped T objects
     */
    List<RetryableEvent<T>> load();

    /**
     * Uploads a collection of data to some remote server.
     *
     * @param metrics A collection of data to be uploaded
     * @param callback A callback signalling success or failure
     */
    void upload(List<T> metrics, UploadCallback callback);

    /**
     * Callbacks for successful or failed uploads
     */
    interface UploadCallback {
        /**
         * Marks a successful upload
         */
        void onSuccess();

        /**
         * Marks an unsuccessful upload with a provided {@link Error}
         * @param error Error forwarded from the upload
         */
        void onError(Error error);

        /**
         * Marks a recoverable error
         */
        void onRetry();
    }
}
