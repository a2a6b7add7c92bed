package com.dorberel.kit.sdk.creative.media;

import java.io.File;

/**
 * A video file that the media factory accepted.
 */
public class SnapVideoFile {
    private final File file;

    /**
     * Package-private: only the media factory creates one, after its checks.
     */
    SnapVideoFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
