/*
 * Holds one counter reading, made only through the nested Builder because the constructor is
 * package-private. Fields are copied from the builder once and never change.
 */
package com.dorberel.kit.sdk.core.metrics.model;

/**
 * A named count taken at a point in time.
 */
public final class CounterMetric {
    public final String name;
    /**
     * This is a boxed Long, so a builder that never set a count leaves null here rather than 0.
     */
    public final Long count;
    public final Timestamp timestamp;

    CounterMetric(Builder builder) {
        this.name = builder.name;
        this.count = builder.count;
        this.timestamp = builder.timestamp;
    }

    public static final class Builder {
        private String name;
        private Long count;
        private Timestamp timestamp;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder count(Long count) {
            this.count = count;
            return this;
        }

        public Builder timestamp(Timestamp timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public CounterMetric build() {
            return new CounterMetric(this);
        }
    }
}
