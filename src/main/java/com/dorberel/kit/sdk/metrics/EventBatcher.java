/*
 * Collects events, keeps an up-to-date copy of unsent ones in the EventStore and uploads them in
 * batches. Events enter pendingEvents through accept and move to inFlightEvents while flush
 * uploads them. Depending on the upload callback, they then leave or return to pending. A flush
 * starts when pending reaches batchSize, 30 seconds after the first unflushed event, 1 second
 * after start reloads stored events, or when the lifecycle flusher runs flushRunnable. The sets
 * and flushFuture change only inside submitted tasks, and upload callbacks post their work back to
 * the scheduler.
 */
package com.dorberel.kit.sdk.metrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An {@link EventSink} which batches events of type T.
 *
 * @param <T> The type of event to be batched
 */
public final class EventBatcher<T> implements EventSink<T> {
    private final EventStore<T> store;
    private final ScheduledExecutorService scheduler;
    private final ActivityLifecycleFlusher lifecycleFlusher;
    /**
     * Insertion-ordered set, so batches keep arrival order; equal wrappers (same event and retry
     * count) are stored once.
     */
    private final LinkedHashSet<RetryableEvent<T>> pendingEvents;
    /**
     * Events handed to store.upload whose callback has not arrived yet. They are still persisted,
     * so a process death mid-upload does not lose them.
     */
    private final LinkedHashSet<RetryableEvent<T>> inFlightEvents;
    private final int batchSize;
    /**
     * The delayed flush that has been scheduled, or null when none is pending; accept schedules a
     * new one only while this is null.
     */
    private final AtomicReference<Future<?>> flushFuture;
    private final Runnable flushRunnable;


    /**
     * Constructs a new event batcher
     *
     * @param store A store used to persist transient events
     * @param scheduler A scheduler used to perform asynchronous work
     * @param lifecycleFlusher A flusher used to signal events with the app lifecycle
     * @param batchSize The count of how many T elements are needed to trigger an upload
     */
    EventBatcher(EventStore<T> store, ScheduledExecutorService scheduler, ActivityLifecycleFlusher
            lifecycleFlusher, int batchSize) {
        this.pendingEvents = new LinkedHashSet<>();
        this.inFlightEvents = new LinkedHashSet<>();
        this.flushFuture = new AtomicReference<>();
        this.flushRunnable = new Runnable() {
            @Override
            public final void run() {
                EventBatcher.this.flush();
            }
        };
        this.store = store;
        this.scheduler = scheduler;
        this.batchSize = batchSize;
        this.lifecycleFlusher = lifecycleFlusher;
    }

    /**
     * Strips the retry wrappers for upload, keeping the collection's iteration order.
     */
    private static <T> List<T> unwrap(Collection<RetryableEvent<T>> events) {
        ArrayList<T> unwrapped = new ArrayList<>(events.size());

        for (RetryableEvent<T> rev : events) {
            unwrapped.add(rev.getEvent());
        }

        return unwrapped;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void accept(final T event) {
        this.scheduler.execute(new Runnable() {
            @Override
            public final void run() {
                EventBatcher.this.pendingEvents.add(new RetryableEvent<T>(event));
                // Persists pending plus in-flight events, so the stored copy covers each event not
                // yet confirmed.
                List<RetryableEvent<T>> events = new ArrayList<>(EventBatcher.this.pendingEvents);
                events.addAll(EventBatcher.this.inFlightEvents);
                EventBatcher.this.store.save(events);
                // With batchSize 10, the tenth pending event triggers an immediate flush. With
                // fewer events, the first one starts the 30-second timer and later ones reuse it.
                if (EventBatcher.this.pendingEvents.size() >= EventBatcher.this.batchSize) {
                    EventBatcher.this.flush();
                } else if (EventBatcher.this.flushFuture.get() == null) {
                    EventBatcher.this.flushFuture.set(EventBatcher.this.scheduler.schedule(EventBatcher.this.flushRunnable, 30000L, TimeUnit.MILLISECONDS));
                }

            }
        });
    }

    public final void start() {
        this.scheduler.execute(new Runnable() {
            @Override
            public final void run() {
                // Reloads events persisted by an earlier save; a null or empty result schedules
                // nothing.
                List<RetryableEvent<T>> pendingEvents = EventBatcher.this.store.load();
                if (pendingEvents != null && !pendingEvents.isEmpty()) {
                    EventBatcher.this.pendingEvents.addAll(pendingEvents);
                    EventBatcher.this.flushFuture.set(EventBatcher.this.scheduler.schedule(EventBatcher.this.flushRunnable, 1000L, TimeUnit.MILLISECONDS));
                }
            }
        });
        // Registration happens at once, while the reload runs later on the scheduler.
        this.lifecycleFlusher.register(this);
    }

    final void flush() {
        // Clearing flushFuture first lets the next accept schedule a fresh timer. cancel(false)
        // does not interrupt, so a flush already running from the timer finishes.
        Future<?> oldFlush = this.flushFuture.getAndSet(null);
        if (oldFlush != null) {
            oldFlush.cancel(false);
        }

        if (!(this.pendingEvents.isEmpty())) {
            // This snapshot is what the callbacks later remove from inFlightEvents.
            final List<RetryableEvent<T>> batch = new ArrayList<>(this.pendingEvents);
            this.pendingEvents.clear();
            this.inFlightEvents.addAll(batch);
            this.store.upload(unwrap(batch), new EventStore.UploadCallback() {
                @Override
                public final void onSuccess() {
                    EventBatcher.this.scheduler.execute(new Runnable() {
                        @Override
                        public final void run() {
                            // After success, the batch is gone from both sets, so the save drops
                            // it from the store.
                            EventBatcher.this.inFlightEvents.removeAll(batch);
                            List<RetryableEvent<T>> pendingEvents = new ArrayList<>(EventBatcher.this.pendingEvents);
                            pendingEvents.addAll(EventBatcher.this.inFlightEvents);
                            EventBatcher.this.store.save(pendingEvents);
                        }
                    });
                }

                @Override
                public final void onError(Error error) {
                    EventBatcher.this.scheduler.execute(new Runnable() {
                        @Override
                        public final void run() {
                            // Removal comes before incrementing because the retry count is part of
                            // the hash; changing it while the event sits in inFlightEvents would
                            // leave it unremovable.
                            EventBatcher.this.inFlightEvents.removeAll(batch);
                            Iterator<RetryableEvent<T>> iterator = batch.iterator();

                            // Events that have not been retried yet are queued again once
                            while(iterator.hasNext()) {
                                RetryableEvent<T> nextEvent = iterator.next();
                                int retryCount = nextEvent.getRetryCount();
                                // Example: a batch holding A at retry 0 and B at retry 1 requeues
                                // A at retry 1 and drops B. A then waits for the next flush
                                // trigger.
                                if (retryCount <= 0) {
                                    nextEvent.incrementRetryCount();
                                    EventBatcher.this.pendingEvents.add(nextEvent);
                                }
                            }

                            List<RetryableEvent<T>> pendingEvents = new ArrayList<>(EventBatcher.this.pendingEvents);
                            pendingEvents.addAll(EventBatcher.this.inFlightEvents);
                            // The store now holds the requeued events and no longer holds the
                            // dropped ones.
                            EventBatcher.this.store.save(pendingEvents);
                        }
                    });
                }

                @Override
                public final void onRetry() {
                    EventBatcher.this.scheduler.execute(new Runnable() {
                        @Override
                        public final void run() {
                            // A recoverable failure puts the whole batch back unchanged, spending
                            // no retry. It does not save, because the stored copy already contains
                            // these events.
                            EventBatcher.this.inFlightEvents.removeAll(batch);
                            EventBatcher.this.pendingEvents.addAll(batch);
                        }
                    });
                }
            });
        }
    }

    /**
     * Exposed so ActivityLifecycleFlusher can run the same flush task.
     */
    final Runnable getFlushRunnable() {
        return this.flushRunnable;
    }
}
