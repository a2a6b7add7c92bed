/*
 * Static path helpers over java.io.File for media files: splitting a name into base and extension,
 * checking that paths exist, creating directories, and copying one file to another. allExist is
 * the shared existence check that describe, ensureDirs and copyFile build on, and copyFile also
 * uses getParentPath and ensureDirs to prepare the destination folder.
 */
package app.media.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;

class FileUtils {
    /**
     * Snapshot built by describe: parent directory, length in bytes, the name without its
     * extension, and the extension without its dot.
     */
    public static final class FileMeta {
        final String dir;
        final long size;
        final String originName;
        final String extension;

        FileMeta(String dir, long size, String originName, String extension) {
            this.dir = dir;
            this.size = size;
            this.originName = originName;
            this.extension = extension;
        }

        @Override
        public String toString() {
            return "FileMeta{" +
                    "dir='" + dir + '\'' +
                    ", size=" + size +
                    ", originName='" + originName + '\'' +
                    ", extension='" + extension + '\'' +
                    '}';
        }
    }

    /**
     * Strips the directory and the last extension: "/sdcard/a.tar.gz" gives "a.tar", a name with
     * no dot comes back whole, ".nomedia" gives an empty string, and null gives "".
     */
    public static String getBaseName(String fileName) {
        if (null == fileName) {
            return "";
        }
        String file_name = new File(fileName).getName();
        if (null != file_name && file_name.length() > 0) {
            int dot = file_name.lastIndexOf('.');
            if (dot > -1 && dot < (file_name.length())) {
                return file_name.substring(0, dot);
            }
        }
        return file_name;
    }

    public static String getParentPath(String path) {
        return path == null ? null : new File(path).getParent();
    }

    /**
     * A null or empty argument list counts as all present; the first null, empty or missing path
     * makes the result false at once.
     */
    public static boolean allExist(String... paths) {
        if (paths != null) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) {
                    return false;
                }
                if (!new File(path).exists()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static FileMeta describe(String path) {
        if (allExist(path)) {
            File file = new File(path);
            // Splits at the last dot, so "clip.final.mp4" gives name "clip.final" and extension "mp4";
            // a leading-dot name like ".nomedia" gives name "" and extension "nomedia".
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            return new FileMeta(file.getParent(), file.length(), dot < 0 ? name : name.substring(0, dot), dot < 0 ? "" : name.substring(dot + 1));
        }
        // A missing or empty path yields null rather than a FileMeta, so callers must check before
        // reading fields.
        return null;
    }

    /**
     * Creates each missing directory along with its parents; any path that already exists, file or
     * directory, is accepted as is, while an empty path or a failed mkdirs stops the loop with
     * false.
     */
    public static boolean ensureDirs(String... dirs) {
        for (String s : dirs) {
            if (!allExist(s)) {
                if (TextUtils.isEmpty(s) || !(new File(s).mkdirs())) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean copyFile(String fromPath, String toPath) {
        if (fromPath.equals(toPath)) {
            Log.e("FileKits", "文件相同: " + fromPath);
            return false;
        }
        if (!allExist(fromPath)) {
            Log.e("FileKits", "原文件不存在: " + fromPath);
            return false;
        }
        // Removes any old destination first so no stale bytes survive, then makes sure the
        // destination's parent folder exists.
        new File(toPath).delete();
        if (!ensureDirs(getParentPath(new File(toPath).getAbsolutePath()))) {
            return false;
        }

        RandomAccessFile oldf = null;
        RandomAccessFile newf = null;
        try {
            oldf = new RandomAccessFile(fromPath, "r");
            newf = new RandomAccessFile(toPath, "rw");

            // Pre-sizes the destination to the source length and later trims it to the count
            // actually copied, so the result holds exactly the bytes read even if the source
            // changed meanwhile.
            newf.setLength(oldf.length());
            long total = 0;
            oldf.seek(0);
            newf.seek(0);
            int byte_read = 0;
            byte[] buffer = new byte[4096];

            while (-1 != (byte_read = oldf.read(buffer))) {
                newf.write(buffer, 0, byte_read);
                total += byte_read;
            }
            newf.setLength(total);

            return true;
        } catch (Exception e) {
            // Any failure while opening or copying returns false; the finally block closes
            // whichever files were opened either way.
            return false;
        } finally {
            try {
                if (oldf != null) {
                    oldf.close();
                }
                if (newf != null) {
                    newf.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
