package com.miritix.camera.android.edit.beauty.hair.listener;

/**
 * Told by HairView how many strokes undo and redo can step through.
 */
public interface StrokeChangeListener {

    void onStrokeChanged(int backSize, int forwardSize);
}
