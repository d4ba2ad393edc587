/*
 * Keeps installed store resources on disk and in the resource database, and tells registered
 * listeners when one is installed. install unzips the downloaded archive into a freshly cleared
 * per-package folder, saves a StickerInfo pointing at it, removes the archive and only then
 * notifies. isInstalled reads the same record back. The listener registry is a static list guarded
 * by the class lock, and notifications loop over a copy of it.
 */
package com.miritix.camera.android.store;

import android.app.Activity;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.database.ArStickerDao;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The store resources on this device: downloads land in AppPaths.ROOT_DIR/download/<package>.zip
 * and are unpacked into AppPaths.ROOT_DIR/resource/<package>/ with a record in ResourceDatabase.
 * Every install and delete is told to the registered listeners, on the thread that did it.
 */
public class ResourceStore {
    private static final String TAG = "ResourceStore";

    public interface ResourceStoreListener {
        void onResourceInstalled(String packageName);

        void onResourceDeleted(String packageName);

        /**
         * @param resourceType the StickerType code of the kind that changed
         */
        void onResourceUpdated(int resourceType);
    }

    /**
     * Pairs a listener with its activity, so removeListener drops only pairs registered together;
     * the same listener under another activity stays.
     */
    private static class Registration {
        final Activity activity;
        final ResourceStoreListener listener;

        Registration(Activity activity, ResourceStoreListener listener) {
            this.activity = activity;
            this.listener = listener;
        }
    }

    private static final List<Registration> registrations = new ArrayList<>();

    /**
     * Duplicates are not checked: the same pair added twice is called twice per event, and
     * removeListener then removes both.
     */
    public static synchronized void addListener(Activity activity, ResourceStoreListener listener) {
        registrations.add(new Registration(activity, listener));
    }

    public static synchronized void removeListener(Activity activity, ResourceStoreListener listener) {
        // Walks backwards so a removal does not shift the entries still to be checked.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.activity == activity && registration.listener == listener) {
                registrations.remove(i);
            }
        }
    }

    /**
     * Snapshot taken under the lock; callers loop over it unlocked, so a listener that adds or
     * removes itself during a callback doesn't disturb the loop.
     */
    private static synchronized List<ResourceStoreListener> listeners() {
        List<ResourceStoreListener> list = new ArrayList<>();
        for (Registration registration : registrations) {
            list.add(registration.listener);
        }
        return list;
    }

    /** Where the downloads land. */
    public static final String DOWNLOAD_DIR = AppPaths.ROOT_DIR + "download";
    /** Where the installed resources are, one folder each. */
    public static final String RESOURCE_DIR = AppPaths.ROOT_DIR + "resource";

    public static File getDownloadFile(String packageName) {
        return new File(DOWNLOAD_DIR, packageName + ".zip");
    }

    public static File getResourceDir(String packageName) {
        return new File(RESOURCE_DIR, packageName);
    }

    private static ArStickerDao dao() {
        return ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao();
    }

    /**
     * False both when no record exists and when the record is not marked downloaded.
     */
    public static boolean isInstalled(String packageName) {
        StickerInfo info = dao().findByPackageName(packageName);
        return info != null && info.isDownloaded();
    }

    /**
     * Unpacks the flow's downloaded zip into its resource folder, records it, deletes the zip and
     * tells the listeners. The folder holds the zip's files as they are; icon.png and preview.png,
     * when there, become the record's icon and preview.
     */
    public static void install(Flow flow) throws IOException {
        String packageName = flow.getPackageName();
        File zip = getDownloadFile(packageName);
        File dir = getResourceDir(packageName);
        // The old folder is cleared first so files from an earlier install of the package don't
        // remain beside the new ones.
        FileUtils.deleteDir(dir.getAbsolutePath());
        unzip(zip, dir);
        File icon = new File(dir, "icon.png");
        File preview = new File(dir, "preview.png");
        // Icon and preview are local paths when the zip supplied the files, otherwise the flow's
        // URLs; the final true is the downloaded flag that isInstalled checks.
        dao().save(new StickerInfo(flow.getId(), packageName, flow.getFlowType(), flow.getTitle(),
                icon.exists() ? icon.getAbsolutePath() : flow.getIconUrl(),
                preview.exists() ? preview.getAbsolutePath() : flow.getPreviewUrl(),
                flow.getDownloadUrl(), dir.getAbsolutePath(), true));
        // Reached only after unzip and save succeed; if either throws, the zip stays and no
        // listener is told.
        zip.delete();
        flow.setDownloaded(true);
        flow.setLocalPath(dir.getAbsolutePath());
        LogUtils.debug(TAG, "installed " + packageName);
        for (ResourceStoreListener listener : listeners()) {
            listener.onResourceInstalled(packageName);
        }
    }

    /**
     * Copies every entry into dir, creating folders as needed; the ZipFile and each pair of
     * streams are closed in finally blocks even if a copy throws.
     */
    private static void unzip(File zip, File dir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            // The trailing separator makes the prefix test below reject a sibling folder, e.g.
            // resource/abc2 when the folder is resource/abc.
            String root = dir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // An entry may not climb out of the folder ("../").
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries can come without entries for their own folders, so the parent folders
                // are created here.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    os.close();
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
    }
}
