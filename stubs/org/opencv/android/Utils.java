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

public class Utils {

    /** Fills mat with the bitmap's pixels as an 8-bit RGBA Mat (CV_8UC4) of the bitmap's size. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        OpenCVLoader.initDebug();
        Bitmap argb = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        ByteBuffer buffer = ByteBuffer.allocate(argb.getWidth() * argb.getHeight() * 4);
        argb.copyPixelsToBuffer(buffer);
        mat.create(argb.getHeight(), argb.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, buffer.array());
        if (argb != bitmap) {
            argb.recycle();
        }
    }

    /**
     * Writes an 8-bit grey, RGB or RGBA Mat into an ARGB_8888 bitmap of the same size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        if (mat.rows() != bitmap.getHeight() || mat.cols() != bitmap.getWidth()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgba = mat;
        if (mat.type() == CvType.CV_8UC1) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
        } else if (mat.type() == CvType.CV_8UC3) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_RGB2RGBA);
        } else if (mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("Mat type must be CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        byte[] bytes = new byte[(int) (rgba.total() * 4)];
        rgba.get(0, 0, bytes);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
        if (rgba != mat) {
            rgba.release();
        }
    }
}
