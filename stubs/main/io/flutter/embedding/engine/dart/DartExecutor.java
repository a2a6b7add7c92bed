// Stand-in for Flutter's DartExecutor: the in-process messenger. The Dart side (the launcher or a
// test) sends calls with dispatch and receives the platform's calls through its DartHandler.
package io.flutter.embedding.engine.dart;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** Receives what the platform sends to the Dart side. */
    public interface DartHandler {
        void onMessage(String channel, MethodCall call, MethodChannel.Result callback);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartHandler dartHandler;

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        DartHandler handler = dartHandler;
        if (handler != null) {
            handler.onMessage(channel, call, callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }

    public void setDartHandler(DartHandler handler) {
        dartHandler = handler;
    }

    /**
     * Delivers a call from the Dart side to the channel's handler. A channel without a handler
     * answers not implemented, and a handler's exception is answered as an error, as Flutter does.
     */
    public void dispatch(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            // Runs on the caller's thread; Flutter calls handlers on the platform thread.
            handler.onMethodCall(call, result);
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel, "Failed to handle method call", e);
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            result.error("error", e.getMessage(), trace.toString());
        }
    }
}
