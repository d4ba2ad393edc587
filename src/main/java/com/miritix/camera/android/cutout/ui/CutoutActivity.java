/*
 * Hosts a cutout editor. It reads a PhotoSourceBean from the launching intent, loads its bitmap
 * off the main thread, shrinks it to screen bounds and gives CutoutImageView a copy sized to the
 * view. The image view reports loading, edit progress, undo/redo availability, errors and the
 * final bitmap through one listener. The activity mirrors those reports into button alpha, the
 * confirm button's enabled state and a progress bar. On a result it saves a PNG and returns its
 * path with result code 11001.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cutout.widget.CutoutImageView;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.shoot.config.CameraPaths;
import com.miritix.camera.android.ui.CheckableImageView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtils;
import com.miritix.camera.android.util.ScreenInfo;
import com.miritix.camera.android.util.ViewBoundsUtil;
import com.miritix.camera.faceunity.util.FaceUnityConfig;

import org.opencv.android.OpenCVLoader;

/**
 * Cutout Activity
 */

public class CutoutActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "CutoutActivity";
    /**
     * Key for the saved file path in the result intent, which may carry null when no bitmap came
     * back.
     */
    public static final String CUTOUT_PATH = "cutout_path";
    /**
     * Read with a default of -1, so the two-argument launcher leaves functionId at -1.
     */
    public static final String FUNCTION_ID = "function_id";
    private TextView cutoutText;
    private TextView eraserText;
    private CutoutImageView cutoutImageView;
    /**
     * Set in init and passed back unchanged under "res_bean" in the result intent.
     */
    private PhotoSourceBean photoSourceBean;
    /**
     * The screen-bounded bitmap, which is the loaded bitmap itself when scaleBitmap finds no
     * scaling needed.
     */
    private Bitmap sourceBitmap;

    private ImageView confirmButton;
    private ProgressBar progressBar;
    private LinearLayout eraserLayout;
    private LinearLayout cutoutLayout;
    private CheckableImageView eraserCheck;
    private CheckableImageView cutoutCheck;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView backButton;
    private int functionId;

    private com.miritix.camera.android.cutout.dialog.CutoutExitDialog exitDialog;
    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    /**
     * Assigned in startLoading and stopped in hideLoadingLayout or onDestroy, whichever comes
     * first.
     */
    private AnimationDrawable loadingAnimation;

    /**
     * Uses request code 20001 with the bean under "res_bean" and no function id.
     */
    public static void startCutoutActivity(Activity activity, PhotoSourceBean photoSourceBean) {
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        activity.startActivityForResult(intent, 20001);
    }

    public static void startCutoutActivity(Activity activity, PhotoSourceBean photoSourceBean, int functionId) {
        Intent intent = new Intent(activity, CutoutActivity.class);
        intent.putExtra("res_bean", photoSourceBean);
        intent.putExtra(FUNCTION_ID, functionId);
        activity.startActivityForResult(intent, 20001);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        Intent data = getIntent();
        // A null bean finishes the activity before setContentView, so no view fields get bound on
        // that path.
        photoSourceBean = EditResultUtil.getResultBean(data);
        functionId = data.getIntExtra(FUNCTION_ID, -1);
        if (photoSourceBean == null) {
            Toast.makeText(this, R.string.fd, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Called before the layout is inflated, and its boolean return value is ignored.
            OpenCVLoader.initDebug();
            setContentView(R.layout.a6);
            bindViews();
            // Must follow bindViews, because onPreExecute calls startLoading, which uses
            // loadingLayout and loadingImage.
            loadImage();
        }
    }

    private void loadImage() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before the background load starts, so the loading
                // animation shows at once.
                startLoading();
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the main thread, and a null return is handled as a load failure in
                // onPostExecute.
                return BitmapLoader.loadBitmap(photoSourceBean);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Nothing is shown, not even the failure toast, once the user has left during
                // the load.
                if (isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    Toast.makeText(CutoutActivity.this, R.string.fd, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The full-screen loading layout stays up until CutoutImageView calls
                // onLoadFinished.
                showBitmap(bitmap);
            }
        }.execute();
    }

    private void showBitmap(final Bitmap bitmap) {
        sourceBitmap = scaleBitmap(bitmap);
        RectF rect = ViewBoundsUtil.getBounds(cutoutImageView);
        // If the view has not been laid out yet, its rect is empty and the bitmap is handed over
        // after its next layout.
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && rect.width() > 0 && rect.height() > 0) {
            final Bitmap scaledBitmap = cutoutImageView.createScaledBitmap(sourceBitmap, (int) rect.width(), (int)rect.height());
            cutoutImageView.setImageBitmap(scaledBitmap, true);
        } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            cutoutImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    showBitmap(bitmap);
                }
            });
        }
    }

    private void bindViews() {
        cutoutText = (TextView) findViewById(R.id.fo);
        eraserText = (TextView) findViewById(R.id.fr);
        cutoutImageView = (CutoutImageView) findViewById(R.id.ft);
        confirmButton = (ImageView) findViewById(R.id.gp);
        backButton = (ImageView) findViewById(R.id.gn);
        progressBar = (ProgressBar) findViewById(R.id.fx);
        eraserCheck = (CheckableImageView) findViewById(R.id.fs);
        cutoutCheck = (CheckableImageView) findViewById(R.id.fn);
        eraserLayout = (LinearLayout) findViewById(R.id.oe);
        cutoutLayout = (LinearLayout) findViewById(R.id.od);
        undoButton = (ImageView) findViewById(R.id.gz);
        redoButton = (ImageView) findViewById(R.id.gw);
        loadingLayout = (LinearLayout) findViewById(R.id.nz);
        loadingImage = (ImageView) findViewById(R.id.nx);

        // Confirm starts dimmed and disabled, and only onStateChanged(true) enables it, which also
        // lets confirmExit finish without a dialog until then.
        confirmButton.setAlpha(0.3f);
        confirmButton.setEnabled(false);

        cutoutLayout.setOnClickListener(this);
        eraserLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        // onStateChanged and onResult post their work through runOnUiThread, which runs it at once
        // on the main thread and queues it otherwise.
        cutoutImageView.setOnImageChangeListener(new com.miritix.camera.android.cutout.listener.OnImageChangeListener() {
            @Override
            public void onLoadFinished() {
                hideLoadingLayout();
            }

            @Override
            public void onEditStart() {
                // Edit progress uses the small progress bar and disables touch on the image view,
                // and onEditEnd restores both.
                showProgress();
            }

            @Override
            public void onEditEnd() {
                hideProgress();
            }

            @Override
            public void onError() {
                Toast.makeText(CutoutActivity.this, getResources().getString(R.string.cf), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onStateChanged(final boolean canConfirm) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undo and redo are only dimmed to 0.3 alpha, never disabled, so taps
                        // still reach undo() and redo().
                        redoButton.setAlpha(cutoutImageView.canRedo() ? 1 : 0.3f);
                        undoButton.setAlpha(cutoutImageView.canUndo() ? 1 : 0.3f);
                        confirmButton.setAlpha(canConfirm ? 1 : 0.3f);
                        confirmButton.setEnabled(canConfirm);
                    }
                });
            }

            @Override
            public void onResult(final Bitmap bitmap) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The file name embeds FaceUnityConfig's tag, and a null bitmap skips
                        // saving so the intent carries a null path.
                        final String imgName = "AplusCamera_" + FaceUnityConfig.getFileNameTag() + "_a.png";
                        String path = null;
                        if (bitmap != null)
                            path = FaceUnityConfig.saveBitmap(bitmap, CameraPaths.SAVE_DIR, imgName);
                        Intent intent = new Intent();
                        intent.putExtra(CUTOUT_PATH, path);
                        intent.putExtra("res_bean", photoSourceBean);
                        // Returns 11001 with the original bean, whether or not the save produced a
                        // path.
                        setResult(11001, intent);
                        finish();
                    }
                });
            }
        });

        // Starts in cutout type 1 paired with mode 0, the same pairing the cutout tab click uses.
        cutoutImageView.setCutoutType(1);
        setMode(0);
    }

    @Override
    public void onClick(View v) {
        // Drops a repeated tap on the same view id that ClickUtils judges too fast.
        if (ClickUtils.isFastClickOn(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.gn:
                confirmExit();
                break;
            case R.id.gp:
                // Progress is shown before the combine request and hidden again in onResult.
                showProgress();
                EventTracker.trackEvent(this, "CutoutConfirmCli");
                cutoutImageView.onCombinedBitmap();
                break;
            case R.id.od:
                // Cutout type 1 always goes with mode 0 and eraser type 0 with mode 1, because
                // setMode only updates the tab visuals.
                cutoutImageView.setCutoutType(1);
                EventTracker.trackEvent(this, "CutoutMoreCli");
                setMode(0);
                break;
            case R.id.oe:
                EventTracker.trackEvent(this, "CutoutEraserCli");
                setMode(1);
                cutoutImageView.setCutoutType(0);
                break;
            case R.id.gz:
                EventTracker.trackEvent(this, "CutoutUndoCli");
                cutoutImageView.undo();
                break;

            case R.id.gw:
                EventTracker.trackEvent(this, "CutoutRedoCli");
                cutoutImageView.redo();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        // The confirm button's enabled state stands in for whether there is a result to lose, so
        // exit asks first only then.
        if (confirmButton.isEnabled()) {
            // Built lazily on first need and reused on later exits.
            if (exitDialog == null) {
                exitDialog = new com.miritix.camera.android.cutout.dialog.CutoutExitDialog(this);
            }
            exitDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Shows only the inline progress bar, while startLoading shows the separate full-screen
     * loading layout.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cutoutImageView.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cutoutImageView.setEnabled(true);
                // Forces a redraw once input is re-enabled after an edit or combine.
                cutoutImageView.invalidate();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void startLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Sets the resource before reading it back, and the cast requires that drawable to be an
        // AnimationDrawable.
        loadingImage.setImageResource(R.drawable.c8);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
    }

    public void hideLoadingLayout() {
        // Makes repeated onLoadFinished calls harmless by acting only while the layout is visible.
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    // Scales the bitmap down to the screen bounds, keeping its aspect ratio
    private Bitmap scaleBitmap(Bitmap bitmap) {

        // On a 1080x1920 screen, a 4000x3000 image has scale 1.33, goes to the width branch and
        // becomes 1080x810. A 3000x4000 image has scale 0.75: 1440x1920 would exceed the screen's
        // width, so it becomes 1080x1440. A square image takes the height branch.
        double width = bitmap.getWidth();
        double height = bitmap.getHeight();
        double scale = width / height;
        double targetWidth, targetHeight;

        if (scale > 1) {
            if (bitmap.getWidth() <= ScreenInfo.screenWidth) {
                return bitmap;
            }
            targetWidth = ScreenInfo.screenWidth;
            targetHeight = targetWidth / scale;
        } else {
            if (bitmap.getHeight() <= ScreenInfo.screenHeight) {
                return bitmap;
            }
            targetHeight = ScreenInfo.screenHeight;
            targetWidth = targetHeight * scale;
            if (targetWidth > ScreenInfo.screenWidth) {
                targetWidth = ScreenInfo.screenWidth;
                targetHeight = targetWidth / scale;
            }
        }

        // The int casts truncate, so 1080/1.333... gives 810 and fractional pixels are dropped.
        return Bitmap.createScaledBitmap(bitmap, (int) targetWidth, (int) targetHeight, true);
    }

    // mode 0: cutout, mode 1: eraser
    private void setMode(int mode) {
        // Exactly one tab is checked and tinted with colorAccent, while the other uses
        // edit_text_color.
        eraserCheck.setChecked(mode == 1);
        cutoutCheck.setChecked(mode == 0);
        eraserText.setTextColor(mode == 1 ? this.getResources().getColor(R.color.colorAccent) :
                this.getResources().getColor(R.color.edit_text_color));
        cutoutText.setTextColor(mode == 0 ? this.getResources().getColor(R.color.colorAccent) :
                this.getResources().getColor(R.color.edit_text_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the path where init finished before bindViews ran.
        if (cutoutImageView != null) {
            cutoutImageView.onDestroy();
        }
        // Stops a loading animation that onLoadFinished never ended and drops the reference.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
    }
}
