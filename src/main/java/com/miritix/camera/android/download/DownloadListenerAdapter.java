package com.miritix.camera.android.download;

import android.app.Activity;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * A DownloadListener bound to the activity that shows it: nothing reaches it once that activity
 * is finishing, and ActivityListenerManager.unregister(activity) drops it.
 */
public class DownloadListenerAdapter implements DownloadListener {
    private final Activity activity;

    public DownloadListenerAdapter(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onProgress(BaseDownloadTask task, int percent) {
    }

    @Override
    public void onCompleted(BaseDownloadTask task) {
    }

    @Override
    public void onError(BaseDownloadTask task, Throwable e) {
    }
}
