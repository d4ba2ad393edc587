package com.miritix.camera.android.install.worker;

import android.app.Activity;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.install.callback.InstallResultCallback;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.store.ResourceStore;

import java.io.IOException;

/**
 * Installs an AR sticker whose zip is already downloaded, on a worker thread.
 */
public class ArInstaller {
    private static final String TAG = "ArInstaller";

    private final Activity activity;

    public ArInstaller(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback, if any, hears the result on the UI thread of the given activity, or of the
     * installer's own one when null is given.
     */
    public void install(Activity host, final Flow flow, final InstallResultCallback callback) {
        final Activity target = host != null ? host : activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean installed;
                try {
                    ResourceStore.install(flow);
                    installed = true;
                } catch (IOException e) {
                    LogUtils.error(TAG, "install failed: " + flow.getPackageName(), e);
                    installed = false;
                }
                final boolean result = installed;
                if (callback != null) {
                    target.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        }).start();
    }
}
