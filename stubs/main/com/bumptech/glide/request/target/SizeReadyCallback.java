// Stand-in for Glide's com.bumptech.glide.request.target.SizeReadyCallback (not served).
package com.bumptech.glide.request.target;

public interface SizeReadyCallback {
    void onSizeReady(int width, int height);
}
