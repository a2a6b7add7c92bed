package com.dorberel.kit.sdk.creative.exceptions;

/**
 * Thrown when a media file is larger than Snapchat accepts.
 */
public class SnapMediaSizeException extends Exception {
    /**
     * Checked, so callers of the media factory must handle an oversize file.
     */
    public SnapMediaSizeException(String message) {
        super(message);
    }
}
