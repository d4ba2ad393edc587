package com.miritix.camera.android.edit.base;

import android.graphics.Bitmap;

/**
 * The screen that hosts the editors (PhotoEditActivity): what an editor may ask of it.
 */
public interface EditHost {

    EditState getImageData();

    /** Replaces the edited photo with an editor's result. */
    void updateSrcBitmap(Bitmap bitmap);

    /** Closes the open editor and shows the main screen again. */
    void exitEditor();

    void setUndoEnable(boolean enable);

    void setRedoEnable(boolean enable);

    void setCompareEnable(boolean enable);

    void setConfirmEnable(boolean enable);

    void setBottomBarName(int strRes);
}
