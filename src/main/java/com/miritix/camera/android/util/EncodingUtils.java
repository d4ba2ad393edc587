package com.miritix.camera.android.util;

/**
 * Decoding of the app's hidden strings is not part of this build: decode refuses, so
 * DesUtils.decrypt hands its input back unchanged.
 */
public class EncodingUtils {

    public static byte[] decode(String src) {
        throw new UnsupportedOperationException("hidden content is not decoded");
    }
}
