package com.miritix.camera.android.install.callback;

/**
 * Told on the UI thread whether a resource is installed.
 */
public interface InstallResultCallback {
    void onResult(boolean installed);
}
