package com.dorberel.kit.sdk.i.g;

import android.content.Context;
import android.net.Uri;

import app.flutter.result.ShareFileUris;

/**
 * Photo content.
 */
public class c_2 extends a {
    private final com.dorberel.kit.sdk.i.f.d_2 photo;

    public c_2(com.dorberel.kit.sdk.i.f.d_2 photo) {
        this.photo = photo;
    }

    @Override
    public String getMimeType() {
        return "image/*";
    }

    @Override
    public Uri getUri(Context context) {
        return ShareFileUris.imageUri(context, photo.getFile().getPath());
    }
}
