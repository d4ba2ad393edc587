package com.miritix.camera.android.livewallpaper.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.miritix.camera.android.R;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.main.HomeActivity;

/**
 * The home page's wallpaper tile: pick the photo from the gallery (mode 32) or take it with the
 * camera (entry 32); either way it then opens in WallpaperActivity.
 */
public class WallpaperDialog extends Dialog implements View.OnClickListener {

    /** The gallery mode and camera entry that lead to WallpaperActivity. */
    private static final int WALLPAPER_MODE = 32;

    private final Activity activity;

    public WallpaperDialog(Activity activity) {
        super(activity, R.style.nm);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_dialog);
        findViewById(R.id.wallpaper_gallery).setOnClickListener(this);
        findViewById(R.id.wallpaper_camera).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallpaper_gallery) {
            GalleryActivity.startGalleryActivity(activity, WALLPAPER_MODE);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("fuction_id", WALLPAPER_MODE);
            activity.startActivity(intent);
        }
        dismiss();
    }
}
