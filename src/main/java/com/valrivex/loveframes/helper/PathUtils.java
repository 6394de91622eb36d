/*
 * True only for a non-blank path naming an existing regular file; null, blank and directory paths
 * give false.
 */
package com.valrivex.loveframes.helper;

import java.io.File;

public class PathUtils {

    /**
     * A usable path names an existing file.
     */
    public static boolean isValidPath(String path) {
        return path != null && !path.trim().isEmpty() && new File(path).isFile();
    }
}
