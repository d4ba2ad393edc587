package com.miritix.camera.android.cutout.listener;

import android.graphics.Bitmap;

/**
 * Hears the cutout view: the image shown, an edit's background work starting and ending, a failure
 * (on the main thread), whether there is a subject to confirm, and the combined cutout.
 */
public interface OnImageChangeListener {
    void onLoadFinished();

    void onEditStart();

    void onEditEnd();

    void onError();

    void onStateChanged(boolean canConfirm);

    void onResult(Bitmap bitmap);
}
