package com.dorberel.kit.sdk.i.g;

import android.content.Context;
import android.net.Uri;

/**
 * Media content the creative API sends: its MIME type and the content URI of its file.
 */
public abstract class a {
    public abstract String getMimeType();

    public abstract Uri getUri(Context context);
}
