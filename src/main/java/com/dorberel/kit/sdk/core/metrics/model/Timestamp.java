/*
 * Holds a point in time split into whole seconds and a nanosecond part, built through the nested
 * Builder.
 */
package com.dorberel.kit.sdk.core.metrics.model;

/**
 * A point in time as seconds and nanoseconds since the epoch.
 */
public final class Timestamp {
    public final Long seconds;
    /**
     * Both parts are boxed and stay null when unset. No range is checked, so nothing here keeps
     * nanos below one second.
     */
    public final Integer nanos;

    Timestamp(Builder builder) {
        this.seconds = builder.seconds;
        this.nanos = builder.nanos;
    }

    public static final class Builder {
        private Long seconds;
        private Integer nanos;

        public Builder seconds(Long seconds) {
            this.seconds = seconds;
            return this;
        }

        public Builder nanos(Integer nanos) {
            this.nanos = nanos;
            return this;
        }

        public Timestamp build() {
            return new Timestamp(this);
        }
    }
}
