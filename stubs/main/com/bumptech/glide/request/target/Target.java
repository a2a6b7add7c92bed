// Stand-in for Glide's com.bumptech.glide.request.target.Target (not served): the members
// app.image.SizedTarget implements, with their obfuscated names d and e as the code calls them.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

public interface Target<R> {
    /** A size that asks for the resource's own size. */
    int SIZE_ORIGINAL = Integer.MIN_VALUE;

    void setRequest(Request request);

    Request getRequest();

    void getSize(SizeReadyCallback cb);

    void removeCallback(SizeReadyCallback cb);

    void d(Drawable drawable);

    void e(Drawable drawable);

    void onStart();

    void onStop();

    void onDestroy();
}
