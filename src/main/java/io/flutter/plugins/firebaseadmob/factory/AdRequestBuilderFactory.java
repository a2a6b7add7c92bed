package io.flutter.plugins.firebaseadmob.factory;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

import java.util.List;
import java.util.Map;

/**
 * Turns the Dart side's targeting info into an AdRequest.Builder: "keywords" (a list of strings)
 * and "contentUrl" (a string). A value of another type is logged and left out.
 */
public class AdRequestBuilderFactory {
    private static final String TAG = "AdRequestBuilderFactory";

    /**
     * A raw map as it arrives from the channel, so every value is type-checked before use.
     */
    private final Map targetingInfo;

    public AdRequestBuilderFactory(Map targetingInfo) {
        this.targetingInfo = targetingInfo;
    }

    public AdRequest.Builder createAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // Null targeting info gives a plain request.
        if (targetingInfo == null) return builder;

        Object keywords = targetingInfo.get("keywords");
        if (keywords instanceof List) {
            // Each element is checked on its own: a bad one is logged and skipped, and the rest
            // are still added.
            for (Object keyword : (List) keywords) {
                if (keyword instanceof String) builder.addKeyword((String) keyword);
                else Log.w(TAG, "keywords: not a String: " + keyword);
            }
        } else if (keywords != null) {
            Log.w(TAG, "keywords: not a List: " + keywords);
        }

        Object contentUrl = targetingInfo.get("contentUrl");
        if (contentUrl instanceof String) builder.setContentUrl((String) contentUrl);
        else if (contentUrl != null) Log.w(TAG, "contentUrl: not a String: " + contentUrl);
        return builder;
    }
}
