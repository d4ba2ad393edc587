package com.miritix.camera.android.shoot.helper;

import android.content.Context;
import android.hardware.Camera;

/**
 * Checks the camera can be had (before Android 6 a refused permission only shows when opening).
 */
public class CameraHelper {

    private static final CameraHelper INSTANCE = new CameraHelper();

    public static CameraHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens and releases the camera; false when it cannot be opened.
     */
    public boolean checkCameraAvailable(Context context) {
        try {
            Camera camera = Camera.open();
            if (camera != null) {
                camera.release();
            }
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
