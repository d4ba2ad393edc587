package com.miritix.camera.android.edit.beauty.hair;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.edit.base.BaseEditFragment;
import com.miritix.camera.android.edit.base.EditState;
import com.miritix.camera.android.edit.beauty.hair.adapter.HairAdapter;
import com.miritix.camera.android.edit.beauty.hair.listener.HairColorCallback;
import com.miritix.camera.android.edit.beauty.hair.listener.StrokeChangeListener;
import com.miritix.camera.android.edit.beauty.hair.model.HairColor;
import com.miritix.camera.android.edit.beauty.hair.model.HairColorList;
import com.miritix.camera.android.edit.beauty.hair.view.HairView;
import com.miritix.camera.android.ui.CheckableImageView;

/**
 * 染发
 */

public class HairEditFragment extends BaseEditFragment<View, View, View> implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public static final String autoHairDir = AppPaths.ROOT_DIR + "autohair";
    private HairView hairView;


    private View loadingView;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    private View basicPanel;
    private View selectedPanel;
    private ImageView moreView;
    private AppCompatSeekBar alphaSeekBar;
    private RecyclerView colorList;
    private HairAdapter colorAdapter;
    private CheckableImageView pencilButton;
    private CheckableImageView eraserButton;



    private int alpha;

    @Override
    public float getBottomHeight() {
        return getRes().getDimension(R.dimen.d7);
    }

    @Override
    public float getBarHeight() {
        return getRes().getDimension(R.dimen.d5);
    }

    /**
     * The first call must pass needAnim true, because the views and listeners used below are
     * assigned only in that branch; later attaches reuse them.
     */
    @Override
    public void onAttachEditor(EditState editState, boolean needAnim) {
        // Views are looked up and wired only on the first attach
        if (needAnim) {
            hairView = (HairView) contentView.findViewById(R.id.kn);
            loadingView =  contentView.findViewById(R.id.nz);
            loadingImage =  (ImageView) contentView.findViewById(R.id.nx);

            basicPanel = bottomView.findViewById(R.id.b7);
            selectedPanel = bottomView.findViewById(R.id.vc);
            moreView =  (ImageView) bottomView.findViewById(R.id.kk);
            alphaSeekBar =  (AppCompatSeekBar) bottomView.findViewById(R.id.ke);
            colorList =  (RecyclerView) bottomView.findViewById(R.id.kj);

            alphaSeekBar.setOnSeekBarChangeListener(this);
            moreView.setOnClickListener(this);
            pencilButton = (CheckableImageView) bottomView.findViewById(R.id.cc);
            eraserButton = (CheckableImageView) bottomView.findViewById( R.id.h7);
            pencilButton.setOnClickListener(this);
            eraserButton.setOnClickListener(this);
            loadingView.setOnClickListener(this);

            colorAdapter = new HairAdapter(getContext(), HairColorList.getColors());
            colorAdapter.setSelectListener(colorSelectListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            colorList.setLayoutManager(layoutManager);
            colorList.setAdapter(colorAdapter);


            hairView.setOutListner(this);
            hairView.setStrokenChangeListener(new StrokeChangeListener() {
                @Override
                public void onStrokeChanged(int backSize, int forwardSize) {
                    // Undo stays enabled while the view reports strokes to step back through, and
                    // redo while it reports strokes to step forward through.
                    setUndoEnable(backSize != 0);
                    setRedoEnable(forwardSize != 0);
                }
            });

        }


        // This is paired with resetSelection in onDetachEditor, which removes the callback, so
        // each attach adds it once.
        colorAdapter.registerSubscribe();
        // This starts every session at zero extra alpha, which also resets the alpha field through
        // onProgressChanged.
        alphaSeekBar.setProgress(0);

        // On a re-attach the adapter's selection was put back to index 1 at detach, so all rows
        // are rebound to show that.
        if (!needAnim) {
            colorAdapter.notifyDataSetChanged();
        }

        setCompareEnable(true);
        setConfirmEnable(true);

        hairView.intAutoHairBitmap((Bitmap) getImageData().getBitmap());
        // The loading overlay stays up until stopLoading is called.
        startLoading();
        setBottomBarName(R.string.dh);

        EventTracker.trackEvent(getContext(), "HairCli");
    }

    private void startLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.c8);
        // The cast holds only while R.drawable.c8 is an animation drawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
    }

    public void stopLoading() {
        // This guards against stopLoading running before startLoading ever assigned the animation.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDetachEditor(EditState editState) {
        resetState();
    }

    private void resetState() {
        if (colorList != null) {
            colorList.scrollToPosition(0);
        }
        if (colorAdapter != null) {
            colorAdapter.resetSelection();
        }
        // Every detach both resets and destroys the hair view, and the next attach reloads its
        // bitmap.
        hairView.reset();
        hairView.onDestroy();
    }



    @Override
    public boolean onConfirm() {
        // While the manual panel is open, confirm only keeps the drawn strokes and returns to the
        // basic panel. Returning true keeps the editor open.
        if (moreView.isSelected()) {
            moreView.setSelected(false);
            basicPanel.setVisibility(View.VISIBLE);
            selectedPanel.setVisibility(View.GONE);
            moreView.setImageResource(moreView.isSelected() ? R.mipmap.cr : R.mipmap.co);
            hairView.resetPath();
            hairView.setPantingEnable(false);

            disableUndoRedo();
            return true;
        }

        updateSrcBitmap(hairView.getApplyBitmap());
        int index = colorAdapter.getSelectedIndex();
        // Index 1 is reported as "17black", and any other index as its number; 0 is the "no color"
        // entry.
        String group = index ==1 ? "17black" : "" + index;
        EventTracker.trackEvent(getContext(), "HairUsed", group, "" + alpha);

        // Applying the bitmap must happen before exiting.
        exitEditor();

        return false;
    }

    @Override
    public boolean onCancel() {
        // While the manual panel is open, cancel discards the strokes and returns to the basic
        // panel instead of leaving the editor.
        if (moreView.isSelected()) {
            moreView.setSelected(false);
            basicPanel.setVisibility(View.VISIBLE);
            selectedPanel.setVisibility(View.GONE);
            moreView.setImageResource(moreView.isSelected() ? R.mipmap.cr : R.mipmap.co);
            hairView.resetState(false);
            hairView.setPantingEnable(false);
            disableUndoRedo();
            return true;
        }
        exitEditor();
        return false;
    }

    @Override
    public boolean onBack() {
        // Back always leaves without applying the result.
        exitEditor();
        return true;
    }

    @Override
    public boolean showUndoRedo() {
        return true;
    }

    @Override
    public boolean onUndo() {
        hairView.undo();
        return true;
    }

    @Override
    public boolean onRedo() {
        hairView.redo();
        return true;
    }

    @Override
    public boolean showCompare() {
        return true;
    }


    @Override
    public void onCompare(boolean pressed) {
        // The original is shown while the compare button is held, and the effect comes back on
        // release.
        if (pressed) {
            hairView.showOriginalBitmap();
            return;
        }
        hairView.showEffect();
    }

    @Override
    public boolean handleIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean showFaceSelector() {
        return false;
    }

    @Override
    public boolean showFilterBar() {
        return false;
    }

    @Override
    public boolean showSaveButton() {
        return false;
    }

    @Override
    public boolean showSeekBar() {
        return false;
    }

    @Override
    public boolean hasConfirmBar() {
        return true;
    }

    @Override
    public boolean showBottomBar() {
        return true;
    }

    @Override
    public View createTopView() {
        return null;
    }

    @Override
    public View createContentView() {
        // The content view fills the editor area.
        View basicPanel = LayoutInflater.from(getContext()).inflate(R.layout.ct, null);
        basicPanel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return basicPanel;
    }

    @Override
    public View createBottomView() {
        // The bottom view is only as tall as its content.
        View selectedPanel = LayoutInflater.from(getContext()).inflate(R.layout.cu, null);
        selectedPanel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return selectedPanel;
    }

    @Override
    public void onEditorShown() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This toggles the manual panel. Painting is enabled only while it is open, and the tool
        // always resets to pencil.
        if (id == R.id.kk) {

            moreView.setSelected(!moreView.isSelected());
            moreView.setImageResource(moreView.isSelected() ? R.mipmap.cr : R.mipmap.co);

            selectedPanel.setVisibility(moreView.isSelected() ? View.VISIBLE : View.GONE);
            basicPanel.setVisibility(moreView.isSelected() ? View.GONE : View.VISIBLE);

            hairView.setPantingEnable(moreView.isSelected());
            pencilButton.setChecked(true);
            eraserButton.setChecked(false);
            hairView.switchToDraw();

            // "normal" is logged when the manual panel opens and "auto" when it closes.
            EventTracker.trackEvent(getContext(), "HairMoreCli", (moreView.isSelected() ? "normal" : "auto"));

        } else if (id == R.id.cc) {
            pencilButton.setChecked(true);
            eraserButton.setChecked(false);
            hairView.switchToDraw();

            EventTracker.trackEvent(getContext(), "HairPencilCli");
        } else if (id == R.id.h7) {
            pencilButton.setChecked(false);
            eraserButton.setChecked(true);
            hairView.switchToErase();

            EventTracker.trackEvent(getContext(), "HairEraserCli");
        }
    }

    private void disableUndoRedo() {
        setUndoEnable(false);
        setRedoEnable(false);
    }

    private HairColorCallback colorSelectListener = new HairColorCallback() {
        @Override
        public void onColorSelected(HairColor color) {
            // A null color means the "no color" entry, so compare and confirm are disabled and the
            // original image is shown.
            setCompareEnable(color != null);
            setConfirmEnable(color != null);
            if (color == null) {
                hairView.showOriginalBitmap();
            } else {
                // Alpha is reset before the new color is applied, so each color starts at zero.
                alphaSeekBar.setProgress(0);
                hairView.changeColor(color.getColor());
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Programmatic changes land here too, so alpha always mirrors the seek bar.
        alpha = i;
        hairView.resetAlphaMatrix(i);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
