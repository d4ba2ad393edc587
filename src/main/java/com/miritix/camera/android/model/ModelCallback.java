package com.miritix.camera.android.model;

import com.miritix.camera.android.TimeMachine.model.TimeMachineSource;

/**
 * Receives the time machine's face model on the main thread; null when no face was found.
 */
public interface ModelCallback {
    void onModelLoaded(TimeMachineSource source);
}
