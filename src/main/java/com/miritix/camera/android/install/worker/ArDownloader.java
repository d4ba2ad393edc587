package com.miritix.camera.android.install.worker;

import android.app.Activity;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.install.callback.InstallResultCallback;

/**
 * Gets an AR sticker onto the device: installed already, installed from its downloaded zip, or
 * downloaded (and installed once downloaded).
 */
public class ArDownloader {

    /**
     * The callback, if any, hears true when the sticker is installed, false when its download was
     * started (its progress goes to the ActivityListenerManager listeners).
     */
    public void install(Activity activity, Flow flow, InstallResultCallback callback) {
        if (flow.isInstalled()) {
            if (callback != null) {
                callback.onResult(true);
            }
        } else if (flow.isArInstallable()) {
            new ArInstaller(activity).install(activity, flow, callback);
        } else {
            ActivityListenerManager.getInstance().download(flow, null);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }
}
