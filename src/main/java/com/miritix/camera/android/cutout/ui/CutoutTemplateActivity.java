/*
 * Builds a picture of a cut-out subject laid over a background bitmap, and saves it. onCreate
 * fills the template strip and shows the first template as the background. On a fresh start only,
 * it also opens the gallery to pick the subject. onActivityResult takes the cutout file, or a
 * background photo that it loads on a background task. background and foreground are the shared
 * state: showPreview recombines them after either changes, and updateSaveButton enables saving
 * only when both exist and no save is running. save composes the picture on a background task and,
 * on success, calls BigPhotoActivity.finishAndStaBigAct.
 */
package com.miritix.camera.android.cutout.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.save.ImageSaveCallback;
import com.miritix.camera.android.edit.save.ImageSaver;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.BitmapUtils;

/**
 * Lays a cut-out subject over a background: one of the built-in templates or a photo of the user's.
 * The subject is picked in the gallery (mode 37) and cut out in CutoutActivity; the own background
 * comes from the gallery (mode 38). Save writes the picture and opens it in the preview.
 */
public class CutoutTemplateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes let onActivityResult tell which gallery launch returned. The result is used
     * only if the gallery answers with the matching RESULT_CUTOUT or RESULT_BACKGROUND code.
     */
    private static final int REQUEST_FOREGROUND = 10037;
    private static final int REQUEST_BACKGROUND = 10038;
    /** Gallery modes: pick and cut out the subject; pick the background. */
    private static final int MODE_FOREGROUND = 37;
    private static final int MODE_BACKGROUND = 38;
    /**
     * Result codes expected back from the gallery flow. Any other code, including a cancel, is
     * ignored.
     */
    private static final int RESULT_CUTOUT = 11001;
    private static final int RESULT_BACKGROUND = 11002;
    /**
     * Background templates in strip order. The first one is also the default background set in
     * onCreate.
     */
    private static final int[] TEMPLATES = {R.drawable.cutout_template_1, R.drawable.cutout_template_2, R.drawable.cutout_template_3};

    private ImageView previewView;
    private View saveButton;
    /**
     * setBackground ignores null, so background only ever changes to a decoded bitmap. foreground
     * stays null until a cutout file decodes.
     */
    private Bitmap background;
    private Bitmap foreground;
    /**
     * True from the tap on save until a failed save reports back. It keeps the button disabled and
     * makes save ignore repeated taps.
     */
    private boolean saving;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cutout_template);
        previewView = findViewById(R.id.cutout_template_preview);
        saveButton = findViewById(R.id.cutout_template_save);
        saveButton.setOnClickListener(this);
        findViewById(R.id.cutout_template_back).setOnClickListener(this);
        findViewById(R.id.cutout_template_pick).setOnClickListener(this);
        findViewById(R.id.cutout_template_own).setOnClickListener(this);
        LinearLayout list = findViewById(R.id.cutout_template_list);
        // Thumbnails are square, with a gap of an eighth of their side after each one. For
        // example, 96 px thumbnails are spaced 12 px apart.
        int size = getResources().getDimensionPixelSize(R.dimen.cutout_template_thumb);
        for (int i = 0; i < TEMPLATES.length; i++) {
            // A final copy per iteration, so each click listener decodes its own template.
            final int resId = TEMPLATES[i];
            ImageView item = new ImageView(this);
            item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.setImageResource(resId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(size / 8);
            // Inserting at index i keeps the templates in array order, ahead of any children the
            // layout already holds.
            list.addView(item, i, params);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBackground(BitmapFactory.decodeResource(getResources(), resId));
                }
            });
        }
        // The preview starts with the first template, so it shows a background before any subject
        // exists.
        setBackground(BitmapFactory.decodeResource(getResources(), TEMPLATES[0]));
        updateSaveButton();
        // After a recreation, the gallery is not reopened.
        if (savedInstanceState == null) {
            pickForeground();
        }
    }

    private void pickForeground() {
        GalleryActivity.startGalleryForResultActivity(this, MODE_FOREGROUND, REQUEST_FOREGROUND);
    }

    /**
     * A failed decode shows a toast and keeps the previous background.
     */
    private void setBackground(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, R.string.fd, Toast.LENGTH_SHORT).show();
            return;
        }
        background = bitmap;
        showPreview();
    }

    private void showPreview() {
        // Without a subject, the bare background is shown. Otherwise a new combined bitmap is
        // built on the main thread on every call.
        previewView.setImageBitmap(foreground == null ? background : combine(background, foreground));
    }

    private void updateSaveButton() {
        // When not ready, the button is both disabled and faded to alpha 0.3.
        boolean ready = foreground != null && background != null && !saving;
        saveButton.setEnabled(ready);
        saveButton.setAlpha(ready ? 1f : 0.3f);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is dropped before the request code is checked.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_FOREGROUND && resultCode == RESULT_CUTOUT) {
            String path = data.getStringExtra(CutoutActivity.CUTOUT_PATH);
            // The cutout arrives as a file path and is decoded at full size here. A missing path
            // or an unreadable file shows the toast and keeps the previous subject.
            Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                Toast.makeText(this, R.string.fd, Toast.LENGTH_SHORT).show();
                return;
            }
            foreground = bitmap;
            showPreview();
            updateSaveButton();
        } else if (requestCode == REQUEST_BACKGROUND && resultCode == RESULT_BACKGROUND) {
            // The gallery returns the chosen photo as a serialized PhotoSourceBean under
            // "res_bean". Loading it runs off the main thread.
            final PhotoSourceBean bean = (PhotoSourceBean) data.getSerializableExtra("res_bean");
            if (bean == null) {
                return;
            }
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    return BitmapLoader.loadBitmap(bean);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // If the activity is finishing by the time the load ends, the bitmap is not
                    // applied.
                    if (!isFinishing()) {
                        setBackground(bitmap);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cutout_template_back:
                finish();
                break;
            case R.id.cutout_template_pick:
                pickForeground();
                break;
            case R.id.cutout_template_own:
                GalleryActivity.startGalleryForResultActivity(this, MODE_BACKGROUND, REQUEST_BACKGROUND);
                break;
            case R.id.cutout_template_save:
                save();
                break;
        }
    }

    /**
     * The background with the subject laid over it, centred and fitted inside.
     */
    static Bitmap combine(Bitmap background, Bitmap foreground) {
        // The smaller of the two ratios fits the whole subject inside the background. For example,
        // a 1080x1920 background and a 540x540 subject give min(2, 3.56) = 2, and the scale goes
        // to BitmapUtils.drawCentered.
        float scale = Math.min(background.getWidth() * 1f / foreground.getWidth(), background.getHeight() * 1f / foreground.getHeight());
        return BitmapUtils.drawCentered(background, foreground, scale);
    }

    private void save() {
        // The same conditions as updateSaveButton, checked again so a tap that arrives while
        // saving does nothing.
        if (foreground == null || background == null || saving) {
            return;
        }
        // Set before the task starts, so a second tap cannot start a second save.
        saving = true;
        updateSaveButton();
        // Captured so the task combines the bitmaps from the moment of the tap, even if a new
        // background or subject is picked during the save.
        final Bitmap back = background;
        final Bitmap front = foreground;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // The outcome is handled in the callback. runOnUiThread brings it to the main
                // thread whatever thread the callback runs on.
                return ImageSaver.save(CutoutTemplateActivity.this, combine(back, front), new ImageSaveCallback() {
                    @Override
                    public void onSaved(final boolean success, Uri uri) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                // On success, saving stays true and the button stays disabled. On
                                // failure, it is re-enabled for another try.
                                if (success) {
                                    BigPhotoActivity.finishAndStaBigAct(CutoutTemplateActivity.this);
                                } else {
                                    saving = false;
                                    updateSaveButton();
                                }
                            }
                        });
                    }
                });
            }
        }.execute();
    }
}
