package com.dorberel.kit.sdk;

import android.content.Context;

/**
 * Entry points of the creative part: the API that sends media to Snapchat, and the media factory
 * that checks files against Snapchat's limits.
 */
public final class a {
    public static com.dorberel.kit.sdk.i.d.a b(Context context) {
        return new com.dorberel.kit.sdk.i.d.a(context);
    }

    public static com.dorberel.kit.sdk.i.f.b_2 c(Context context) {
        return new com.dorberel.kit.sdk.i.f.b_2();
    }
}
