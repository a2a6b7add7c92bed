/*
 * Keeps business events that are waiting to be sent and posts them to the metrics API. save and
 * load share one preference key, "unsent_business_events", which holds the whole retryable list as
 * one JSON string. upload wraps the plain events into a single ServerEventBatch and posts it
 * asynchronously. The caller learns the outcome only through the callback: success, retry or
 * error.
 */
package com.dorberel.kit.sdk.core.metrics.business;

import android.content.SharedPreferences;

import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.metrics.model.ServerEventBatch;
import com.dorberel.kit.sdk.core.metrics.persistence.EventSerializer;
import com.dorberel.kit.sdk.metrics.EventStore;
import com.dorberel.kit.sdk.metrics.MetricsApi;
import com.dorberel.kit.sdk.metrics.RetryableEvent;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * An implementation of an {@link EventStore} for {@link ServerEvent}: events are kept in
 * preferences and posted as one {@link ServerEventBatch}.
 */
public final class BusinessEventStore implements EventStore<ServerEvent> {
    private final SharedPreferences preferences;
    private final MetricsApi metricsApi;
    private final EventSerializer jsonStore;

    public BusinessEventStore(SharedPreferences preferences, MetricsApi metricsApi, EventSerializer jsonStore) {
        this.preferences = preferences;
        this.metricsApi = metricsApi;
        this.jsonStore = jsonStore;
    }

    @Override
    public final void save(List<RetryableEvent<ServerEvent>> data) {
        // The whole list replaces whatever was stored before. apply() writes in the background, so
        // a load right after still sees the new value through the same preferences object.
        preferences.edit().putString("unsent_business_events", this.jsonStore.serialize(data)).apply();
    }

    @Override
    public final List<RetryableEvent<ServerEvent>> load() {
        // With nothing saved the key gives null, which the serializer turns into an empty list.
        return this.jsonStore.deserialize(ServerEvent.ADAPTER, preferences.getString("unsent_business_events", null));
    }

    @Override
    public final void upload(List<ServerEvent> events, final UploadCallback callback) {
        ServerEventBatch batch = new ServerEventBatch.Builder().server_events(events).build();
        // enqueue returns at once, and exactly one of the two methods below reports the outcome
        // later.
        this.metricsApi.postBusinessMetrics(batch).enqueue(new Callback<Void>() {
            @Override
            public final void onResponse(Call<Void> call, Response<Void> response) {
                // As for operational metrics: a non-2xx status is an error, not a retry.
                if (response.isSuccessful()) {
                    callback.onSuccess();
                } else {
                    // The status code goes into the message; for example, a 500 gives "response
                    // unsuccessful: 500".
                    callback.onError(new Error("response unsuccessful: " + response.code()));
                }
            }

            @Override
            public final void onFailure(Call<Void> call, Throwable t) {
                // An IOException means the request did not get through, so the events are offered
                // for a retry. Any other throwable, such as a failed body conversion, ends as an
                // error.
                if (t instanceof IOException) {
                    callback.onRetry();
                } else {
                    callback.onError(new Error(t));
                }
            }
        });
    }
}
