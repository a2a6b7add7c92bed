/*
 * Holds one operational metric, built from a counter or a timer. ADAPTER maps it to and from its
 * JSON form through Gson, with field names as written.
 */
package com.dorberel.kit.sdk.core.metrics.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * One operational metric: a counter, a timer or a level, whichever is set.
 */
public final class OpMetric {
    /**
     * Reads an OpMetric back from its JSON form.
     */
    public static final TypeAdapter<OpMetric> ADAPTER = new Gson().getAdapter(OpMetric.class);

    public final CounterMetric counter_metric;
    public final TimerMetric timer_metric;
    public final LevelMetric level_metric;

    OpMetric(Builder builder) {
        this.counter_metric = builder.counter_metric;
        this.timer_metric = builder.timer_metric;
        // The builder has no level setter, so an OpMetric built here never holds a level. One read
        // through ADAPTER can have a level, because Gson fills fields by reflection.
        this.level_metric = null;
    }

    public static final class Builder {
        private CounterMetric counter_metric;
        private TimerMetric timer_metric;

        public Builder counter_metric(CounterMetric counter_metric) {
            this.counter_metric = counter_metric;
            return this;
        }

        public Builder timer_metric(TimerMetric timer_metric) {
            this.timer_metric = timer_metric;
            return this;
        }

        /**
         * Nothing checks how many parts are set: both, one or neither is accepted as given.
         */
        public OpMetric build() {
            return new OpMetric(this);
        }
    }
}
