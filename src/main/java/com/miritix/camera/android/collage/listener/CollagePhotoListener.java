package com.miritix.camera.android.collage.listener;

import android.graphics.drawable.Drawable;

import com.miritix.camera.android.image.source.PhotoSourceBean;

/**
 * Told when a photo is picked in the gallery's collage (and pick-one) modes, with the drawable its
 * grid cell shows.
 */
public interface CollagePhotoListener {

    void onCollagePhotoSelected(Drawable drawable, PhotoSourceBean photoBean);
}
