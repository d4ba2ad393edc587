package com.miritix.camera.android.TimeMachine;

/**
 * Hears which item of a horizontal effect list was picked (time machine effects, face-swap presets).
 */
public interface ItemSelectListener {
    void onItemSelected(int index);
}
