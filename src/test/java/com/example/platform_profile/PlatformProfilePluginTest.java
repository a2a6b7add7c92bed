/*
 * Checks that the platform_profile channel reports appEnterForeground each time the app returns
 * from the background. It must not report it at launch or when the app goes to the background.
 */
package com.example.platform_profile;

import static org.junit.Assert.assertEquals;

import app.dupa.festival.AppHarness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformProfilePluginTest {
    private static List<String> events(AppHarness app) {
        List<String> out = new ArrayList<>();
        for (AppHarness.Event e : app.takeEvents()) {
            // Keeps only this channel's method names.
            if (e.channel.equals("platform_profile")) out.add(e.method);
        }
        return out;
    }

    @Test
    public void foregroundEventOnEachReturnNotAtLaunch() {
        AppHarness app = AppHarness.start();
        assertEquals(List.of(), events(app));
        // Two rounds show the event repeats on each return rather than firing once.
        for (int i = 0; i < 2; i++) {
            app.background();
            assertEquals(List.of(), events(app));
            app.foreground();
            assertEquals(List.of("appEnterForeground"), events(app));
        }
    }
}
