package com.dorberel.kit.sdk.creative.models;

import android.content.Context;
import android.net.Uri;

import app.flutter.result.ShareFileUris;

import com.dorberel.kit.sdk.creative.media.SnapPhotoFile;

/**
 * Photo content.
 */
public class SnapPhotoContent extends SnapContent {
    private final SnapPhotoFile photo;

    public SnapPhotoContent(SnapPhotoFile photo) {
        this.photo = photo;
    }

    @Override
    public String getMimeType() {
        return "image/*";
    }

    @Override
    public Uri getUri(Context context) {
        // The URI is either the file's existing image row or a row inserted now; it is null when
        // the file no longer exists.
        return ShareFileUris.imageUri(context, photo.getFile().getPath());
    }
}
