/*
 * Holds one timing reading, built through the nested Builder, with a name, a duration and when it
 * was taken.
 */
package com.dorberel.kit.sdk.core.metrics.model;

/**
 * A named latency in milliseconds taken at a point in time.
 */
public final class TimerMetric {
    public final String name;
    /**
     * A boxed Long, so an unset latency stays null. Nothing here checks that the value is not
     * negative.
     */
    public final Long latency_millis;
    public final Timestamp timestamp;

    TimerMetric(Builder builder) {
        this.name = builder.name;
        this.latency_millis = builder.latency_millis;
        this.timestamp = builder.timestamp;
    }

    public static final class Builder {
        private String name;
        private Long latency_millis;
        private Timestamp timestamp;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder latency_millis(Long latency_millis) {
            this.latency_millis = latency_millis;
            return this;
        }

        public Builder timestamp(Timestamp timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public TimerMetric build() {
            return new TimerMetric(this);
        }
    }
}
