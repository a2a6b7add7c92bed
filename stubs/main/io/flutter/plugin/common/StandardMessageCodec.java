// Stand-in for Flutter's StandardMessageCodec: values pass as the standard codec decodes them.
package io.flutter.plugin.common;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
