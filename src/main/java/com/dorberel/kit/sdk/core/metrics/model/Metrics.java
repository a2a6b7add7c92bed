/*
 * Holds the three metric lists of one operational upload, filled through the nested Builder. Each
 * list field stays null unless its setter was called.
 */
package com.dorberel.kit.sdk.core.metrics.model;

import java.util.List;

/**
 * The body of an operational metrics upload.
 */
public final class Metrics {
    public final List<CounterMetric> counters;
    public final List<TimerMetric> timers;
    public final List<LevelMetric> levels;

    Metrics(Builder builder) {
        // The lists are kept by reference, as the builder holds them. Changing a list after
        // build() also changes this Metrics.
        this.counters = builder.counters;
        this.timers = builder.timers;
        this.levels = builder.levels;
    }

    public static final class Builder {
        private List<CounterMetric> counters;
        private List<TimerMetric> timers;
        private List<LevelMetric> levels;

        public Builder counters(List<CounterMetric> counters) {
            this.counters = counters;
            return this;
        }

        public Builder timers(List<TimerMetric> timers) {
            this.timers = timers;
            return this;
        }

        /**
         * This is the only way a LevelMetric list gets in, since OpMetric's builder offers no
         * level.
         */
        public Builder levels(List<LevelMetric> levels) {
            this.levels = levels;
            return this;
        }

        public Metrics build() {
            return new Metrics(this);
        }
    }
}
