package com.miritix.camera.android.model;

import android.graphics.Bitmap;

import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.TimeMachine.model.TimeMachineSource;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Builds and keeps the time machine's face model.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private TimeMachineSource source;
    /** Counts loads and releases, so a load that a release overtook delivers nothing. */
    private int generation;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Finds the landmarks of the effect template and of the photo in the background and hands the
     * model (null when either shows no face) to the callback on the UI thread.
     */
    public void loadModel(final Bitmap effectBitmap, final Bitmap sourceBitmap, final WeakReference<ModelCallback> callback) {
        final int load;
        synchronized (this) {
            load = ++generation;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                float[] points = TimeMachineSource.detectLandmarks(sourceBitmap);
                final TimeMachineSource model = points == null ? null : TimeMachineSource.create(effectBitmap, points,
                        sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                        TimeMachineActivity.MESH_WIDTH, TimeMachineActivity.MESH_HEIGHT);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CacheManager.this) {
                            if (load != generation) {
                                return;
                            }
                            source = model;
                        }
                        ModelCallback modelCallback = callback.get();
                        if (modelCallback != null) {
                            modelCallback.onModelLoaded(model);
                        }
                    }
                });
            }
        });
    }

    public synchronized TimeMachineSource getSource() {
        return source;
    }

    public synchronized void release() {
        generation++;
        source = null;
    }
}
