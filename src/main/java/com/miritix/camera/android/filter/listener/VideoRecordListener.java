package com.miritix.camera.android.filter.listener;

/**
 * The camera preview's recording and touch events, for the camera page.
 */
public interface VideoRecordListener {

    /**
     * Time recorded in the current clip, in ms. Called on the GL or encoder thread.
     */
    void onRecordTimeChanged(long millis);

    /**
     * The clip is written to path and lasted millis ms. Called on an encoder thread.
     */
    void onRecordFinished(String path, long millis);

    /**
     * A tap on the preview; true when the page used it (closed a panel, took a photo).
     */
    boolean onPreviewTouch();

    void onRemoveArtFilter();

    void onResumeArtFilter();

    /**
     * true: the sticker and the colour filter were dropped; false: the art filter selection was.
     */
    void onResetEffects(boolean removeStickerAndFilter);
}
