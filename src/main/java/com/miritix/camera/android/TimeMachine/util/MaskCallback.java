package com.miritix.camera.android.TimeMachine.util;

import android.graphics.Bitmap;

/**
 * Receives the face and hair mask of a photo on the main thread.
 */
public interface MaskCallback {
    void onMaskReady(Bitmap mask);
}
