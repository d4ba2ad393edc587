package com.miritix.camera.android.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * Hears one store download, on the UI thread. The task's tag is the Flow being downloaded.
 */
public interface DownloadListener {

    /**
     * @param percent 0 to 99
     */
    void onProgress(BaseDownloadTask task, int percent);

    /**
     * The resource is downloaded and installed.
     */
    void onCompleted(BaseDownloadTask task);

    void onError(BaseDownloadTask task, Throwable e);
}
