package com.miritix.camera.android.edit.base;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * One editor of the photo editor. The host (an EditHost activity) adds it without a view of its
 * own, asks it for its top, content and bottom views once, lays its bars out from the flags below
 * and calls onAttachEditor each time the editor opens (needAnim true only the first time) and
 * onDetachEditor each time it closes. The bars' buttons reach the editor through onConfirm,
 * onCancel, onUndo, onRedo and onCompare; back through onBack.
 */
public abstract class BaseEditFragment<T extends View, C extends View, B extends View> extends Fragment {

    protected T topView;
    protected C contentView;
    protected B bottomView;

    /** Builds the three views once; the host places the ones that are not null. */
    public void createViews() {
        topView = createTopView();
        contentView = createContentView();
        bottomView = createBottomView();
    }

    public T getTopView() {
        return topView;
    }

    public C getContentView() {
        return contentView;
    }

    public B getBottomView() {
        return bottomView;
    }

    public abstract T createTopView();

    public abstract C createContentView();

    public abstract B createBottomView();

    public abstract void onAttachEditor(EditState editState, boolean needAnim);

    public abstract void onDetachEditor(EditState editState);

    /** @return true when the editor stays open */
    public abstract boolean onConfirm();

    /** @return true when the editor stays open */
    public abstract boolean onCancel();

    /** @return true when the back press was handled */
    public abstract boolean onBack();

    public float getBottomHeight() {
        return 0;
    }

    public float getBarHeight() {
        return 0;
    }

    public boolean showUndoRedo() {
        return false;
    }

    /** @return true when the editor stepped back */
    public boolean onUndo() {
        return false;
    }

    /** @return true when the editor stepped forward */
    public boolean onRedo() {
        return false;
    }

    public boolean showCompare() {
        return false;
    }

    public void onCompare(boolean pressed) {
    }

    public boolean handleIntent(Intent intent) {
        return false;
    }

    public boolean showFaceSelector() {
        return false;
    }

    public boolean showFilterBar() {
        return false;
    }

    public boolean showSaveButton() {
        return false;
    }

    public boolean showSeekBar() {
        return false;
    }

    public boolean hasConfirmBar() {
        return true;
    }

    public boolean showBottomBar() {
        return true;
    }

    public void onEditorShown() {
    }

    protected Resources getRes() {
        return getActivity().getResources();
    }

    private EditHost host() {
        return (EditHost) getActivity();
    }

    protected EditState getImageData() {
        return host().getImageData();
    }

    protected void updateSrcBitmap(Bitmap bitmap) {
        host().updateSrcBitmap(bitmap);
    }

    protected void exitEditor() {
        host().exitEditor();
    }

    protected void setUndoEnable(boolean enable) {
        host().setUndoEnable(enable);
    }

    protected void setRedoEnable(boolean enable) {
        host().setRedoEnable(enable);
    }

    protected void setCompareEnable(boolean enable) {
        host().setCompareEnable(enable);
    }

    protected void setConfirmEnable(boolean enable) {
        host().setConfirmEnable(enable);
    }

    protected void setBottomBarName(int strRes) {
        host().setBottomBarName(strRes);
    }
}
