/*
 * Stand-in for the system media store (the ContentProvider of the authority "media" behind
 * android.provider.MediaStore). The Android host here has none, so the tests and the start command
 * register this one. It keeps the rows it is given in an in-memory SQLite table shaped like the
 * store's files table, and answers query, insert and delete for
 * external/file, external/images/media and external/video/media (each with an optional /id).
 * An insert fills the bucket columns from the file's folder, as the store does.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, media_type INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER, _size INTEGER,"
                + " bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)");
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    /** The media type a uri is limited to, or -1 for the files table. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        return "images".equals(kind) ? FileColumns.MEDIA_TYPE_IMAGE
                : "video".equals(kind) ? FileColumns.MEDIA_TYPE_VIDEO : -1;
    }

    /** The caller's selection, limited to the uri's media type and id. */
    private static String where(Uri uri, String selection) {
        String where = TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")";
        int type = mediaType(uri);
        if (type != -1) {
            where += " AND media_type=" + type;
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where += " AND _id=" + Long.parseLong(last);
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = mediaType(uri);
        String mime = row.getAsString(FileColumns.MIME_TYPE);
        if (type == -1 && !row.containsKey(FileColumns.MEDIA_TYPE)) {
            type = mime == null ? FileColumns.MEDIA_TYPE_NONE : mime.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO
                    : mime.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE : FileColumns.MEDIA_TYPE_NONE;
        }
        if (type != -1) {
            row.put(FileColumns.MEDIA_TYPE, type);
        }
        String path = row.getAsString(FileColumns.DATA);
        if (path != null) {
            File parent = new File(path).getParentFile();
            if (parent != null && !row.containsKey("bucket_id")) {
                row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
                row.put("bucket_display_name", parent.getName());
            }
            if (!row.containsKey(FileColumns.DISPLAY_NAME)) {
                row.put(FileColumns.DISPLAY_NAME, new File(path).getName());
            }
        }
        if (!row.containsKey(FileColumns.DATE_ADDED)) {
            row.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert(TABLE, null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        Cursor cursor = query(uri, new String[]{FileColumns.MIME_TYPE}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
