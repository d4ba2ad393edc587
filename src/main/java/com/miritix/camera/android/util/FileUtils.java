package com.miritix.camera.android.util;

import java.io.File;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. Returns true when nothing is left.
     */
    public static boolean deleteDir(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
