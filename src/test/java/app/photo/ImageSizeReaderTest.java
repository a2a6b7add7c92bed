/*
 * Writes solid bitmaps of a chosen size into the app cache directory as PNG or JPEG, reads them
 * back through ImageSizeReader and compares the result as "WxH". A path with no file behind it
 * reads as 0x0. The second half checks that PhotoLog drops messages while its static enabled flag
 * is off. Once the flag is on, it logs every argument under the tag PhotoManagerPlugin, including
 * null and non-string values.
 */
package app.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import app.core.entity.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeReaderTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    private String size(String name, int w, int h, Bitmap.CompressFormat format) throws IOException {
        File file = new File(dir, name);
        // A width of zero or less writes nothing, so the path names a missing file and the format
        // may be null.
        if (w > 0) {
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
            }
        }
        ImageSize size = ImageSizeReader.readImageSize(file.getPath());
        return size.getWidth() + "x" + size.getHeight();
    }

    @Test
    public void readsSizesAndLogsWhenEnabled() throws IOException {
        assertEquals("30x20", size("a.png", 30, 20, Bitmap.CompressFormat.PNG));
        assertEquals("64x48", size("b.jpg", 64, 48, Bitmap.CompressFormat.JPEG));
        assertEquals("0x0", size("missing.png", 0, 0, null));

        PhotoLog.log("dropped");
        assertTrue(ShadowLog.getLogsForTag("PhotoManagerPlugin").isEmpty());
        // The flag is static and shared by every test in the run, so the finally block puts it
        // back to false even if a log call throws.
        PhotoLog.enabled = true;
        try {
            PhotoLog.log(null);
            PhotoLog.log(12);
        } finally {
            PhotoLog.enabled = false;
        }
        // Each argument is logged by its string form: null appears as "null" and the integer 12 as
        // "12".
        assertEquals("[null, 12]", ShadowLog.getLogsForTag("PhotoManagerPlugin").stream().map(l -> l.msg).toList().toString());
    }
}
