/*
 * Watches activity lifecycle callbacks to flush the registered EventBatchers when the tracked
 * activity stops. onActivityStarted records the latest started activity, and onActivityDestroyed
 * forgets it. onActivityStopped submits each batcher's flush runnable to the scheduler, but only
 * when the stopped activity is the tracked one. EventBatcher.start adds batchers through register.
 */
package com.dorberel.kit.sdk.metrics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

final class ActivityLifecycleFlusher implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so the tracked activity can still be collected. It is null until an activity
     * starts and after the tracked one is destroyed.
     */
    private WeakReference<Activity> currentActivity;
    private final ScheduledExecutorService scheduler;
    private final List<EventBatcher> batchers;

    ActivityLifecycleFlusher(ScheduledExecutorService scheduler) {
        this.scheduler = scheduler;
        this.batchers = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        WeakReference<Activity> current = this.currentActivity;
        if (current != null && activity == current.get()) {
            this.currentActivity = null;
        }

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The most recently started activity replaces the previous one. When B starts over A, a
        // later stop of A no longer flushes.
        this.currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        WeakReference<Activity> current = this.currentActivity;
        // The check compares by identity, so a stop of any other activity triggers nothing.
        if (current != null && activity == current.get()) {
            Iterator<EventBatcher> iterator = this.batchers.iterator();

            while(iterator.hasNext()) {
                EventBatcher batcher = iterator.next();
                // Flushes run as scheduler tasks, one per batcher, rather than on the lifecycle
                // callback thread.
                this.scheduler.execute(batcher.getFlushRunnable());
            }
        }

    }

    final void register(EventBatcher batcher) {
        this.batchers.add(batcher);
    }
}
