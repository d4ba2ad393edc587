/*
 * Classifies media either by a PhotoSourceBean type code or by a path's extension.
 */
package com.miritix.camera.android.image.source;

import java.util.Locale;

/**
 * Tells videos and gifs from photos, by a PhotoSourceBean type or by a file name.
 */
public class MediaTypeUtil {

    public static boolean isVideo(int type) {
        return PhotoSourceBean.PhotoSourceType.isVideoType(type);
    }

    public static boolean isVideoPath(String path) {
        // Only the listed extensions count: clip.MOV matches, clip.avi does not.
        return endsWith(path, ".mp4", ".3gp", ".mkv", ".webm", ".mov");
    }

    public static boolean isGif(String path) {
        return endsWith(path, ".gif");
    }

    private static boolean endsWith(String path, String... exts) {
        // A null path is neither a video nor a gif.
        if (path == null) {
            return false;
        }
        // Locale.US keeps the lowercasing free of locale rules such as the Turkish dotless i.
        String lower = path.toLowerCase(Locale.US);
        for (String ext : exts) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }
}
