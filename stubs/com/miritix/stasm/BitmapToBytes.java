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
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4);
        for (int pixel : pixels) {
            buffer.putInt(Integer.rotateLeft(pixel, 8));
        }
        return buffer.array();
    }
}
