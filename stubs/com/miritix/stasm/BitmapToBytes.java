/*
 * Stand-in for com.miritix.stasm.BitmapToBytes of the app's landmark library (a JNI wrapper of the
 * Stasm face-landmark detector, not published): the pixel bytes handed to the detector.
 */
package com.miritix.stasm;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BitmapToBytes {

    /** The bitmap's pixels as RGBA bytes, 4 per pixel, row by row. */
    public static byte[] convert(Bitmap bitmap) {
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(buffer);
        if (argb != bitmap) {
            argb.recycle();
        }
        return buffer.array();
    }
}
