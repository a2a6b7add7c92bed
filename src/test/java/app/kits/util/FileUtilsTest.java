/*
 * Builds small trees of zero-filled files under a "tree" folder in the cache directory, each with
 * a chosen size and modification time. It then checks how FileUtils measures, deletes and trims
 * them, folder lengths and paths that do not exist included.
 */
package app.kits.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");

    /**
     * Parents are made first. The modification time is in milliseconds, so 1000 is one second
     * after the epoch.
     */
    private File file(String path, int bytes, long modified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void measuresAndDeletesTrees() throws IOException {
        File a = file("a.bin", 100, 1000);
        file("sub/b.bin", 200, 1000);
        file("sub/deep/c.bin", 300, 1000);
        new File(root, "empty").mkdirs();
        // An empty folder counts its own length; full folders count their content.
        assertEquals(600 + new File(root, "empty").length(), FileUtils.sizeOf(root));
        // Each path counts on its own: the empty and missing paths add 0, while a.bin, already
        // inside root, adds its 100 bytes again.
        assertEquals(FileUtils.sizeOf(root) + 100, FileUtils.sizeOfAll(root.getPath(), "", a.getPath(), "/no/such"));

        // Deleting also counts each folder's own length; totalSize(true) keeps the root itself.
        long folders = new File(root, "sub").length() + new File(root, "sub/deep").length() + new File(root, "empty").length();
        assertEquals(600 + folders, FileUtils.totalSize(true, root.getPath(), "/no/such"));
        assertTrue(root.exists());
        assertEquals(0, root.list().length);

        file("sub/b.bin", 200, 1000);
        // Root's own length counts here, because deleteAndMeasure removes root too.
        folders = root.length() + new File(root, "sub").length();
        assertEquals(200 + folders, FileUtils.deleteAndMeasure(root));
        assertFalse(root.exists());
    }

    @Test
    public void trimsOldestFirstDownToTheSizeGiven() throws IOException {
        File old = file("old.bin", 100, 1_000_000L);
        File mid = file("mid.bin", 100, 2_000_000L);
        File young = file("young.bin", 100, 3_000_000L);
        // 300 bytes against a limit of 150: removing old leaves 200, still over, and removing mid
        // leaves 100, so young stays.
        FileUtils.trimOldestFiles(root.getPath(), 150);
        assertFalse(old.exists() || mid.exists());
        assertTrue(young.exists());
        // The total is already 100, so nothing more goes; a total equal to the limit is enough.
        FileUtils.trimOldestFiles(root.getPath(), 100);
        assertTrue(young.exists());

        // A non-empty folder among the oldest counts its content and goes whole.
        File inner = file("folder/inner.bin", 300, 500_000L);
        // Set after the file is written, since writing into the folder changes its time; at 500000
        // it is then the oldest entry.
        inner.getParentFile().setLastModified(500_000L);
        FileUtils.trimOldestFiles(root.getPath(), 100);
        assertFalse(inner.getParentFile().exists());
        assertTrue(young.exists());

        // A file given as the path is deleted whole.
        FileUtils.trimOldestFiles(young.getPath(), 1_000_000L);
        // It goes although its 100 bytes are far under the limit.
        assertFalse(young.exists());
    }
}
