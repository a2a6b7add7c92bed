/*
 * Dagger factory that builds an OperationalMetricStore from provided SharedPreferences, MetricsApi
 * and EventSerializer. Its constructor is private, so create is the only way to obtain the
 * factory.
 */
package com.dorberel.kit.sdk.metrics;

import android.content.SharedPreferences;

import com.dorberel.kit.sdk.core.metrics.persistence.EventSerializer;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OperationalMetricStoreFactory implements Factory<OperationalMetricStore> {
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<MetricsApi> metricsApiProvider;
    private final Provider<EventSerializer> jsonStoreProvider;

    private OperationalMetricStoreFactory(Provider<SharedPreferences> preferencesProvider, Provider<MetricsApi> metricsApiProvider, Provider<EventSerializer> jsonStoreProvider) {
        this.preferencesProvider = preferencesProvider;
        this.metricsApiProvider = metricsApiProvider;
        this.jsonStoreProvider = jsonStoreProvider;
    }

    public static Factory<OperationalMetricStore> create(Provider<SharedPreferences> preferencesProvider, Provider<MetricsApi> metricsApiProvider, Provider<EventSerializer> jsonStoreProvider) {
        return new OperationalMetricStoreFactory(preferencesProvider, metricsApiProvider, jsonStoreProvider);
    }

    @Override
    public final OperationalMetricStore get() {
        // Each get returns a new store. Stores built with the same SharedPreferences read and
        // overwrite the same unsent_operational_metrics entry.
        return new OperationalMetricStore(preferencesProvider.get(), metricsApiProvider.get(), jsonStoreProvider.get());
    }
}
