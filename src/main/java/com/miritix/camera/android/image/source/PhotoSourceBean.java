package com.miritix.camera.android.image.source;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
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
