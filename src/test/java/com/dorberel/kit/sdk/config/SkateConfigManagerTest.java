/*
 * Builds a SkateConfigManager from its factories against a local KitServer that serves a sample
 * rate, with the "kit" SharedPreferences as its cache. Listeners record "rate X" or "failure" into
 * a thread-safe list. request registers listeners and then idles the harness until the expected
 * number of answers has arrived. The tests check several cases: listeners waiting together share
 * one /v1/config fetch, and later requests are answered from the stored value. A bad, missing or
 * failed rate fails every waiting listener without blocking a new fetch, and a listener may
 * request again from inside onFailure. A last test checks that ListenerNotifier runs its listeners
 * on its handler's looper.
 */
package com.dorberel.kit.sdk.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.dupa.festival.AppHarness;
import app.dupa.festival.KitServer;

import com.dorberel.kit.sdk.core.networking.ClientFactory;
import com.dorberel.kit.sdk.listeners.ListenerNotifier;
import com.dorberel.kit.sdk.listeners.ListenerNotifierFactory;
import com.dorberel.kit.sdk.listeners.UpdateListener;
import com.dorberel.kit.sdk.metrics.ConfigServiceFactory;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkateConfigManagerTest {
    private final AppHarness app = AppHarness.start();
    private KitServer server;
    /**
     * Copy-on-write, so callbacks on any thread can append while the test thread reads the list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private SkateConfigManager manager(Double rate) throws Exception {
        server = KitServer.start(0, rate);
        return SkateConfigManagerFactory.create(ConfigServiceFactory.create(ClientFactory::new),
                () -> app.context.getSharedPreferences("kit", Context.MODE_PRIVATE)).get();
    }

    private SkateConfigListener listener() {
        return new SkateConfigListener() {
            @Override
            public void onSampleRate(double sampleRate) {
                answers.add("rate " + sampleRate);
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        };
    }

    private void request(SkateConfigManager manager, int listeners, int answered) {
        for (int i = 0; i < listeners; i++) {
            manager.requestSampleRate(listener());
        }
        // Polls for at most 250 × 20 ms = 5 s and stops early once the cumulative answer count
        // reaches answered. With zero listeners it only waits.
        for (int i = 0; i < 250 && answers.size() < answered; i++) {
            app.idle(20);
        }
    }

    @Test
    public void sampleRateIsFetchedOnceForListenersWaitingTogether() throws Exception {
        SkateConfigManager manager = manager(0.25);
        // Both listeners are registered before the harness idles, so both wait on the same fetch
        // and the server sees one request.
        request(manager, 2, 2);
        assertEquals(List.of("rate 0.25", "rate 0.25"), answers);
        assertEquals(1, server.received("/v1/config").size());
    }

    @Test
    public void laterRequestsAreAnsweredFromTheCache() throws Exception {
        SkateConfigManager manager = manager(1.0);
        request(manager, 1, 1);
        // No idling follows, so this answer must come straight from the cached rate.
        manager.requestSampleRate(listener());
        assertEquals(List.of("rate 1.0", "rate 1.0"), answers);
        assertEquals(1, server.received("/v1/config").size());
        // The rate is stored as a float under this key. A delta of 0 demands an exact 1.0.
        assertEquals(1.0f, app.context.getSharedPreferences("kit", Context.MODE_PRIVATE)
                .getFloat("com.dorberel.kit.sdk.core.config.skateSampleRate", 0f), 0f);
    }

    @Test
    public void badMissingOrFailedRateFailsEveryWaitingListenerAndAllowsANewFetch() throws Exception {
        // 1.5 lies above the 1.0 accepted in the test above and is rejected.
        SkateConfigManager outOfRange = manager(1.5);
        request(outOfRange, 2, 2);
        // The count of 3 is cumulative with the two earlier failures. The second server hit shows
        // that a rejected rate is not cached.
        request(outOfRange, 1, 3);
        assertEquals(List.of("failure", "failure", "failure"), answers);
        assertEquals(2, server.received("/v1/config").size());
        server.stop();

        answers.clear();
        request(manager(null), 1, 1);
        server.stop();
        SkateConfigManager failing = manager(0.5);
        server.status(500);
        // Waiting for 3 counts the one failure from the null-rate manager plus the two from this
        // one.
        request(failing, 2, 3);
        assertEquals(List.of("failure", "failure", "failure"), answers);
    }

    @Test
    public void aListenerMayRetryFromItsFailure() throws Exception {
        SkateConfigManager manager = manager(0.5);
        server.status(500);
        manager.requestSampleRate(new SkateConfigListener() {
            @Override
            public void onSampleRate(double sampleRate) {
                answers.add("notified again");
            }

            @Override
            public void onFailure() {
                // Retrying from within the failure callback must start a fresh fetch, which now
                // succeeds. The first listener is not called again, so "notified again" never
                // appears.
                answers.add("failure");
                server.status(200);
                manager.requestSampleRate(listener());
            }
        });
        request(manager, 0, 2);
        // An extra idle gives any duplicate callback time to show up before the list is checked.
        app.idle(100);
        assertEquals(List.of("failure", "rate 0.5"), answers);
    }

    @Test
    public void notifierCallsItsListenersOnTheHandlerThread() throws Exception {
        ListenerNotifier notifier = ListenerNotifierFactory.create(() -> new Handler(Looper.getMainLooper())).get();
        UpdateListener listener = () -> answers.add("on main " + (Looper.myLooper() == Looper.getMainLooper()));
        notifier.addListener(listener);
        notifier.notifyListeners();
        // Notification only posts to the main looper, so nothing runs until the harness idles it.
        assertEquals(List.of(), answers);
        app.idle(0);
        assertEquals(List.of("on main true"), answers);
        // Keeps the listener reachable until after it has run, so the result does not depend on
        // how the notifier holds its listeners.
        Reference.reachabilityFence(listener);
    }
}
