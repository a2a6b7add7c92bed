/*
 * Dagger factory that assembles the business-event batcher from a BusinessEventStore for
 * persistence and upload, a provided scheduler and the ActivityLifecycleFlusher. It uses a batch
 * size of 10 and starts the batcher before returning it.
 */
package com.dorberel.kit.sdk.metrics;

import com.dorberel.kit.sdk.core.metrics.business.BusinessEventStore;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;

import java.util.concurrent.ScheduledExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventBatcherFactory implements Factory<EventBatcher<ServerEvent>> {
    private final Provider<BusinessEventStore> storeProvider;
    private final Provider<ScheduledExecutorService> schedulerProvider;
    private final Provider<ActivityLifecycleFlusher> lifecycleFlusherProvider;

    private EventBatcherFactory(Provider<BusinessEventStore> storeProvider, Provider<ScheduledExecutorService> schedulerProvider, Provider<ActivityLifecycleFlusher> lifecycleFlusherProvider) {
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
        this.lifecycleFlusherProvider = lifecycleFlusherProvider;
    }

    public static Factory<EventBatcher<ServerEvent>> create(Provider<BusinessEventStore> storeProvider, Provider<ScheduledExecutorService> schedulerProvider, Provider<ActivityLifecycleFlusher> lifecycleFlusherProvider) {
        return new EventBatcherFactory(storeProvider, schedulerProvider, lifecycleFlusherProvider);
    }

    @Override
    public final EventBatcher<ServerEvent> get() {
        BusinessEventStore store = storeProvider.get();
        ScheduledExecutorService scheduler = schedulerProvider.get();
        ActivityLifecycleFlusher lifecycleFlusher = lifecycleFlusherProvider.get();
        // With batch size 10, the tenth pending ServerEvent triggers an upload without waiting for
        // the 30-second timer. The call compiles only because BusinessEventStore is an EventStore
        // of ServerEvent.
        EventBatcher<ServerEvent> instance = new EventBatcher<>(store, scheduler, lifecycleFlusher, 10);
        // Starting here reloads stored events and registers with the lifecycle flusher. Each get
        // call therefore creates and registers another batcher.
        instance.start();
        // Throws with this message if the instance is null.
        Preconditions.checkNotNull(instance, "Cannot return null from a non-@Nullable @Provides method");

        return instance;
    }
}
