/*
 * A process-wide singleton that starts FileDownloader tasks for store flows and passes their
 * events on to the screens. Both maps are keyed by download address plus "#" plus service code.
 * tasks marks the downloads in flight, and listeners holds each key's DownloadListeners. A single
 * FileDownloadListener receives every task's events and reads the Flow back from the task's tag to
 * find the key. It installs the zip in blockComplete, drops the task on completion, pause or
 * error, and forwards progress, completion and errors to listeners whose activity is not
 * finishing.
 */
package com.miritix.camera.android.download;

import android.app.Activity;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.store.ResourceStore;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Downloads store resources with FileDownloader and installs them through ResourceStore, one
 * download per resource at a time. The screens' DownloadListeners are kept by download address
 * and service code, and hear the downloads on the UI thread.
 */
public class ActivityListenerManager {
    private static final String TAG = "ActivityListenerManager";

    /**
     * Created lazily inside the synchronized getInstance, so there is only one instance.
     */
    private static ActivityListenerManager instance;

    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();
    private final Map<String, BaseDownloadTask> tasks = new HashMap<>();

    public static synchronized ActivityListenerManager getInstance() {
        if (instance == null) {
            instance = new ActivityListenerManager();
        }
        return instance;
    }

    /**
     * For address "u" and code "c" the key is "u#c"; a null service code becomes "u#null".
     */
    private static String key(String url, String serviceCode) {
        return url + "#" + serviceCode;
    }

    private static String key(Flow flow) {
        return key(flow.getDownloadUrl(), flow.getServiceCode());
    }

    public void registerListener(StickerType type, String url, String serviceCode, DownloadListener listener) {
        String key = key(url, serviceCode);
        List<DownloadListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(key, list);
        }
        // Adding the same listener twice under one key is ignored. One listener may still sit
        // under several keys.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterListener(DownloadListener listener) {
        for (List<DownloadListener> list : listeners.values()) {
            // Removes the listener from every key's list; lists left empty stay in the map.
            list.remove(listener);
        }
    }

    /**
     * Drops every listener bound to the activity (see DownloadListenerAdapter).
     */
    public void unregister(Activity activity) {
        for (List<DownloadListener> list : listeners.values()) {
            // The iterator's remove lets entries be dropped while walking the list. Listeners
            // match when their activity is the same object as the one given.
            Iterator<DownloadListener> iterator = list.iterator();
            while (iterator.hasNext()) {
                DownloadListener listener = iterator.next();
                if (listener instanceof DownloadListenerAdapter
                        && ((DownloadListenerAdapter) listener).getActivity() == activity) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean isDownloading(String url, String serviceCode) {
        // True from the start of download until completed, paused or error removes the key.
        return tasks.containsKey(key(url, serviceCode));
    }

    /**
     * Starts downloading the flow's zip, unless it is downloading already; the listener, when
     * given, is registered for it. Once downloaded, the zip is installed on the download thread,
     * before onCompleted.
     */
    public void download(Flow flow, DownloadListener listener) {
        if (listener != null) {
            // The listener is registered even when the download is already running, so a second
            // screen joins that download.
            registerListener(null, flow.getDownloadUrl(), flow.getServiceCode(), listener);
        }
        String key = key(flow);
        // A second call for the same key starts no second task.
        if (tasks.containsKey(key)) {
            return;
        }
        // The zip is stored at ResourceStore's download file for the package.
        // setForceReDownload(true) asks FileDownloader to fetch again even when a finished file is
        // already there. The tag carries the Flow that every callback reads.
        BaseDownloadTask task = FileDownloader.getImpl().create(flow.getDownloadUrl())
                .setPath(ResourceStore.getDownloadFile(flow.getPackageName()).getAbsolutePath())
                .setForceReDownload(true)
                .setTag(flow)
                .setListener(taskListener);
        // Stored before start, so isDownloading is true at once.
        tasks.put(key, task);
        task.start();
    }

    private List<DownloadListener> listenersOf(BaseDownloadTask task) {
        // Works on a copy, so a listener may unregister during its own callback. Adapters whose
        // activity is finishing are skipped; other listeners always hear the event.
        List<DownloadListener> result = new ArrayList<>();
        List<DownloadListener> list = listeners.get(key((Flow) task.getTag()));
        if (list != null) {
            for (DownloadListener listener : list) {
                if (!(listener instanceof DownloadListenerAdapter)
                        || !((DownloadListenerAdapter) listener).getActivity().isFinishing()) {
                    result.add(listener);
                }
            }
        }
        return result;
    }

    private final FileDownloadListener taskListener = new FileDownloadListener() {
        // Nothing is forwarded yet; listeners first hear from a download at its first progress.
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Multiplies in long because soFarBytes * 100 overflows int above about 21 MB. For 512
            // of 2048 bytes the result is 25; an unknown or zero total gives 0.
            int percent = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
            for (DownloadListener listener : listenersOf(task)) {
                // Capped at 99, so that only onCompleted, which comes after installing, stands for
                // done.
                listener.onProgress(task, Math.min(percent, 99));
            }
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) throws Throwable {
            // Runs before completed, so listeners in onCompleted find the resource installed.
            ResourceStore.install((Flow) task.getTag());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            // Removed before the listeners are told, so isDownloading is already false for them,
            // and a download call from a listener starts a fresh task.
            tasks.remove(key((Flow) task.getTag()));
            for (DownloadListener listener : listenersOf(task)) {
                listener.onCompleted(task);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            // Listeners are not told of a pause; dropping the key lets the next download call
            // start over.
            tasks.remove(key((Flow) task.getTag()));
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtils.error(TAG, "download failed: " + task.getUrl(), e);
            // Removed first, as in completed, so a retry from onError starts a new task.
            tasks.remove(key((Flow) task.getTag()));
            for (DownloadListener listener : listenersOf(task)) {
                listener.onError(task, e);
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };
}
