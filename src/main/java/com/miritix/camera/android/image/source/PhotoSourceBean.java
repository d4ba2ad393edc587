package com.miritix.camera.android.image.source;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One photo or video of the media store (or one of the app's built-in samples), as the screens hand it on.
 */
public class PhotoSourceBean implements Serializable {

    /** One of the PhotoSourceType codes. */
    public int mType;
    /** The EXIF rotation of the photo, in degrees. */
    public int mDegree;

    private String path;
    private String uri;
    private int resouceId;
    private long date;
    private boolean check;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getDegree() {
        return mDegree;
    }

    public void setDegree(int degree) {
        mDegree = degree;
    }

    public int getResouceId() {
        return resouceId;
    }

    public void setResouceId(int resouceId) {
        this.resouceId = resouceId;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    /** A file uri (a photo the camera just saved) also gives the path the loaders read. */
    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
        if (uri != null && "file".equals(uri.getScheme())) {
            path = uri.getPath();
        }
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Removes the photo from the media store and its file from the disk. Samples and the camera
     * tile have no file and are not deleted.
     */
    public boolean delete(Context context) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (uri != null) {
            context.getContentResolver().delete(getUri(), null, null);
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** The newest photos (and, outside the edit modes, videos) of every folder. */
    public static ArrayList<PhotoSourceBean> getRecentPhotosOrVideoes(Context context, boolean imagesOnly) {
        return query(context, imagesOnly, null, null);
    }

    /** The photos (and, outside the edit modes, videos) of one folder, newest first. */
    public static ArrayList<PhotoSourceBean> fetchPhotoWithBucketId(Context context, String bucketId, boolean imagesOnly) {
        return query(context, imagesOnly, MediaStore.Images.ImageColumns.BUCKET_ID + "=?", bucketId);
    }

    /** The photos and videos saved under a folder (the app's own), newest first. */
    public static ArrayList<PhotoSourceBean> fetchPhotoWithPath(Context context, String dir) {
        return query(context, false, MediaStore.MediaColumns.DATA + " LIKE ?", dir + File.separator + "%");
    }

    /** The media store's files table for photos and videos. */
    static final Uri FILES_URI = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

    static String mediaSelection(boolean imagesOnly) {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + (imagesOnly ? "" : " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
    }

    private static ArrayList<PhotoSourceBean> query(Context context, boolean imagesOnly, String selection, String arg) {
        ArrayList<PhotoSourceBean> list = new ArrayList<>();
        String where = "(" + mediaSelection(imagesOnly) + ")" + (selection == null ? "" : " AND " + selection);
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.DATE_ADDED,
                MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(FILES_URI, projection, where,
                arg == null ? null : new String[]{arg}, MediaStore.MediaColumns.DATE_ADDED + " DESC, "
                + MediaStore.MediaColumns._ID + " DESC");
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                PhotoSourceBean bean = new PhotoSourceBean();
                boolean video = cursor.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                bean.setPath(cursor.getString(1));
                bean.setType(video ? PhotoSourceType.VIDEO : PhotoSourceType.IMAGE);
                bean.setDate(cursor.getLong(3));
                bean.setDegree(video ? 0 : cursor.getInt(4));
                bean.setUri(ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
                list.add(bean);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhotoSourceBean)) return false;
        PhotoSourceBean other = (PhotoSourceBean) o;
        return mType == other.mType && resouceId == other.resouceId && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return (path == null ? 0 : path.hashCode()) * 31 + resouceId * 7 + mType;
    }

    public static class PhotoSourceType {
        public static final int IMAGE = 0;
        public static final int VIDEO = 1;
        /** A sample photo that ships in the app's resources (resouceId). */
        public static final int RESOURCE = 4;
        /** The gallery's camera tile. */
        public static final int CAMERA = 5;

        public static boolean isVideoType(int type) {
            return type == VIDEO;
        }

        public static boolean isResource(int type) {
            return type == RESOURCE;
        }
    }
}
