package com.dorberel.kit.sdk.creative.media;

import android.media.MediaMetadataRetriever;

import com.dorberel.kit.sdk.creative.exceptions.SnapMediaSizeException;
import com.dorberel.kit.sdk.creative.exceptions.SnapVideoLengthException;

import java.io.File;

/**
 * The media factory: wraps a photo or video file once it is within Snapchat's limits (100 MB for
 * any media, 60 seconds for a video). A missing file is refused.
 */
public class SnapMediaFactory {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes. A file of exactly this size passes, because the check
     * is strictly greater.
     */
    static final long MAX_MEDIA_BYTES = 100L * 1024 * 1024;
    /**
     * 60 s. A video of exactly 60,000 ms passes.
     */
    static final long MAX_VIDEO_MILLIS = 60_000L;

    public SnapPhotoFile getSnapPhotoFromFile(File file) throws SnapMediaSizeException {
        checkSize(file);
        return new SnapPhotoFile(file);
    }

    public SnapVideoFile getSnapVideoFromFile(File file) throws SnapMediaSizeException, SnapVideoLengthException {
        // Size comes first, so an oversize video is refused without opening it for its duration.
        checkSize(file);
        // An unreadable duration counts as 0, so such a video passes the length check.
        long millis = durationMillis(file);
        if (millis > MAX_VIDEO_MILLIS) {
            throw new SnapVideoLengthException("Video is " + millis + " ms long, over " + MAX_VIDEO_MILLIS + " ms");
        }
        return new SnapVideoFile(file);
    }

    private static void checkSize(File file) throws SnapMediaSizeException {
        // A missing path or a directory throws the unchecked IllegalArgumentException, not
        // SnapMediaSizeException.
        if (!file.isFile()) {
            throw new IllegalArgumentException("No media file at \"" + file.getPath() + "\"");
        }
        if (file.length() > MAX_MEDIA_BYTES) {
            throw new SnapMediaSizeException("Media is " + file.length() + " bytes, over " + MAX_MEDIA_BYTES + " bytes");
        }
    }

    /**
     * The video's playback duration as the platform's retriever reads it; 0 when it cannot tell.
     */
    private static long durationMillis(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes parseLong throw NumberFormatException, a RuntimeException,
            // which gives 0 below.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Runs even when reading fails. An error from release is swallowed so it cannot
                // replace the returned duration.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
