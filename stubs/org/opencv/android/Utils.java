/*
 * Stand-in for org.opencv.android.Utils of the OpenCV Android SDK (an AAR with Android natives, which
 * cannot run on this host): copies the pixels between a Bitmap and a Mat of the served OpenCV
 * (org.openpnp:opencv).
 */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {

    /** Fills mat with the bitmap's pixels as an 8-bit RGBA Mat (CV_8UC4) of the bitmap's size. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        OpenCVLoader.initDebug();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // An ARGB int's bytes low first are B, G, R, A.
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        buffer.asIntBuffer().put(pixels);
        mat.create(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, buffer.array());
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_BGRA2RGBA);
    }

    /**
     * Writes an 8-bit grey, RGB or RGBA Mat into an ARGB_8888 bitmap of the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat.rows() != bitmap.getHeight() || mat.cols() != bitmap.getWidth()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat bgra = new Mat();
        if (mat.type() == CvType.CV_8UC1) {
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_GRAY2BGRA);
        } else if (mat.type() == CvType.CV_8UC3) {
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_RGB2BGRA);
        } else if (mat.type() == CvType.CV_8UC4) {
            Imgproc.cvtColor(mat, bgra, Imgproc.COLOR_RGBA2BGRA);
        } else {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        int[] pixels = new int[(int) bgra.total()];
        byte[] bytes = new byte[pixels.length * 4];
        bgra.get(0, 0, bytes);
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(pixels);
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        bgra.release();
    }
}
