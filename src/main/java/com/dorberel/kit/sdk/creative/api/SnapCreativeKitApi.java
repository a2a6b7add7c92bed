package com.dorberel.kit.sdk.creative.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.flutter.result.SharePlatform;

import com.dorberel.kit.sdk.creative.models.SnapContent;

/**
 * The creative API: sends media content to the Snapchat app by an ACTION_SEND intent to its
 * package, with the media's content URI as stream.
 */
public class SnapCreativeKitApi {
    private final Context context;

    public SnapCreativeKitApi(Context context) {
        this.context = context;
    }

    public void send(SnapContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(content.getMimeType());
        intent.putExtra(Intent.EXTRA_STREAM, content.getUri(context));
        // Lets the receiving app read the content URI without holding its own permission to it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(SharePlatform.SnapChat.getPackageName());
        // Outside an activity the app needs a task of its own.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The intent is bound to one package, so startActivity throws ActivityNotFoundException
        // when that app is not installed.
        context.startActivity(intent);
    }
}
