/*
 * A Dagger factory whose get() builds an ActivityLifecycleFlusher around the scheduler from one
 * provider. It then registers that flusher for activity lifecycle callbacks on the Application
 * reached through the other provider's context. The providers are only held, so the context and
 * scheduler are fetched again on every get().
 */
package com.dorberel.kit.sdk.metrics;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivityLifecycleFlusherFactory implements Factory<ActivityLifecycleFlusher> {
    private final Provider<Context> contextProvider;
    private final Provider<ScheduledExecutorService> schedulerProvider;

    private ActivityLifecycleFlusherFactory(Provider<Context> contextProvider, Provider<ScheduledExecutorService> schedulerProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * The only way to build the factory, as the constructor is private.
     */
    public static Factory<ActivityLifecycleFlusher> create(Provider<Context> contextProvider, Provider<ScheduledExecutorService> schedulerProvider) {
        return new ActivityLifecycleFlusherFactory(contextProvider, schedulerProvider);
    }

    @Override
    public final ActivityLifecycleFlusher get() {
        // Each call makes a new flusher and registers it before returning it. The application
        // context must be an Application, or the cast below throws.
        ActivityLifecycleFlusher instance = new ActivityLifecycleFlusher(schedulerProvider.get());
        // Registered on the application, so every activity's start and stop reaches the flusher.
        ((Application) contextProvider.get().getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        return instance;
    }
}
