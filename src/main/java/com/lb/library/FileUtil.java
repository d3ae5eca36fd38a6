/*
 * Gives the last segment of a path after stripping any trailing slashes.
 */
package com.lb.library;

/**
 * File path helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The last segment of a path ("/a/b/" gives "b"); null stays null.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = path;
        // The length > 1 guard leaves a lone "/" as it is, so "/" yields an empty string. A path
        // with no slash comes back whole, because lastIndexOf returns -1.
        while (trimmed.length() > 1 && trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }
}
