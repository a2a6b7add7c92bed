package com.dorberel.kit.sdk.i.f;

import java.io.File;

/**
 * A photo file that the media factory accepted.
 */
public class d_2 {
    private final File file;

    d_2(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
