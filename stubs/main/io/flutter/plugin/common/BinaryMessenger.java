// Stand-in for Flutter's BinaryMessenger: carries method calls between the plugins and the Dart
// side in-process, as decoded values instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Registers (or with null removes) the platform handler of a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the platform to the Dart side of a channel. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
