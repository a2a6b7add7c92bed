package com.dorberel.kit.sdk.i.g;

import android.content.Context;
import android.net.Uri;

import app.flutter.result.ShareFileUris;

/**
 * Video content.
 */
public class d_2 extends a {
    private final com.dorberel.kit.sdk.i.f.f_2 video;

    public d_2(com.dorberel.kit.sdk.i.f.f_2 video) {
        this.video = video;
    }

    @Override
    public String getMimeType() {
        return "video/*";
    }

    @Override
    public Uri getUri(Context context) {
        return ShareFileUris.videoUri(context, video.getFile().getPath());
    }
}
