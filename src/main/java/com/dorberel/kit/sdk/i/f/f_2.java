package com.dorberel.kit.sdk.i.f;

import java.io.File;

/**
 * A video file that the media factory accepted.
 */
public class f_2 {
    private final File file;

    f_2(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
