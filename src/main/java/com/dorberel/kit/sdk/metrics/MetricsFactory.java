package com.dorberel.kit.sdk.metrics;

import com.dorberel.kit.sdk.core.metrics.model.CounterMetric;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.metrics.model.TimerMetric;
import com.dorberel.kit.sdk.core.metrics.model.Timestamp;

import java.util.concurrent.TimeUnit;

/**
 * Metrics factory
 */
public class MetricsFactory {
    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Equals 1,000,000, so the int cast cannot overflow.
     */
    private static final int NANOS_PER_MILLI = (int) TimeUnit.MILLISECONDS.toNanos(1);

    /**
     * Get the current timestamp
     *
     * @return The constructed timestamp
     */
    private static Timestamp currentTimestamp() {
        long milliseconds = System.currentTimeMillis();
        return new Timestamp.Builder().seconds(milliseconds / ONE_SECOND_MILLIS)
                .nanos(
                       ((int) (milliseconds % ONE_SECOND_MILLIS)) * NANOS_PER_MILLI)
                .build();
    }

    /**
     * Make a counter metric
     *
     * @param metricName The name of the metric
     * @param count The count of the metric
     * @return The constructed metric
     */
    public static OpMetric counterMetric(String metricName, long count) {
        return new OpMetric.Builder().counter_metric(new CounterMetric.Builder().name(metricName)
                .count(count)
                .timestamp(MetricsFactory.currentTimestamp())
                .build())
                .build();
    }

    /**
     * Make a timer metric
     *
     * @param metricName The name of the metric
     * @param latencyMs The latency of the metric time
     * @return The constructed metric
     */
    public static OpMetric timerMetric(String metricName, long latencyMs) {
        return new OpMetric.Builder().timer_metric(new TimerMetric.Builder().name(metricName)
                .latency_millis(latencyMs)
                .timestamp(MetricsFactory.currentTimestamp())
                .build())
                .build();
    }
}
