/*
 * Stand-in for org.opencv.android.OpenCVLoader of the OpenCV Android SDK (an AAR with Android natives,
 * which cannot run on this host): loads the natives of the served OpenCV (org.openpnp:opencv), whose
 * org.opencv.core/imgproc/photo classes are the same API.
 */
package org.opencv.android;

public class OpenCVLoader {

    private static boolean loaded;

    /** Loads the OpenCV natives once; false when they cannot be loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return loaded;
    }
}
