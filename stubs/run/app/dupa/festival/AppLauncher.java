// The launcher: plays the Dart side. Run it with `mvn -q test -Dtest=AppLauncher -Dcalls=FILE`;
// FILE holds one JSON object a line (see README), and it prints what came back for each.
package app.dupa.festival;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private static final Gson GSON =
            new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final List<AutoCloseable> servers = new ArrayList<>();

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls");
        if (file == null) {
            throw new IllegalArgumentException("give the calls file with -Dcalls=FILE");
        }
        AppHarness app = AppHarness.start();
        System.out.println("started " + app.activity.getClass().getName());
        try {
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> " + line.trim());
                run(app, (Map<String, Object>) codec(GSON.fromJson(line, Object.class)));
                for (AppHarness.Event event : app.takeEvents()) {
                    System.out.println("  " + event);
                }
                for (Intent intent : app.takeIntents()) {
                    System.out.println("  " + describe(intent));
                }
            }
        } finally {
            for (AutoCloseable server : servers) {
                server.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void run(AppHarness app, Map<String, Object> line) throws Exception {
        if (line.containsKey("channel")) {
            System.out.println("  " + app.call((String) line.get("channel"), (String) line.get("method"), line.get("args")));
        } else if (line.containsKey("install")) {
            app.install((String) line.get("install"));
            System.out.println("  installed " + line.get("install"));
        } else if (line.containsKey("prefs")) {
            app.prefs((Map<String, Object>) line.get("prefs"));
            System.out.println("  prefs written");
        } else if (line.containsKey("serve")) {
            int port = line.get("port") == null ? 0 : ((Number) line.get("port")).intValue();
            if ("oss".equals(line.get("serve"))) {
                OssServer server = OssServer.start(port, (List<String>) line.get("buckets"));
                servers.add(server::stop);
                System.out.println("  oss server on 127.0.0.1:" + server.port());
            } else {
                KitServer server = KitServer.start(port, line.get("sampleRate") == null ? null
                        : ((Number) line.get("sampleRate")).doubleValue());
                if (line.get("status") != null) {
                    server.status(((Number) line.get("status")).intValue());
                }
                servers.add(server::stop);
                System.out.println("  kit server on 127.0.0.1:" + server.port());
            }
        } else if (line.containsKey("view")) {
            app.view((String) line.get("view"), ((Number) line.get("id")).intValue(),
                    (Map<String, Object>) line.get("args"));
            System.out.println("  view created");
        } else if ("background".equals(line.get("app"))) {
            app.background();
            System.out.println("  in background");
        } else if ("foreground".equals(line.get("app"))) {
            app.foreground();
            System.out.println("  in foreground");
        } else if ("restart".equals(line.get("app"))) {
            app.restart();
            System.out.println("  restarted");
        } else {
            System.out.println("  unknown line");
        }
    }

    /** JSON values as Flutter's standard codec delivers them. */
    private static Object codec(Object value) {
        // Integers that fit 32 bits become Integer, as Flutter's standard codec delivers Dart ints
        // (5 gives Integer 5, 3000000000 stays Long); lists always come back as ArrayList, never
        // as typed arrays.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put((String) k, codec(v)));
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            ((List<?>) value).forEach(v -> list.add(codec(v)));
            return list;
        }
        return value;
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("intent action=").append(intent.getAction())
                .append(" type=").append(intent.getType())
                .append(" package=").append(intent.getPackage())
                .append(" data=").append(intent.getData());
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().getClassName());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" ").append(key).append("=")
                        .append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                                : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }
}
