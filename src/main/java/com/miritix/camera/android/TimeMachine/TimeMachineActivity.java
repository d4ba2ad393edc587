/*
 * Decodes a source photo, shows it in a GPU image view and lets the user blend a chosen effect
 * into the face with two sliders. Once the photo is decoded, three asynchronous loads start: a
 * face mask, a textured copy with the background color, and a face model built with effect index
 * 2. Each completion callback sets its own flag and calls tryApplyFilter only when the other two
 * flags are already set, so the filter is built from all three results whatever order they arrive
 * in. Slider and list changes then update that filter and re-render. Saving renders the full-size
 * source through a second filter with the same levels, writes it, and on success moves on to the
 * photo view.
 */
package com.miritix.camera.android.TimeMachine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.edit.save.ImageSaveCallback;
import com.miritix.camera.android.edit.save.ImageSaver;
import com.miritix.camera.android.filter.image.GPUImage;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.model.CacheManager;
import com.miritix.camera.android.model.ModelCallback;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.TimeMachine.adapter.TimeMachineAdapter;
import com.miritix.camera.android.TimeMachine.model.TimeMachineSource;
import com.miritix.camera.android.TimeMachine.filter.TimeMachineFilter;
import com.miritix.camera.android.TimeMachine.util.MaskCallback;
import com.miritix.camera.android.TimeMachine.util.TimeMachineImageUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class TimeMachineActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Fill color passed to TimeMachineImageUtils.applyTexture with the decoded source; its result
     * comes back through textureCallback.
     */
    private static final int BACKGROUND_COLOR = Color.parseColor("#eaeaea");
    /**
     * Start positions of the sliders on their 0–100 scale; 50 becomes a level of 0.5 in the
     * filter.
     */
    public static final int DEFAULT_HAIR_VALUE = 50;
    public static final int DEFAULT_FACE_VALUE = 50;
    public static final int MESH_WIDTH = 10;
    public static final int MESH_HEIGHT = 20;
    private RecyclerView recyclerView;
    private TimeMachineAdapter filterAdapter;
    private View saveButton;
    private GPUImageView imageView;
    private PhotoSourceBean sourceBean;
    private FrameLayout loadingView;
    private TimeMachineSource faceModel;
    private AppCompatSeekBar faceSeekBar;
    private AppCompatSeekBar hairSeekBar;
    private TimeMachineFilter timeMachineFilter;
    /**
     * Starts at 2 because loadFaceModel first builds the model with effectResIds[2], so the
     * tracked item name matches the effect shown before any selection.
     */
    private int selectedIndex = 2;

    /**
     * Readiness flags, each set by its own callback; whichever result arrives last sees the other
     * two flags set and triggers tryApplyFilter.
     */
    private boolean maskLoaded;
    private boolean textureLoaded;
    private boolean modelLoaded;

    private Bitmap textureBitmap;
    private Bitmap maskBitmap;
    private Bitmap sourceBitmap;
    private boolean fromResource;
    /**
     * Effect drawables indexed by list position; an index from the adapter must lie in 0..4.
     */
    private int[] effectResIds = new int[]{R.drawable.nt, R.drawable.nu, R.drawable.nv, R.drawable.nw, R.drawable.nx};
    /**
     * Decoded effect bitmaps keyed by index, filled lazily by the selection handler and by
     * loadFaceModel so each drawable is decoded at most once; cleared and nulled in onDestroy.
     */
    private HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Unlike the mask and model callbacks, this one posts its work to the UI thread before
     * touching activity state.
     */
    private GPUImage.ResultCallback<Bitmap> textureCallback = new GPUImage.ResultCallback<Bitmap>() {
        @Override
        public void onResult(final Bitmap result) {
            CameraApp.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textureLoaded = true;
                    textureBitmap = result;
                    if (maskLoaded && modelLoaded) {
                        tryApplyFilter();
                    }
                }
            });
        }
    };

    /**
     * Handed to detectMask only through a WeakReference, so this field is the strong reference
     * that keeps the callback reachable while the activity lives.
     */
    private MaskCallback maskCallback = new MaskCallback() {

        @Override
        public void onMaskReady(Bitmap maskBitmap) {
            maskLoaded = true;
            TimeMachineActivity.this.maskBitmap = maskBitmap;
            if (modelLoaded && textureLoaded) {
                tryApplyFilter();
            }
        }
    };
    /**
     * Also passed as a WeakReference, to CacheManager.loadModel; the field keeps it reachable.
     */
    ModelCallback modelCallback = new ModelCallback() {
        @Override
        public void onModelLoaded(TimeMachineSource source) {
            modelLoaded = true;
            faceModel = source;
            if (maskLoaded && textureLoaded) {
                tryApplyFilter();
            }
        }
    };
    /**
     * 50 * 1.0f / 100 = 0.5, matching the sliders' start positions; saveImage reads these levels,
     * so they must mirror the sliders.
     */
    private float faceLevel = DEFAULT_FACE_VALUE * 1.0f / 100;
    private float hairLevel = DEFAULT_HAIR_VALUE * 1.0f / 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent or a result bean the screen closes before any layout is set, so the
        // view fields stay null.
        if (intent == null) {
            finish();
            return;
        }
        sourceBean = EditResultUtil.getResultBean(intent);
        if (sourceBean == null) {
            finish();
            return;
        }
        // Order matters: the adapter setup needs recyclerView, and the loads need imageView and
        // recyclerView for display.
        setContentView(R.layout.ab);
        initViews();
        initDatas();
        loadSourceBitmap();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.a2h);
        imageView = findViewById(R.id.jq);
        hairSeekBar = findViewById(R.id.a2i);
        faceSeekBar = findViewById(R.id.kl);
        loadingView = findViewById(R.id.nz);
        hairSeekBar.setOnSeekBarChangeListener(this);
        faceSeekBar.setOnSeekBarChangeListener(this);
        // The listener is already registered, but onProgressChanged returns early here because
        // timeMachineFilter is still null.
        hairSeekBar.setProgress(DEFAULT_HAIR_VALUE);
        faceSeekBar.setProgress(DEFAULT_FACE_VALUE);
        // Sliders stay disabled until the filter inputs are ready
        hairSeekBar.setEnabled(false);
        faceSeekBar.setEnabled(false);
        findViewById(R.id.b8).setOnClickListener(this);
        saveButton = findViewById(R.id.y2);
        saveButton.setOnClickListener(this);
    }

    public void initDatas() {
        // Selection handler for the horizontal effect list; it swaps the effect bitmap on the
        // model and on the live filter.
        filterAdapter = new TimeMachineAdapter(this, new ItemSelectListener() {
            @Override
            public void onItemSelected(int index) {
                selectedIndex = index;
                // Before the filter exists only the index is remembered; the sliders are still
                // disabled at that point.
                if (timeMachineFilter == null) {
                    return;
                }
                // Reset hair to its default on every new effect; hairLevel is then reread from the
                // slider, so it is 0.5 whether or not setProgress fired a change callback.
                hairSeekBar.setProgress(DEFAULT_HAIR_VALUE);
                Bitmap bitmap = bitmapCache.get(index);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), effectResIds[index]);
                    bitmapCache.put(index, bitmap);
                }
                // The model gets the effect too, because saveImage builds its own filter from
                // faceModel and would otherwise save the previous effect.
                faceModel.setEffectBitmap(bitmap);
                hairLevel = hairSeekBar.getProgress() * 1.0f / 100;
                timeMachineFilter.setHairLevel(hairLevel);
                timeMachineFilter.setEffectBitmap(bitmap);
                imageView.requestRender();
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(filterAdapter);
        recyclerView.setItemAnimator(null);
    }

    private void loadSourceBitmap() {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap bitmap;
                // Resource-type sources are decoded from app resources and flagged fromResource,
                // which exempts them from the subscription check in onClick.
                if (PhotoSourceBean.PhotoSourceType.isResource(sourceBean.getType())) {
                    fromResource = true;
                    bitmap = BitmapFactory.decodeResource(getResources(), sourceBean.getResouceId());
                } else {
                    bitmap = BitmapLoader.loadBitmap(sourceBean);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(final Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // Left while decoding: nothing is done, as onDestroy has already released the
                // caches. A failed decode closes the screen with a message.
                if (isFinishing()) {
                    return;
                }
                if (bitmap == null) {
                    Toast.makeText(TimeMachineActivity.this, R.string.fd, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // Kept at full size for saveImage, which renders this bitmap rather than the
                // on-screen view; the three loads below then run in parallel.
                sourceBitmap = bitmap;
                displayImage(bitmap);
                detectFaceMask(bitmap);
                loadFaceModel(bitmap);
                applyBackgroundColor(bitmap);
            }
        }.execute();
    }

    private void applyBackgroundColor(Bitmap sourceBitmap) {
        TimeMachineImageUtils.applyTexture(sourceBitmap, textureCallback, BACKGROUND_COLOR);
    }

    private void detectFaceMask(Bitmap sourceBitmap) {
        TimeMachineImageUtils.detectMask(sourceBitmap, new WeakReference<>(maskCallback));
    }

    private void loadFaceModel(Bitmap sourceBitmap) {
        // The model is always first built with the cached index-2 effect; a later selection of
        // index 2 reuses this same bitmap object.
        Bitmap renderBitmap = bitmapCache.get(2);
        if (renderBitmap == null) {
            renderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nv);
            bitmapCache.put(2, renderBitmap);
        }
        CacheManager.getInstance().loadModel(renderBitmap, sourceBitmap, new WeakReference<>(modelCallback));
    }


    private void displayImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Wait for layout so the view size is known, then fit the image inside it
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int maxWidth = imageView.getWidth();
                int maxHeight = imageView.getHeight();
                int bitmapW = bitmap.getWidth();
                int bitmapH = bitmap.getHeight();
                int outputW = maxWidth;
                int outputH = maxHeight;
                // Compare aspect ratios to choose the bound side. Example: view 1000x1500 (0.667)
                // and bitmap 2000x1000 (2.0): width-bound, so outputH = 1000 / 2000 * 1000 + 0.5 →
                // 500. Adding 0.5 before the int cast rounds to the nearest pixel.
                if (bitmapW * 1.0f / bitmapH >= maxWidth * 1.0f / maxHeight) {
                    outputH = (int) (maxWidth * 1.0f / bitmapW * bitmapH + 0.5f);
                } else {
                    outputW = (int) (maxHeight * 1.0f / bitmapH * bitmapW + 0.5f);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                params.width = outputW;
                params.height = outputH;
                imageView.setLayoutParams(params);
                imageView.setScaleType(GPUImageBase.ScaleType.FIT_CENTER);
                imageView.setImage(bitmap);
            }
        });

    }

    // Called once the mask, the texture and the face model have all been loaded
    private void tryApplyFilter() {
        if (isFinishing()) {
            return;
        }
        // Reached even when the model failed to load (faceModel null). The sliders are then
        // enabled, but onProgressChanged returns early while timeMachineFilter is null, and saving
        // is disabled and dimmed.
        loadingView.setVisibility(View.GONE);
        hairSeekBar.setEnabled(true);
        faceSeekBar.setEnabled(true);
        if (faceModel == null) {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.6f);
            Toast.makeText(this, R.string.ef, Toast.LENGTH_SHORT).show();
        } else {
            // The live preview filter combines the model with the texture and mask delivered by
            // the callbacks.
            timeMachineFilter = new TimeMachineFilter(faceModel, textureBitmap, maskBitmap);
            imageView.setFilter(timeMachineFilter);
        }
    }

    public static void startTimeMachineActivity(Context context, PhotoSourceBean bean) {
        Intent intent = new Intent(context, TimeMachineActivity.class);
        intent.putExtra("res_bean", bean);
        context.startActivity(intent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (timeMachineFilter == null) {
            return;
        }
        // Maps progress 0–100 to a level of 0.0–1.0, e.g. 75 → 0.75; any seek bar other than
        // faceSeekBar is treated as the hair slider.
        float value = progress * 1.0f / 100;
        if (seekBar == faceSeekBar) {
            faceLevel = value;
            timeMachineFilter.setFaceLevel(faceLevel);
        } else {
            hairLevel = value;
            timeMachineFilter.setHairLevel(hairLevel);
        }
        imageView.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onBackPressed() {
        // Back returns to HomeActivity on PAGE_HOME instead of the default finish.
        HomeActivity.startActivityWithSingleTop(TimeMachineActivity.this, HomeActivity.PAGE_HOME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b8:
                // Navigates home only once the loading overlay is hidden, that is after
                // tryApplyFilter has run and while no save is in progress.
                if (loadingView != null && loadingView.getVisibility() == View.GONE) {
                    HomeActivity.startActivityWithSingleTop(this, HomeActivity.PAGE_HOME);
                }
                break;
            case R.id.y2:
                // Saving own photos requires a subscription; bundled sample images are free
                if (!fromResource && !FeatureToggle.isEnabled()) {
                    SubscribeActivity.startActivity(this, 14);
                    Toast.makeText(this, R.string.jl, Toast.LENGTH_SHORT).show();
                    return;
                }
                // selectedIndex starts at 2, the effect the model is first built with.
                EventTracker.trackEvent(this, "TimeMachineSave", filterAdapter != null ? filterAdapter.getItemNames()[selectedIndex] : "");
                // With no model, the click is only tracked; the button is also disabled in that
                // case by tryApplyFilter.
                if (faceModel != null) {
                    saveImage();
                }
                break;
        }
    }

    private void saveImage() {
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                // The visible overlay blocks the back key through onKeyUp and the home button
                // through the visibility check in onClick.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... strings) {
                // A separate filter is built off the UI thread with the current levels; the
                // preview keeps its own. It is applied to the full source bitmap rather than to the
                // on-screen view.
                TimeMachineFilter saveFilter = new TimeMachineFilter(faceModel, textureBitmap, maskBitmap);
                saveFilter.setFaceLevel(faceLevel);
                saveFilter.setHairLevel(hairLevel);
                // Renders through the preview view's GPUImage instance, but with saveFilter on
                // sourceBitmap, so the output has the source's resolution.
                Bitmap bitmap = imageView.getGPUImage().applyFilter(sourceBitmap, saveFilter);
                // The outcome is handled in the save callback; onPostExecute does nothing with the
                // returned flag.
                return ImageSaver.save(TimeMachineActivity.this, bitmap, new ImageSaveCallback() {
                    @Override
                    public void onSaved(boolean success, Uri uri) {
                        // Checked twice: once on the callback's thread, and again on the UI
                        // thread, because the activity may finish between posting and running.
                        if (isFinishing()) {
                            return;
                        }
                        TimeMachineActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                if (!success) {
                                    loadingView.setVisibility(View.GONE);
                                    Toast.makeText(TimeMachineActivity.this, R.string.edit_save_failed, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // On success the overlay is left visible while the screen hands
                                // over to the photo view.
                                BigPhotoActivity.finishAndStaBigAct(TimeMachineActivity.this);
                            }
                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

            }
        }.execute();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Block back while the loading overlay is shown
        if (keyCode == KeyEvent.KEYCODE_BACK && loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the decoded effects, the three filter inputs and the model cache; each field is
        // nulled after recycling so later checks see null instead of a recycled bitmap.
        bitmapCache.clear();
        bitmapCache = null;
        if (textureBitmap != null) {
            textureBitmap.recycle();
            textureBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        CacheManager.getInstance().release();
    }
}
