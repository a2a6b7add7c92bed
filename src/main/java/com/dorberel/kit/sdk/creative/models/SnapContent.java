package com.dorberel.kit.sdk.creative.models;

import android.content.Context;
import android.net.Uri;

/**
 * Media content the creative API sends: its MIME type and the content URI of its file.
 */
public abstract class SnapContent {
    public abstract String getMimeType();

    /**
     * Takes a context because building the content URI needs one.
     */
    public abstract Uri getUri(Context context);
}
