package com.miritix.camera.android.edit.base;

import android.graphics.Bitmap;

/**
 * The photo being edited, as the editor host hands it to an editor: the current bitmap (every
 * confirmed editor replaces it).
 */
public class EditState {

    private Bitmap bitmap;

    public EditState(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
