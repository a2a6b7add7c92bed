package app.kits.compress;

/**
 * Gives the file name of the output for a source path.
 */
public interface RenameListener {
    /**
     * Gets the absolute source path; null or empty falls back to a timestamp name.
     */
    String rename(String filePath);
}
