package com.miritix.camera.android.download;

import android.app.Activity;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * A DownloadListener bound to the activity that shows it: nothing reaches it once that activity
 * is finishing, and ActivityListenerManager.unregister(activity) drops it. onDownloading and
 * onFailed are the same calls as onProgress and onError under other names.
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
        onDownloading(task, percent);
    }

    public void onDownloading(BaseDownloadTask task, int percent) {
    }

    @Override
    public void onCompleted(BaseDownloadTask task) {
    }

    @Override
    public void onError(BaseDownloadTask task, Throwable e) {
        onFailed(task, e);
    }

    public void onFailed(BaseDownloadTask task, Throwable e) {
    }
}
