package com.miritix.camera.android.store.apply;

/**
 * Told when a resource was installed (false) or deleted (true).
 */
public interface StateListener {
    void StateChange(String serviceCode, boolean deleted);
}
