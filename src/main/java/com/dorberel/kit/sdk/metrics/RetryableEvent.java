/*
 * Wraps an event with the number of times it has been requeued after a failed upload. Gson stores
 * both fields as retry_count and event, and EventBatcher keeps these wrappers in hash sets.
 */
package com.dorberel.kit.sdk.metrics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class RetryableEvent<T> {
    @Expose
    @SerializedName("retry_count")
    private int retryCount;
    @Expose
    @SerializedName("event")
    private T event;

    /**
     * New events start with a retry count of 0.
     */
    public RetryableEvent(T event) {
        this(event, 0);
    }

    /**
     * Incrementing changes equals and hashCode, so an instance must be out of any hash set when
     * this runs. EventBatcher removes the batch from inFlightEvents first.
     */
    final void incrementRetryCount() {
        ++this.retryCount;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final T getEvent() {
        return this.event;
    }

    /**
     * Equality includes retryCount, so the same event with a different count is a different set
     * entry; hashCode agrees with it.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof RetryableEvent)) {
            return false;
        } else {
            RetryableEvent other = (RetryableEvent)obj;
            return Objects.equals(this.retryCount, other.retryCount) && Objects.equals(this.event, other.event);
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.retryCount, this.event);
    }

    public RetryableEvent(T event, int retryCount) {
        this.retryCount = retryCount;
        this.event = event;
    }
}
