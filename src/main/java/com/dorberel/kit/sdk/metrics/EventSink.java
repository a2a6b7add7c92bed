package com.dorberel.kit.sdk.metrics;

/**
 * An interface for batching of transient events.
 *
 * @param <T> The type of event represented
 */
public interface EventSink<T> {
    /**
     * Accept a single event to be batched
     *
     * @param t The event
     */
    void accept(T t);
}
