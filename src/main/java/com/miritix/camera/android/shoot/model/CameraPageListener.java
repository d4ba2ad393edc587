package com.miritix.camera.android.shoot.model;

import android.graphics.Bitmap;

/**
 * The camera page as the preview and its animations see it while a photo is taken or a panel
 * opens.
 */
public interface CameraPageListener {

    /**
     * True while an earlier photo is still being saved; no new one is taken then.
     */
    boolean isPictureBusy();

    /**
     * A capture (or a panel) has started; the page opens no other panel until it is closed.
     */
    void onTakePictureStart();

    /**
     * The photo, with the preview's filters applied. Called off the UI thread.
     */
    void savePhoto(Bitmap bitmap);
}
