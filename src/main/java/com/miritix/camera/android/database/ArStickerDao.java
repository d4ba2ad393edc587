/*
 * Maps StickerInfo records to rows of the resource table through the ResourceDatabase helper. Each
 * query closes its cursor in a finally block and turns rows into records through read, which looks
 * columns up by name; save writes the same columns. package_name is the table's primary key, so
 * findByPackageName sees at most one row and save with CONFLICT_REPLACE overwrites the row of the
 * same package.
 */
package com.miritix.camera.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.edit.type.StickerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the installed resources. Package names are unique over all kinds, so
 * findByPackageName finds any installed resource; getStickers lists the AR stickers.
 */
public class ArStickerDao {
    private final ResourceDatabase database;

    ArStickerDao(ResourceDatabase database) {
        this.database = database;
    }

    /**
     * The record of the package, or null when it is not installed.
     */
    public StickerInfo findByPackageName(String packageName) {
        // A null column list selects every column, which read needs.
        Cursor cursor = database.getReadableDatabase().query(ResourceDatabase.TABLE, null,
                "package_name = ?", new String[]{packageName}, null, null, null);
        try {
            // The primary key allows at most one match, so only the first row is read.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The AR stickers whose download state is the given one, in the order they were installed.
     */
    public List<StickerInfo> getStickers(boolean downloaded) {
        List<StickerInfo> list = new ArrayList<>();
        // The arguments are bound as strings: the StickerType code, and "1" or "0" to match how
        // save stores downloaded.
        Cursor cursor = database.getReadableDatabase().query(ResourceDatabase.TABLE, null,
                "type = ? AND downloaded = ?",
                new String[]{String.valueOf(StickerType.AR_STICKER.getCode()), downloaded ? "1" : "0"},
                null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Adds the record, or replaces the one of the same package.
     */
    public void save(StickerInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("package_name", info.getPackageName());
        values.put("type", info.getType());
        values.put("name", info.getName());
        values.put("icon", info.getIcon());
        values.put("preview", info.getPreview());
        values.put("download_url", info.getDownloadUrl());
        values.put("local_path", info.getLocalPath());
        values.put("downloaded", info.isDownloaded() ? 1 : 0);
        // A row with the same package_name is removed and this one inserted in its place.
        database.getWritableDatabase().insertWithOnConflict(ResourceDatabase.TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deleting a package that has no row changes nothing.
     */
    public void delete(String packageName) {
        database.getWritableDatabase().delete(ResourceDatabase.TABLE, "package_name = ?",
                new String[]{packageName});
    }

    private StickerInfo read(Cursor cursor) {
        // getColumnIndexOrThrow throws if a column is missing. downloaded is true only for the
        // value 1.
        return new StickerInfo(cursor.getInt(cursor.getColumnIndexOrThrow("id")),
                cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                cursor.getString(cursor.getColumnIndexOrThrow("name")),
                cursor.getString(cursor.getColumnIndexOrThrow("icon")),
                cursor.getString(cursor.getColumnIndexOrThrow("preview")),
                cursor.getString(cursor.getColumnIndexOrThrow("download_url")),
                cursor.getString(cursor.getColumnIndexOrThrow("local_path")),
                cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1);
    }
}
