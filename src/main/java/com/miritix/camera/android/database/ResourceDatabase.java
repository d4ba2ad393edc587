/*
 * A process-wide SQLiteOpenHelper singleton over one table, resource, keyed by package_name, with
 * ArStickerDao as its accessor. getInstance creates it lazily under the class lock from the
 * application context. init opens the writable database, which creates the table on first run, and
 * makes the download and resource folders.
 */
package com.miritix.camera.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.store.ResourceStore;
import com.miritix.camera.android.util.DirectoryUtils;

/**
 * The SQLite database of the store resources installed on this device.
 */
public class ResourceDatabase extends SQLiteOpenHelper {
    private static final String NAME = "resource.db";
    /**
     * onUpgrade does nothing, so raising this leaves the existing table as it is.
     */
    private static final int VERSION = 1;

    static final String TABLE = "resource";

    private static ResourceDatabase instance;

    /**
     * The DAO is created with the helper and opens the database itself on each call.
     */
    private final ArStickerDao arStickerDao = new ArStickerDao(this);

    private ResourceDatabase(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        super(context.getApplicationContext(), NAME, null, VERSION);
    }

    /**
     * synchronized so two threads cannot each create a helper.
     */
    public static synchronized ResourceDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceDatabase(context);
        }
        return instance;
    }

    /**
     * Opens the database and makes the resource folders, once storage may be written.
     */
    public static void init() {
        // Opening the writable database runs onCreate when the file is new. This is disk work done
        // on the calling thread.
        getInstance(CameraApp.getApplication()).getWritableDatabase();
        DirectoryUtils.ensureDirectory(ResourceStore.DOWNLOAD_DIR);
        DirectoryUtils.ensureDirectory(ResourceStore.RESOURCE_DIR);
    }

    public ArStickerDao arStickerDao() {
        return arStickerDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "id INTEGER, "
                + "package_name TEXT PRIMARY KEY, "
                + "type INTEGER, "
                + "name TEXT, "
                + "icon TEXT, "
                + "preview TEXT, "
                + "download_url TEXT, "
                + "local_path TEXT, "
                + "downloaded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
