/*
 * Checks that a SizedTarget reports the width and height it was built with through Glide's getSize
 * callback, and that bad sizes are refused.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizedTargetTest {
    /**
     * Reads the array as soon as getSize returns, so a callback that came later would leave zeros
     * and fail the test.
     */
    private static int[] sizeOf(int width, int height) {
        int[] got = new int[2];
        new SizedTarget<Drawable>(width, height) {
            @Override public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            }

            @Override public void onLoadCleared(Drawable placeholder) {
            }
        }.getSize((w, h) -> {
            got[0] = w;
            got[1] = h;
        });
        return got;
    }

    @Test
    public void givesItsSizeAtOnceAndRefusesBadSizes() {
        assertArrayEquals(new int[] {120, 80}, sizeOf(120, 80));
        int original = Target.SIZE_ORIGINAL;
        assertArrayEquals(new int[] {original, 40}, sizeOf(original, 40));
        // Zero and negative sizes throw; the last pair shows that Target.SIZE_ORIGINAL on one side
        // does not excuse a zero on the other.
        for (int[] bad : new int[][] {{0, 10}, {10, -1}, {original, 0}}) {
            assertThrows(IllegalArgumentException.class, () -> sizeOf(bad[0], bad[1]));
        }
    }
}
