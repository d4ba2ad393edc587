package com.miritix.camera.android.edit.save;

import android.net.Uri;

/**
 * Told on the UI thread whether ImageSaver saved the photo, and its media-store uri (null on a
 * failure). Callers override either name.
 */
public abstract class ImageSaveCallback {

    public void onSaveComplete(boolean success, Uri imageUri) {
        onSaved(success, imageUri);
    }

    public void onSaved(boolean success, Uri uri) {
    }
}
