// The start of the app for the launcher and the tests: runs MainActivity under Robolectric and
// plays the Dart side of every channel through the in-process messenger of the Flutter stand-in.
package app.dupa.festival;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

public class AppHarness {
    /** A call the platform sent to the Dart side. */
    public static class Event {
        public final String channel;
        public final String method;
        public final Object args;

        Event(String channel, String method, Object args) {
            this.channel = channel;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return "event " + channel + " " + method + " " + args;
        }
    }

    /** What came back for a call: success, error, notImplemented, or none. */
    public static class Reply implements MethodChannel.Result {
        public volatile String kind = "none";
        public Object value;
        public String code;
        public String message;
        public Object details;

        @Override
        public void success(Object result) {
            value = result;
            kind = "success";
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            code = errorCode;
            message = errorMessage;
            details = errorDetails;
            kind = "error";
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            switch (kind) {
                case "success":
                    return "success " + value;
                case "error":
                    return "error code=" + code + " message=" + message + " details=" + details;
                case "notImplemented":
                    return "not implemented";
                default:
                    return "no reply";
            }
        }
    }

    public final Application context = RuntimeEnvironment.getApplication();
    public MainActivity activity;
    private ActivityController<MainActivity> controller;
    private final List<Event> events = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> ownActivities = new ArrayList<>();

    public static AppHarness start() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        AppHarness app = new AppHarness();
        app.launch();
        return app;
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // The Dart side here only records each call and never answers its callback, whereas a Dart
        // handler in Flutter answers with a value, an error or not implemented.
        dart.setDartHandler((channel, call, callback) -> {
            synchronized (events) {
                events.add(new Event(channel, call.method, call.arguments));
            }
        });
        controller.start().postCreate(null).resume().visible();
        idle(0);
    }

    public static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** Sends a call as the Dart side does and waits up to 5 s for the reply. */
    public Reply call(String channel, String method, Object args) {
        Reply reply = new Reply();
        activity.getFlutterEngine().getDartExecutor().dispatch(channel, new MethodCall(method, args), reply);
        // Unlike a Dart invokeMethod, which waits for its reply without a limit, this gives up
        // after 5 s and returns the Reply with kind still none.
        waitFor(() -> !"none".equals(reply.kind), 5000);
        return reply;
    }

    /** Runs what is posted to the main thread, for up to ms of waiting on background work. */
    public void idle(long ms) {
        waitFor(() -> false, ms);
    }

    private void waitFor(BooleanSupplier done, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            // Each round advances the main looper's clock by 10 ms but sleeps only 5 ms of real
            // time, so delayed posts come due faster than on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            collectStartedActivities();
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                collectStartedActivities();
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Records started activities; an activity of the app's own is launched so its code runs. */
    @SuppressWarnings("unchecked")
    private void collectStartedActivities() {
        Intent intent;
        // Unlike Android, where the system starts every launched activity, only activities of the
        // app's own package are built and set up here; other intents are only recorded.
        while ((intent = shadowOf(context).getNextStartedActivity()) != null) {
            intents.add(intent);
            if (intent.getComponent() != null && context.getPackageName().equals(intent.getComponent().getPackageName())) {
                try {
                    Class<? extends Activity> type =
                            (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    ownActivities.add(Robolectric.buildActivity(type, intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (ActivityController<? extends Activity> own : new ArrayList<>(ownActivities)) {
            if (own.get().isFinishing()) {
                ownActivities.remove(own);
                own.pause().stop().destroy();
            }
        }
    }

    public List<Event> takeEvents() {
        synchronized (events) {
            List<Event> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }
    }

    public List<Intent> takeIntents() {
        collectStartedActivities();
        List<Intent> taken = new ArrayList<>(intents);
        intents.clear();
        return taken;
    }

    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    public void prefs(Map<String, Object> entries) {
        SharedPreferences.Editor editor =
                context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                editor.putLong(entry.getKey(), ((Number) value).longValue());
            } else if (value instanceof Double) {
                editor.putFloat(entry.getKey(), ((Double) value).floatValue());
            } else {
                editor.putString(entry.getKey(), String.valueOf(value));
            }
        }
        editor.commit();
    }

    public void background() {
        controller.pause().stop();
        idle(0);
    }

    public void foreground() {
        controller.restart().resume();
        idle(0);
    }

    /** Destroys MainActivity and starts a new one: a new engine, the plugins attached again. */
    public void restart() {
        controller.pause().stop().destroy();
        launch();
    }

    /** Creates a platform view through its registered factory and lays it out in the activity. */
    public View view(String type, int id, Map<String, Object> args) {
        // The view goes into a new FrameLayout that becomes the activity's whole content,
        // replacing what was shown before, instead of being embedded in a Flutter view.
        PlatformView platformView = activity.getFlutterEngine().getPlatformViewRegistry()
                .getFactory(type).create(activity, id, args);
        View view = platformView.getView();
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        idle(0);
        return view;
    }
}
