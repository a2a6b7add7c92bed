package app.kits.compress;

import java.io.File;

/**
 * Told of one compression: onStart first, then onSuccess or onError.
 */
public interface CompressListener {
    void onStart();
    void onSuccess(File file);
    /**
     * Gets any exception of the run, including a missing or undecodable source.
     */
    void onError(Throwable th);
}
