package com.miritix.camera.android.edit.save;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves an edited photo as a JPEG into the app's photo folder (AppPaths.photoDir) and adds it to
 * the media store. Runs on the caller's (background) thread; the callback is answered on the UI
 * thread.
 */
public class ImageSaver {

    public static boolean save(Context context, Bitmap bitmap, final ImageSaveCallback callback) {
        boolean saved = false;
        Uri uri = null;
        File file = new File(AppPaths.photoDir, "IMG_" + System.currentTimeMillis() + ".jpg");
        if (bitmap != null && (file.getParentFile().isDirectory() || file.getParentFile().mkdirs())) {
            try (OutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                saved = false;
            }
        }
        if (saved) {
            uri = insert(context, file, bitmap);
        }
        final boolean success = saved;
        final Uri savedUri = uri;
        if (callback != null) {
            CameraApp.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSaveComplete(success, savedUri);
                }
            });
        }
        return success;
    }

    private static Uri insert(Context context, File file, Bitmap bitmap) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.MediaColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, bitmap.getHeight());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
