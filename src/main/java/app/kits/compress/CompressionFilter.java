package app.kits.compress;

/**
 * Returns true for a source path that should be compressed; a refused file comes back as it is.
 */
public interface CompressionFilter {
    /**
     * Gets the absolute source path, and is asked even for files under the ignore size.
     */
    boolean apply(String path);
}
