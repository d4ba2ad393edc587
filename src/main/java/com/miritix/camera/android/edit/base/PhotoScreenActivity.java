package com.miritix.camera.android.edit.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.edit.save.ImageSaveCallback;
import com.miritix.camera.android.edit.save.ImageSaver;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.util.AsyncTask;

/**
 * Base of the screens that open one photo (the photo editor, the art filter, the wallpaper): loads
 * the photo of the intent off the main thread while loadingView shows, and saves a result through
 * ImageSaver, then opens the saved photo. Back waits while loadingView shows.
 */
public abstract class PhotoScreenActivity extends BaseActivity {

    /** Where the screen was opened from (the gallery mode or camera entry). */
    protected static final String EXTRA_FROM = "from";

    protected View loadingView;

    protected static Intent photoIntent(Activity activity, Class<?> screen, PhotoSourceBean bean, int from) {
        Intent intent = new Intent(activity, screen);
        intent.putExtra(EditResultUtil.EXTRA_BEAN, bean);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    protected void loadPhoto() {
        final PhotoSourceBean bean = (PhotoSourceBean) getIntent().getSerializableExtra(EditResultUtil.EXTRA_BEAN);
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap = bean == null ? null : BitmapLoader.loadBitmap(bean);
                return bitmap == null ? null : processPhoto(bitmap);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (bitmap == null) {
                    Toast.makeText(PhotoScreenActivity.this, R.string.edit_load_failed, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                onPhotoLoaded(bitmap);
            }
        }.execute();
    }

    /** Runs off the main thread on the loaded photo; what it returns is shown. */
    protected Bitmap processPhoto(Bitmap photo) {
        return photo;
    }

    protected abstract void onPhotoLoaded(Bitmap photo);

    /** Runs off the main thread at save: the bitmap to save. */
    protected Bitmap renderResult() {
        return null;
    }

    protected boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    protected void savePhoto() {
        if (isLoading()) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                Bitmap result = renderResult();
                return result != null && ImageSaver.save(PhotoScreenActivity.this, result, new ImageSaveCallback() {
                    @Override
                    public void onSaved(final boolean success, Uri uri) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPhotoSaved(success);
                            }
                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (!saved) {
                    onPhotoSaved(false);
                }
            }
        }.execute();
    }

    private void onPhotoSaved(boolean success) {
        // Once only: the callback and a false return may both report a failure.
        if (isFinishing() || !isLoading()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (success) {
            BigPhotoActivity.finishAndStaBigAct(this);
        } else {
            Toast.makeText(this, R.string.edit_save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isLoading()) {
            super.onBackPressed();
        }
    }
}
