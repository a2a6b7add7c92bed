package app.kits.util;

import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;

/**
 * Helper class for file utils
 */
public class FileUtils {
    /**
     * Filter used for totalSize calls
     */
    public interface FileFilter {
        /** Returns true to delete the file and count its size, else ignore file */
        boolean accept(File file);
    }

    /**
     * Use with caution. Deletes files/directories recursively from the given
     * path. Counts bytes
     *
     * @return bytes deleted.
     */
    public static long deleteAndMeasure(File path) {
        long bytesDeleted = 0;
        if (path == null) {
            return 0;
        }
        // Only directories are recursed into; a null listing is treated as having no children.
        if (path.isDirectory() && !TextUtils.isEmpty(path.getAbsolutePath()) && path.listFiles() != null) {
            for (File child : path.listFiles()) {
                if (child != null) {
                    bytesDeleted += deleteAndMeasure(child);
                }
            }
        }
        // For a directory, length() adds an entry size from the file system on top of the
        // children's total.
        bytesDeleted += path.length();
        // rename, then delete.
        File newPath = new File(path.getParent(), String.valueOf(System.nanoTime()));
        boolean ret = path.renameTo(newPath);
        if (ret) {
            // The count is the measured size whether or not delete() succeeds.
            newPath.delete();
        } else {
            path.delete();
        }
        return bytesDeleted;
    }

    /**
     * @param followSymbolLink   {@literal true}: 目录不整体删除，而是逐个处理其子项
     * @param filter       过滤哪些文件可以释放空间
     *                     如果提交null，则所有内容都满足
     * @param paths        路径列表
     */
    public static long totalSizeFiltered(boolean followSymbolLink, FileFilter filter, String... paths) {
        // A null array gives 0; null and empty entries add nothing.
        if (paths == null) {
            return 0;
        }
        long totalBytes = 0;
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            // not handle symbol link
            File file = new File(path);
            // Missing paths are skipped and add nothing.
            if (!allExist(file)) {
                continue;
            }
            // When followSymbolLink is false, or the path is a file, the whole path is deleted as
            // one item. Otherwise each direct child is filtered and deleted on its own.
            if (!followSymbolLink || file.isFile()) {
                if (filter == null || filter.accept(file)) {
                    totalBytes += deleteAndMeasure(file);
                }
                continue;
            }
            // Despite the name, totalSizeFiltered and totalSize delete what they measure.
            if (TextUtils.isEmpty(file.getAbsolutePath()) || file.listFiles() == null) {
                continue;
            }
            for (File child : file.listFiles()) {
                // Each child is handled with followSymbolLink false, so a subfolder the filter
                // accepts is deleted whole.
                totalBytes += totalSizeFiltered(false, filter, child.getAbsolutePath());
            }
        }
        return totalBytes;
    }

    /**
     * @see #totalSizeFiltered(boolean, FileFilter, String...)
     */
    public static long totalSize(boolean followSymbolLink, String... paths) {
        return totalSizeFiltered(followSymbolLink, null, paths);
    }

    /**
     * 从给定路径中删除最近未使用的文件直到有新的空间是可用的. Removes the least recently used
     * files until the top up threshold is reached.
     */
    public static void trimOldestFiles(String path, long spaceToFree) {
        // An empty or missing path does nothing.
        if (!allPathsExist(path)) {
            return;
        }

        File folder = new File(path);
        if (folder.isFile()) {
            // A file path is deleted outright, whatever spaceToFree is.
            deleteAndMeasure(folder);
            return;
        }

        if (TextUtils.isEmpty(folder.getAbsolutePath())) {
            return;
        }
        File[] contents = folder.listFiles();
        if (contents == null) {
            return;
        }

        // sort contents from least to most recently used
        Arrays.sort(contents, (lhs, rhs) -> Long.compare(
                lhs.lastModified(),
                rhs.lastModified()));

        // delete in order until under the top up threshold
        long totalBytes = sizeOf(folder);
        int itemsToDelete = 0;
        // The least recently modified entries are taken until the remaining total is at most
        // spaceToFree. Despite the name, spaceToFree acts as the size to keep.
        while (totalBytes > spaceToFree && itemsToDelete != contents.length) {
            // With entries of 3, 5 and 2 MB, oldest first, and spaceToFree 4 MB: 10 drops to 7,
            // then to 2, so two entries go.
            File trimmingTarget = contents[itemsToDelete];
            // Counted as sizeOf counts a child: a full subfolder by its content.
            totalBytes -= trimmingTarget.isDirectory() && trimmingTarget.listFiles() != null && trimmingTarget.listFiles().length > 0
                    ? sizeOf(trimmingTarget) : trimmingTarget.length();
            itemsToDelete += 1;
        }

        // Nothing is deleted when the folder is empty or already at most spaceToFree.
        if (itemsToDelete == 0) {
            return;
        }

        for (int i = 0; i < itemsToDelete; i++) {
            File toDelete = contents[i];
            // Entries that no longer exist are skipped.
            if (allExist(toDelete)) {
                // A subfolder goes with its content.
                deleteAndMeasure(toDelete);
            }
        }
    }

    /**
     * Calculates the size of the given {@link File}.
     *
     * @return  文件的大小 (以字节为单位). 假如路径为空或文件不存在则为{@code 0}
     */
    public static long sizeOf(File path) {
        if (path == null || !path.exists()) {
            return 0;
        }
        if (!path.isDirectory()) {
            return path.length();
        }
        long result = 0;
        if (TextUtils.isEmpty(path.getAbsolutePath()) || path.listFiles() == null) {
            return result;
        }
        for (File child : path.listFiles()) {
            // Empty or unreadable folders count only their own length().
            result += child.isDirectory() && child.listFiles() != null && child.listFiles().length > 0
                    ? sizeOf(child) : child.length();
        }
        return result;
    }

    /**
     * 计算多个文件大小
     */
    public static long sizeOfAll(String... paths) {
        // A null array gives 0; empty names are skipped, and missing paths add 0 through sizeOf.
        if (paths == null) {
            return 0;
        }
        long storageSize = 0;
        for (String folderName : paths) {
            if (TextUtils.isEmpty(folderName)) {
                continue;
            }
            storageSize += sizeOf(new File(folderName));
        }
        return storageSize;
    }

    /**
     * A null array counts as all existing, but any null element makes it false.
     */
    public static boolean allExist(File... files) {
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (file == null || !file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any empty string makes this false; a null array makes it true.
     */
    public static boolean allPathsExist(String... paths) {
        if (paths == null) {
            return true;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        }
        return true;
    }
}
