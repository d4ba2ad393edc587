package com.miritix.camera.android.edit.beauty.listener;

/**
 * Told by the face-effects pass whether a face is being tracked. Called on the GL thread.
 */
public interface BeautyLevelListener {

    void onTrackingStatus(boolean tracked);
}
