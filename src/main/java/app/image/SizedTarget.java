/*
 * A Glide Target whose size is fixed at construction and validated there. Its getSize answers at
 * once with the stored width and height, so Glide never waits on a layout pass to learn the size.
 * The Request it is given is kept only so Glide can read it back. Lifecycle and load-status hooks
 * are empty but overridable, and the Target methods not implemented here, such as delivering the
 * loaded resource, are left to subclasses.
 */
package app.image;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public abstract class SizedTarget<T> implements Target<T> {
    private Request request;
    private final int width, height;

    /**
     * Package-private, so only subclasses in app.image can call it.
     */
    SizedTarget(int width, int height) {
        // Rejects sizes that Util.isValidDimensions does not accept, so a bad size fails here rather
        // than when the request asks for its size.
        if (!Util.isValidDimensions(width, height)) {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                    + " width: " + width + " and height: " + height);
        }
        this.width = width;
        this.height = height;
    }

    @Override public final void setRequest(Request request) {
        this.request = request;
    }

    @Override public final Request getRequest() {
        return request;
    }

    @Override public final void getSize(SizeReadyCallback cb) {
        // Answers synchronously, so no callback is ever kept and removeCallback has nothing to
        // undo.
        cb.onSizeReady(width, height);
    }

    @Override public final void removeCallback(SizeReadyCallback cb) {
    }

    @Override public void onLoadStarted(Drawable drawable) {
    }

    @Override public void onLoadFailed(Drawable drawable) {
    }

    @Override public void onDestroy() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }
}
