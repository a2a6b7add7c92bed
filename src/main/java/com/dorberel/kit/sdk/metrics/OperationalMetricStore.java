/*
 * EventStore for operational metrics. It persists unsent RetryableEvents as one serialized string
 * in SharedPreferences and uploads batches through MetricsApi. upload sorts each OpMetric into
 * counter, timer or level lists and posts them in one Metrics message. It then maps the outcome to
 * the UploadCallback: HTTP success to onSuccess, an HTTP error or non-I/O failure to onError, and
 * an IOException to onRetry.
 */
package com.dorberel.kit.sdk.metrics;

import android.content.SharedPreferences;

import com.dorberel.kit.sdk.core.metrics.model.CounterMetric;
import com.dorberel.kit.sdk.core.metrics.model.LevelMetric;
import com.dorberel.kit.sdk.core.metrics.model.Metrics;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.metrics.model.TimerMetric;
import com.dorberel.kit.sdk.core.metrics.persistence.EventSerializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An implementation of an {@link EventStore} for {@link OpMetric}
 */
public final class OperationalMetricStore implements EventStore<OpMetric> {
    private final SharedPreferences preferences;
    private final MetricsApi metricsApi;
    private final EventSerializer jsonStore;

    OperationalMetricStore(SharedPreferences preferences, MetricsApi metricsApi, EventSerializer jsonStore) {
        this.preferences = preferences;
        this.metricsApi = metricsApi;
        this.jsonStore = jsonStore;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void save(List<RetryableEvent<OpMetric>> data) {
        // Each save replaces the whole stored list under one key, so the caller must pass every
        // event it wants kept.
        preferences.edit().putString("unsent_operational_metrics", this.jsonStore.serialize(data)).apply();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final List<RetryableEvent<OpMetric>> load() {
        // Returns whatever the serializer makes of the stored string; that string is null when
        // nothing has been saved yet.
        return this.jsonStore.deserialize(OpMetric.ADAPTER, preferences.getString("unsent_operational_metrics", null));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void upload(List<OpMetric> metrics, final UploadCallback callback) {
        Metrics.Builder metricsBuilder = new Metrics.Builder();
        List<CounterMetric> counters = new ArrayList<>();
        List<TimerMetric> timers = new ArrayList<>();
        List<LevelMetric> levels = new ArrayList<>();
        Iterator<OpMetric> iterator = metrics.iterator();

        while(iterator.hasNext()) {
            OpMetric metric = iterator.next();
            // Only the first non-null of counter, timer and level is used. A metric carrying both
            // a counter and a timer is sent as a counter, and one carrying none is dropped.
            CounterMetric counter = metric.counter_metric;
            if (counter != null) {
                counters.add(counter);
            } else {
                TimerMetric timer = metric.timer_metric;
                if (timer != null) {
                    timers.add(timer);
                } else {
                    LevelMetric level = metric.level_metric;
                    if (level != null) {
                        levels.add(level);
                    }
                }
            }
        }

        // All three lists are sent, empty or not, in a single request for the whole batch.
        Metrics opMetrics = metricsBuilder.counters(counters).timers(timers).levels(levels).build();
        Call<Void> metricsCall = this.metricsApi.postOperationalMetrics(opMetrics);
        metricsCall.enqueue(new Callback<Void>() {
            @Override
            public final void onResponse(Call<Void> call, Response<Void> response) {
                // Any 2xx status counts as success; the body type is Void and nothing is read from
                // it.
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    try {
                        // The server's error text becomes the Error message; errorBody may be
                        // null, and reading it may throw IOException.
                        String errorBody = response.errorBody().string();
                        callback.onError(new Error(errorBody));
                    } catch (IOException | NullPointerException e) {
                        // Both cases fall back to a fixed message, so an unreadable body still
                        // reports onError.
                        callback.onError(new Error("response unsuccessful"));
                    }
                }
            }

            @Override
            public final void onFailure(Call<Void> call, Throwable t) {
                // I/O failures are treated as recoverable. EventBatcher then puts the batch back
                // without spending its retry.
                if (t instanceof IOException) {
                    callback.onRetry();
                } else {
                    // Any other throwable ends as onError, after which EventBatcher requeues each
                    // event at most once.
                    callback.onError(new Error(t));
                }
            }
        });
    }
}
