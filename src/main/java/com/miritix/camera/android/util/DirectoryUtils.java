/*
 * Makes sure a directory exists at a path, in three ways: createDirectory returns the File or
 * null, createDirectoryWithNoMedia also adds an empty .nomedia file inside, and ensureDirectory
 * reports success as a boolean. The first two delete a plain file that sits at the path so a
 * directory can take its place. All three catch any Throwable, log it and report failure.
 */
package com.miritix.camera.android.util;

import java.io.File;
import java.io.IOException;

import com.miritix.camera.android.log.LogUtils;

public class DirectoryUtils {


    public static File createDirectory(String path) {
        try {
            File file = new File(path);
            if (file.isFile() && !file.delete()) {
                return null;
            }

            // exists() covers a directory made earlier; mkdirs() also creates missing parents and
            // returns false on failure, which gives null.
            if (file.exists() || file.mkdirs()) {
                return file;
            }

        } catch (Throwable e) {
            LogUtils.error("DirectoryUtil", "", e);
        }

        return null;
    }


    public static File createDirectoryWithNoMedia(String path) {
        try {
            File file = new File(path);
            if (file.isFile()) {
                if (!file.delete()) {
                    return null;
                }
            }

            if (!file.exists() && !file.mkdirs()) {
                return null;
            }

            // The .nomedia file tells Android's media scanner to skip this folder; a failure to
            // create it is only logged and the directory is still returned.
            File noMediaFile = new File(path, ".nomedia");

            try {
                if (!noMediaFile.exists()) {
                    noMediaFile.createNewFile();
                }
            } catch (IOException e) {
                LogUtils.error("DirectoryUtil", "", e);
            }

            return file;
        } catch (Throwable e) {
            LogUtils.error("DirectoryUtil", "", e);
            return null;
        }
    }

    public static boolean ensureDirectory(String path) {
        try {
            File file = new File(path);
            // Returns true when anything exists at the path, a regular file included, since this
            // variant deletes nothing.
            if(file.exists()){
                return true;
            } else {
                return file.mkdirs();
            }
        } catch (Throwable e) {
            LogUtils.error("DirectoryUtil", "", e);
            return false;
        }
    }
}
