/*
 * Shows a photo and lets the user make it the system wallpaper, reporting the outcome with a
 * toast. onCreate wires the views and starts loadPhoto, and the overridden onPhotoLoaded keeps the
 * bitmap in photo. The set button does nothing until photo is non-null and isLoading() is false.
 * setWallpaper shows loadingView, calls WallpaperManager.setBitmap in the task's background step,
 * then hides loadingView and picks the done or failed toast from that step's result.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.edit.base.PhotoScreenActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.AsyncTask;

import java.io.IOException;

/**
 * Shows a photo and sets it as the device's wallpaper through the system's WallpaperManager.
 */
public class WallpaperActivity extends PhotoScreenActivity implements View.OnClickListener {

    private ImageView photoView;
    private View setButton;
    /**
     * Null until onPhotoLoaded stores the bitmap, so a tap on the set button before then is
     * ignored.
     */
    private Bitmap photo;

    /**
     * @param from 1 gallery, 2 camera
     */
    public static void startWallPaperActivity(Activity activity, PhotoSourceBean bean, int from) {
        activity.startActivity(photoIntent(activity, WallpaperActivity.class, bean, from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper);
        photoView = (ImageView) findViewById(R.id.wallpaper_photo);
        setButton = findViewById(R.id.wallpaper_set);
        // loadingView is not declared here; it is the inherited field that setWallpaper shows and
        // onPostExecute hides.
        loadingView = findViewById(R.id.wallpaper_loading);
        setButton.setOnClickListener(this);
        findViewById(R.id.wallpaper_back).setOnClickListener(this);
        loadPhoto();
    }

    @Override
    protected void onPhotoLoaded(Bitmap bitmap) {
        photo = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallpaper_back) {
            finish();
        } else if (v.getId() == R.id.wallpaper_set && photo != null && !isLoading()) {
            setWallpaper();
        }
    }

    private void setWallpaper() {
        // Shown before the task starts, so it is visible for the whole write.
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    WallpaperManager.getInstance(WallpaperActivity.this).setBitmap(photo);
                    return true;
                } catch (IOException | RuntimeException e) {
                    // An IOException or RuntimeException from setBitmap becomes false, so the user
                    // sees the failed toast instead of a crash.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                // If the screen is closing by the time the write ends, it neither touches
                // loadingView nor shows a toast.
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                Toast.makeText(WallpaperActivity.this, done ? R.string.wallpaper_done : R.string.wallpaper_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
