package com.miritix.camera.android.filter.image;

/**
 * Callback types for asynchronous image work.
 */
public final class ImageCallbacks {

    private ImageCallbacks() {
    }

    /**
     * Receives a result. It is GPUImage's callback, so it can be passed wherever that one is
     * expected (GPUImage.applyFilterChain).
     */
    public interface ResultCallback<T> extends GPUImage.ResultCallback<T> {
    }
}
