// Stand-in for Glide's obfuscated utility class com.bumptech.glide.q.k (not served): only the
// size check that app.image.SizedTarget calls.
package com.bumptech.glide.q;

import com.bumptech.glide.request.target.Target;

public final class k {
    private k() {
    }

    /** True when each size is positive or Target.SIZE_ORIGINAL. */
    public static boolean r(int width, int height) {
        return valid(width) && valid(height);
    }

    private static boolean valid(int size) {
        return size > 0 || size == Target.SIZE_ORIGINAL;
    }
}
