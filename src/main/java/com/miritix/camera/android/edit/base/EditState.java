package com.miritix.camera.android.edit.base;

import android.graphics.Bitmap;

/**
 * The photo being edited, as the editor host hands it to an editor: the current bitmap (every
 * confirmed editor replaces it) and the entry the editor was opened from.
 */
public class EditState {

    private Bitmap bitmap;
    private final int functionId;

    public EditState(Bitmap bitmap, int functionId) {
        this.bitmap = bitmap;
        this.functionId = functionId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getFunctionId() {
        return functionId;
    }
}
