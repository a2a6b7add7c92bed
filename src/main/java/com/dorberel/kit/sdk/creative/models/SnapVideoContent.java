package com.dorberel.kit.sdk.creative.models;

import android.content.Context;
import android.net.Uri;

import app.flutter.result.ShareFileUris;

import com.dorberel.kit.sdk.creative.media.SnapVideoFile;

/**
 * Video content.
 */
public class SnapVideoContent extends SnapContent {
    private final SnapVideoFile video;

    public SnapVideoContent(SnapVideoFile video) {
        this.video = video;
    }

    @Override
    public String getMimeType() {
        return "video/*";
    }

    @Override
    public Uri getUri(Context context) {
        // The URI is either the file's existing video row or a row inserted now; it is null when
        // the file no longer exists.
        return ShareFileUris.videoUri(context, video.getFile().getPath());
    }
}
