/*
 * Runs EventBatcher with operational and business stores against a local KitServer. Both batchers
 * share one single-thread scheduler and an ActivityLifecycleFlusher. opBatcher wraps the
 * operational store so that each upload's outcome is recorded, and kept() reads the retry counts
 * saved in preferences. accept and awaitOutcomes finish by running an empty task on the scheduler
 * and waiting for it. On a single thread, that task runs only after the work already queued ahead
 * of it, so saved state is settled before it is checked. The tests cover sending on background,
 * saving before reaching the batch size, requeue versus retry after upload failures, and reloading
 * saved events on start.
 */
package com.dorberel.kit.sdk.metrics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import app.dupa.festival.AppHarness;
import app.dupa.festival.KitServer;

import com.dorberel.kit.sdk.core.metrics.business.BusinessEventStore;
import com.dorberel.kit.sdk.core.metrics.model.OpMetric;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;
import com.dorberel.kit.sdk.core.metrics.persistence.EventSerializer;
import com.dorberel.kit.sdk.core.networking.ClientFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventBatcherTest {
    private static final String OPERATIONAL = "/v1/sdk/metrics/operational";
    /**
     * One thread keeps batching, saving and uploading in order, which the empty-task waits depend
     * on.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ActivityLifecycleFlusher flusher;
    private final List<String> outcomes = new CopyOnWriteArrayList<>();
    private AppHarness app;
    private KitServer server;
    private SharedPreferences prefs;

    @Before
    public void startApp() throws Exception {
        // The flusher is made and registered before the activity starts.
        flusher = ActivityLifecycleFlusherFactory.create(RuntimeEnvironment::getApplication, () -> scheduler).get();
        app = AppHarness.start();
        server = KitServer.start(0, null);
        prefs = app.context.getSharedPreferences("kit", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        server.stop();
        scheduler.shutdownNow();
    }

    private MetricsApi api() {
        return new ClientFactory().create("https://api.snapkit.com", MetricsApi.class);
    }

    /**
     * The scheduler and flusher are parameters so the reload test can run its first batcher on an
     * executor it shuts down on its own.
     */
    private EventBatcher<ServerEvent> businessBatcher(ScheduledExecutorService on, ActivityLifecycleFlusher flusher) {
        return EventBatcherFactory.create(() -> new BusinessEventStore(prefs, api(), new EventSerializer()),
                () -> on, () -> flusher).get();
    }

    /** An operational batcher whose store reports each upload's outcome to the test. */
    private EventBatcher<OpMetric> opBatcher() {
        EventStore<OpMetric> store = OperationalMetricStoreFactory.create(() -> prefs, this::api, EventSerializer::new).get();
        EventBatcher<OpMetric> batcher = new EventBatcher<>(new EventStore<OpMetric>() {
            public void save(List<RetryableEvent<OpMetric>> data) {
                store.save(data);
            }

            public List<RetryableEvent<OpMetric>> load() {
                return store.load();
            }

            public void upload(List<OpMetric> metrics, UploadCallback callback) {
                // The outcome is recorded only after the batcher's own callback has run, so a
                // counted outcome means the batcher has already been told.
                store.upload(metrics, new UploadCallback() {
                    public void onSuccess() {
                        callback.onSuccess();
                        outcomes.add("success");
                    }

                    public void onError(Error error) {
                        callback.onError(error);
                        outcomes.add("error");
                    }

                    public void onRetry() {
                        callback.onRetry();
                        outcomes.add("retry");
                    }
                });
            }
        }, scheduler, flusher, 10);
        batcher.start();
        return batcher;
    }

    private void awaitOutcomes(int count) throws Exception {
        // Waits at most 250 × 20 ms = 5 s for the outcome count, then drains the scheduler.
        for (int i = 0; i < 250 && outcomes.size() < count; i++) {
            app.idle(20);
        }
        scheduler.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    private void accept(EventBatcher<OpMetric> batcher, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            batcher.accept(MetricsFactory.counterMetric("count" + i, i));
        }
        scheduler.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    /** The retry counts of the operational metrics kept in preferences. */
    private List<Integer> kept() {
        List<Integer> counts = new ArrayList<>();
        // A missing key reads as an empty array, so no saved events gives an empty list.
        for (JsonElement event : JsonParser.parseString(prefs.getString("unsent_operational_metrics", "[]")).getAsJsonArray()) {
            counts.add(event.getAsJsonObject().get("retry_count").getAsInt());
        }
        return counts;
    }

    private static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void metricsAreSentWhenTheActivityStops() throws Exception {
        EventBatcher<OpMetric> ops = opBatcher();
        ops.accept(MetricsFactory.counterMetric("shares", 2));
        ops.accept(MetricsFactory.timerMetric("share_latency", 120));
        businessBatcher(scheduler, flusher).accept(new ServerEvent.Builder().event_name("share").build());
        // Backgrounding the app reaches the shared flusher, which flushes both batchers, so both
        // endpoints receive a body.
        app.background();

        JsonObject metrics = json(server.await(OPERATIONAL, 1, 5000).get(0));
        assertEquals("shares", metrics.getAsJsonArray("counters").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals(120, metrics.getAsJsonArray("timers").get(0).getAsJsonObject().get("latency_millis").getAsInt());
        JsonArray events = json(server.await("/v1/sdk/metrics/business", 1, 5000).get(0)).getAsJsonArray("server_events");
        assertEquals("share", events.get(0).getAsJsonObject().get("event_name").getAsString());
    }

    @Test
    public void eventsAreSavedFirstAndSentAtTheBatchSize() throws Exception {
        EventBatcher<OpMetric> ops = opBatcher();
        accept(ops, 9);
        // Nine events stay below the batch size: each is saved with retry count 0 and nothing is
        // sent.
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0), kept());
        assertEquals(0, server.received(OPERATIONAL).size());

        // Eleven in total: the first ten go out as one request of ten counters, and the eleventh
        // stays saved with count 0.
        accept(ops, 2);
        awaitOutcomes(1);
        assertEquals(10, json(server.received(OPERATIONAL).get(0)).getAsJsonArray("counters").size());
        assertEquals(List.of(0), kept());
    }

    @Test
    public void ioFailureRequeuesTheBatchAndAnErrorIsRetriedOnce() throws Exception {
        EventBatcher<OpMetric> ops = opBatcher();
        // Status 0 makes the upload fail as I/O. That is reported as a retry, and the ten events
        // are saved again with their counts unchanged.
        server.status(0);
        accept(ops, 10);
        awaitOutcomes(1);
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 0, 0, 0, 0), kept());

        server.status(500);
        // Running the flush runnable on the scheduler forces an upload without reaching the batch
        // size or a lifecycle change.
        scheduler.execute(ops.getFlushRunnable());
        awaitOutcomes(2);
        // A 500 reply is an error. The events are kept with their retry count raised to 1.
        assertEquals(List.of(1, 1, 1, 1, 1, 1, 1, 1, 1, 1), kept());
        scheduler.execute(ops.getFlushRunnable());
        awaitOutcomes(3);
        assertEquals(List.of("retry", "error", "error"), outcomes);
        // A second error on events already at count 1 drops them, so an error is retried once.
        assertEquals(List.of(), kept());
    }

    @Test
    public void keptEventsAreReloadedAndSentOnStart() throws Exception {
        ScheduledExecutorService before = Executors.newSingleThreadScheduledExecutor();
        EventBatcher<ServerEvent> first = businessBatcher(before, new ActivityLifecycleFlusher(before));
        first.accept(new ServerEvent.Builder().event_name("kept").build());
        // Waits for the first batcher to save the event before its executor is shut down.
        before.submit(() -> { }).get(5, TimeUnit.SECONDS);
        before.shutdownNow();
        app.restart();
        // Nothing was sent before the restart, so whatever arrives next must come from the saved
        // event.
        assertEquals(0, server.received("/v1/sdk/metrics/business").size());

        // A new batcher on the same preferences loads the kept event and sends it on start,
        // without any new accept.
        businessBatcher(scheduler, flusher);
        String body = server.await("/v1/sdk/metrics/business", 1, 5000).get(0);
        assertEquals("kept", json(body).getAsJsonArray("server_events").get(0).getAsJsonObject().get("event_name").getAsString());
    }
}
