package com.dorberel.kit.sdk.creative.exceptions;

/**
 * Thrown when a video plays longer than Snapchat accepts.
 */
public class SnapVideoLengthException extends Exception {
    /**
     * Checked, so callers of the media factory must handle a video that is too long.
     */
    public SnapVideoLengthException(String message) {
        super(message);
    }
}
