package com.miritix.camera.android.shoot.model;

/**
 * State of the record button: nothing recorded, a clip recording, paused between clips, finished.
 */
public enum RecordStatus {
    UNSTART,
    RECORDING,
    STOP,
    END
}
