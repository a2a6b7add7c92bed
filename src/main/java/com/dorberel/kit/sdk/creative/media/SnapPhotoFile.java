package com.dorberel.kit.sdk.creative.media;

import java.io.File;

/**
 * A photo file that the media factory accepted.
 */
public class SnapPhotoFile {
    private final File file;

    /**
     * Package-private: only the media factory creates one, after its checks.
     */
    SnapPhotoFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
