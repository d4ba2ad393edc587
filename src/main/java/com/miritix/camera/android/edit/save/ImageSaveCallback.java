package com.miritix.camera.android.edit.save;

import android.net.Uri;

/**
 * Told on the UI thread whether ImageSaver saved the photo, and its media-store uri (null on a
 * failure).
 */
public abstract class ImageSaveCallback {

    public void onSaved(boolean success, Uri uri) {
    }
}
