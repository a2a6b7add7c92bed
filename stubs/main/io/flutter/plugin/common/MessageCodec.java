// Stand-in for Flutter's MessageCodec: the in-process messenger hands values on decoded.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
