/*
 * Reads a media file's duration, MIME type and video dimensions through MediaMetadataRetriever,
 * with one retriever per call released in finally. Each method first checks the path with
 * FileUtils.allExist and turns any failure into a neutral value instead of throwing.
 */
package app.media.util;

import android.media.MediaMetadataRetriever;
import app.core.entity.ImageSize;

import java.io.IOException;

final class MediaMetadata {
    static long getDuration(String path) {
        if (!FileUtils.allExist(path)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The duration is in milliseconds; a missing or non-numeric value makes parsing throw,
            // and the catch returns 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
        return 0;
    }

    static String getMimeType(String path) {
        if (!FileUtils.allExist(path)) {
            return "";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // On any exception the method falls back to an empty string, the same value it gives
            // for a missing file.
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
        return "";
    }

    static ImageSize getVideoSize(String path) {
        ImageSize size = new ImageSize(0, 0);
        if (!FileUtils.allExist(path)) {
            return size;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Both dimensions are parsed before set runs, so a failure in either leaves the size
            // at 0 by 0.
            size.set(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
        return size;
    }
}
