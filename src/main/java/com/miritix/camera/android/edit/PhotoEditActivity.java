/*
 * Runs the photo editor screen and is the EditHost its editors call back into. Once the photo is
 * loaded it becomes the EditState shared with every editor. The editor field names the editor that
 * is open, and null means the main screen with its tool bar. openEditor moves the editor's three
 * views into the containers and sets the bars from its flags, and exitEditor detaches it and
 * brings the main screen back. Clicks, the compare touch and back presses go to the open editor
 * when there is one, and renderResult hands the current EditState bitmap to the base class.
 */
package com.miritix.camera.android.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.base.BaseEditFragment;
import com.miritix.camera.android.edit.base.EditHost;
import com.miritix.camera.android.edit.base.EditState;
import com.miritix.camera.android.edit.base.PhotoScreenActivity;
import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.camera.android.edit.filter.LookupFilter;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.filter.image.GPUImage;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.store.ResourceStore;
import com.miritix.camera.android.util.BitmapUtils;

import java.io.File;

/**
 * The photo editor: shows the photo, hosts the editors (each a BaseEditFragment; the tree holds the
 * hair-colour editor) and saves the result, then opens the saved photo. The beauty entry (3) opens
 * the hair editor at once; the others open the main screen with its tools. A store resource
 * passed along (a filter's lut.png or a sticker's sticker.png) is applied to the photo first.
 */
public class PhotoEditActivity extends PhotoScreenActivity implements EditHost, View.OnClickListener {

    /**
     * Holds the StickerType code of the store resource; -1, the default when absent, means there
     * is none.
     */
    private static final String EXTRA_RES_TYPE = "res_type";
    /** The beauty entry, which opens the hair editor directly. */
    private static final int FUNCTION_BEAUTY = 3;

    /**
     * Null until onPhotoLoaded; saving and opening the hair editor both wait for it.
     */
    private EditState editState;
    /**
     * Created once and reused, so the same fragment and its views serve every opening.
     */
    private HairEditFragment hairEditor;
    private BaseEditFragment<View, View, View> editor;
    /**
     * Makes needAnim true only for the first editor attached in this activity.
     */
    private boolean attachedOnce;

    private ImageView photoView;
    private View topBar;
    private View toolBar;
    private View confirmBar;
    private FrameLayout topContainer;
    private FrameLayout contentContainer;
    private FrameLayout bottomContainer;
    private View undoView;
    private View redoView;
    private View compareView;
    private View confirmView;
    private TextView editorName;

    public static void startPhotoEditActivity(Activity activity, PhotoSourceBean bean) {
        // Function id 1 is not the beauty entry, so the main screen opens.
        startPhotoEditActivity(activity, bean, 1);
    }

    public static void startPhotoEditActivity(Activity activity, PhotoSourceBean bean, int functionId) {
        // -1 and nulls mean no store resource is applied.
        startPhotoEditActivity(activity, bean, functionId, -1, null, null);
    }

    public static void startPhotoEditActivity(Activity activity, PhotoSourceBean bean, int functionId,
                                              int resType, String packageName, StoreTypeBean storeTypeBean) {
        Intent intent = photoIntent(activity, PhotoEditActivity.class, bean, functionId);
        intent.putExtra(EXTRA_RES_TYPE, resType);
        // Uses EditResultUtil's keys; the same intent is later handed to each opened editor
        // through handleIntent.
        intent.putExtra(EditResultUtil.EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra(EditResultUtil.EXTRA_STORE_TYPE_BEAN, storeTypeBean);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_edit);
        photoView = (ImageView) findViewById(R.id.edit_photo);
        loadingView = findViewById(R.id.edit_loading);
        topBar = findViewById(R.id.edit_top_bar);
        toolBar = findViewById(R.id.edit_tools);
        confirmBar = findViewById(R.id.edit_confirm_bar);
        topContainer = (FrameLayout) findViewById(R.id.edit_top_container);
        contentContainer = (FrameLayout) findViewById(R.id.edit_editor_content);
        bottomContainer = (FrameLayout) findViewById(R.id.edit_bottom_container);
        undoView = findViewById(R.id.edit_undo);
        redoView = findViewById(R.id.edit_redo);
        compareView = findViewById(R.id.edit_compare);
        confirmView = findViewById(R.id.edit_confirm);
        editorName = (TextView) findViewById(R.id.edit_name);
        // One listener serves all these buttons, and onClick tells them apart by id.
        for (int id : new int[]{R.id.edit_back, R.id.edit_save, R.id.edit_tool_hair, R.id.edit_cancel,
                R.id.edit_undo, R.id.edit_redo, R.id.edit_confirm}) {
            findViewById(id).setOnClickListener(this);
        }
        // Compare is hold-to-see: a press calls onCompare(true) and a release or cancel calls
        // onCompare(false). Returning true consumes every touch, even when there is no editor or
        // the view is disabled.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editor != null && v.isEnabled()) {
                    int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_DOWN) {
                        editor.onCompare(true);
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        editor.onCompare(false);
                    }
                }
                return true;
            }
        });
        // The main screen is set before loading starts, so the bars are right while the photo
        // loads.
        showMainScreen();
        loadPhoto();
    }

    @Override
    protected Bitmap processPhoto(Bitmap photo) {
        // A missing type gives -1, and applyResource then returns the photo unchanged.
        return applyResource(photo, getIntent().getIntExtra(EXTRA_RES_TYPE, -1),
                getIntent().getStringExtra(EditResultUtil.EXTRA_PACKAGE_NAME));
    }

    @Override
    protected void onPhotoLoaded(Bitmap photo) {
        // The function id passed to photoIntent is read back here, with 1 as the default.
        int functionId = getIntent().getIntExtra(EXTRA_FROM, 1);
        editState = new EditState(photo);
        photoView.setImageBitmap(photo);
        // Must follow the EditState creation above, because openHairEditor does nothing while
        // editState is null.
        if (functionId == FUNCTION_BEAUTY) {
            openHairEditor();
        }
    }

    /**
     * The installed store resource drawn on the photo: a filter's lookup image (lut.png) through
     * the lookup filter, a sticker's sticker.png in the middle. Anything else leaves it as it is.
     */
    Bitmap applyResource(Bitmap photo, int resType, String packageName) {
        // No type, no package or a package not installed leaves the photo untouched.
        if (resType == -1 || packageName == null || !ResourceStore.isInstalled(packageName)) {
            return photo;
        }
        File dir = ResourceStore.getResourceDir(packageName);
        if (resType == StickerType.FILTER.getCode()) {
            // decodeFile gives null for a missing or unreadable file, which falls through to the
            // unchanged photo.
            Bitmap lut = BitmapFactory.decodeFile(new File(dir, "lut.png").getAbsolutePath());
            if (lut != null) {
                Bitmap result = new GPUImage(this).applyFilter(photo, new LookupFilter(lut));
                // If GPUImage returns no bitmap, the photo is kept.
                return result != null ? result : photo;
            }
        } else if (resType == StickerType.NORMAL_STICKER.getCode()) {
            Bitmap sticker = BitmapFactory.decodeFile(new File(dir, "sticker.png").getAbsolutePath());
            if (sticker != null) {
                // A third of the photo's shorter side, in the middle.
                float size = Math.min(photo.getWidth(), photo.getHeight()) / 3f;
                return BitmapUtils.drawCentered(photo, sticker, size / Math.max(sticker.getWidth(), sticker.getHeight()));
            }
        }
        return photo;
    }

    private void openHairEditor() {
        // Opening is refused before the photo is loaded or while another editor is open.
        if (editState == null || editor != null) {
            return;
        }
        if (hairEditor == null) {
            hairEditor = new HairEditFragment();
            // commitNow attaches the fragment at once, so createViews can already reach the
            // activity through getActivity.
            getSupportFragmentManager().beginTransaction().add(hairEditor, "hair").commitNow();
            hairEditor.createViews();
        }
        openEditor(hairEditor);
    }

    private void openEditor(BaseEditFragment<View, View, View> fragment) {
        editor = fragment;
        place(topContainer, fragment.getTopView(), 0);
        place(contentContainer, fragment.getContentView(), 0);
        // When showBottomBar is false, null is passed and the bottom container is hidden.
        place(bottomContainer, fragment.showBottomBar() ? fragment.getBottomView() : null,
                fragment.getBottomHeight());
        confirmBar.setVisibility(fragment.hasConfirmBar() ? View.VISIBLE : View.GONE);
        // A height of 0 or less leaves the bar at the height it already has.
        if (fragment.getBarHeight() > 0) {
            confirmBar.getLayoutParams().height = (int) fragment.getBarHeight();
            confirmBar.requestLayout();
        }
        undoView.setVisibility(fragment.showUndoRedo() ? View.VISIBLE : View.GONE);
        redoView.setVisibility(fragment.showUndoRedo() ? View.VISIBLE : View.GONE);
        compareView.setVisibility(fragment.showCompare() ? View.VISIBLE : View.GONE);
        // Undo and redo start disabled; the editor enables them through EditHost once it has
        // steps.
        setUndoEnable(false);
        setRedoEnable(false);
        topBar.setVisibility(fragment.showSaveButton() ? View.VISIBLE : View.GONE);
        toolBar.setVisibility(View.GONE);
        // INVISIBLE keeps the photo's layout space while the editor's content view covers it.
        photoView.setVisibility(View.INVISIBLE);
        // The editor sees the intent before onAttachEditor, so it can use the intent's resource
        // when it attaches.
        fragment.handleIntent(getIntent());
        fragment.onAttachEditor(editState, !attachedOnce);
        attachedOnce = true;
        fragment.onEditorShown();
    }

    private static void place(FrameLayout container, View view, float height) {
        container.removeAllViews();
        // A null view empties and hides the container; a height of 0 or less keeps the container's
        // current height.
        container.setVisibility(view == null ? View.GONE : View.VISIBLE);
        if (view != null) {
            container.addView(view);
            if (height > 0) {
                container.getLayoutParams().height = (int) height;
                container.requestLayout();
            }
        }
    }

    private void showMainScreen() {
        // Only hides the containers; exitEditor is what removes the editor's views.
        topContainer.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        confirmBar.setVisibility(View.GONE);
        topBar.setVisibility(View.VISIBLE);
        toolBar.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
    }

    @Override
    public EditState getImageData() {
        return editState;
    }

    @Override
    public void updateSrcBitmap(Bitmap bitmap) {
        // A null bitmap is ignored; otherwise the state and the shown photo change together.
        if (bitmap != null) {
            editState.setBitmap(bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void exitEditor() {
        if (editor == null) {
            return;
        }
        BaseEditFragment<View, View, View> closing = editor;
        // Cleared before onDetachEditor, so an exitEditor call made while detaching returns at the
        // null check.
        editor = null;
        closing.onDetachEditor(editState);
        topContainer.removeAllViews();
        contentContainer.removeAllViews();
        bottomContainer.removeAllViews();
        showMainScreen();
    }

    @Override
    public void setUndoEnable(boolean enable) {
        setEnable(undoView, enable);
    }

    @Override
    public void setRedoEnable(boolean enable) {
        setEnable(redoView, enable);
    }

    @Override
    public void setCompareEnable(boolean enable) {
        setEnable(compareView, enable);
    }

    @Override
    public void setConfirmEnable(boolean enable) {
        setEnable(confirmView, enable);
    }

    private static void setEnable(View view, boolean enable) {
        view.setEnabled(enable);
        // A disabled button stays visible but is dimmed to 30% opacity.
        view.setAlpha(enable ? 1f : 0.3f);
    }

    @Override
    public void setBottomBarName(int strRes) {
        editorName.setText(strRes);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_back) {
            finish();
        } else if (id == R.id.edit_save) {
            // Save is ignored until the photo has loaded.
            if (editState != null) {
                savePhoto();
            }
        } else if (id == R.id.edit_tool_hair) {
            // Ignored while an editor is already open, because openHairEditor checks for one.
            openHairEditor();
        } else if (editor != null) {
            // Cancel, confirm, undo and redo act only while an editor is open.
            if (id == R.id.edit_cancel) {
                editor.onCancel();
            } else if (id == R.id.edit_confirm) {
                editor.onConfirm();
            } else if (id == R.id.edit_undo) {
                editor.onUndo();
            } else if (id == R.id.edit_redo) {
                editor.onRedo();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isLoading()) {
            // Back does nothing while the photo is loading.
            return;
        }
        // An open editor may consume the back press; otherwise the default handling runs.
        if (editor == null || !editor.onBack()) {
            super.onBackPressed();
        }
    }

    @Override
    protected Bitmap renderResult() {
        return editState.getBitmap();
    }
}
