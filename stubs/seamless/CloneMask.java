/*
 * Stand-in for the app's native library seamlessClone_mask (JNI, not published; FaceSwapFilter's
 * countMaskMat): the mask of the face drawn into the crop, done with the served OpenCV.
 */
package seamless;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class CloneMask {

    /** Fills the 8-bit mask with 255 where the RGBA crop has a drawn pixel (alpha above 0), else 0. */
    public static void countMaskMat(Mat mask, Mat src) {
        Core.extractChannel(src, mask, 3);
        Imgproc.threshold(mask, mask, 0, 255, Imgproc.THRESH_BINARY);
    }
}
