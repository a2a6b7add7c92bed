package com.dorberel.kit.sdk;

import android.content.Context;

import com.dorberel.kit.sdk.creative.api.SnapCreativeKitApi;
import com.dorberel.kit.sdk.creative.media.SnapMediaFactory;

/**
 * Entry points of the creative part: the API that sends media to Snapchat, and the media factory
 * that checks files against Snapchat's limits.
 */
public final class SnapCreative {
    /**
     * Each call builds a new API object.
     */
    public static SnapCreativeKitApi getApi(Context context) {
        return new SnapCreativeKitApi(context);
    }

    /**
     * The context is not used; each call returns a new factory.
     */
    public static SnapMediaFactory getMediaFactory(Context context) {
        return new SnapMediaFactory();
    }
}
