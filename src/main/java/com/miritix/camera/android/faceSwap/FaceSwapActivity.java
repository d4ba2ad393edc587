package com.miritix.camera.android.faceSwap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.TimeMachine.ItemSelectListener;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cache.CacheManager;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.edit.save.ImageSaveCallback;
import com.miritix.camera.android.edit.save.ImageSaver;
import com.miritix.camera.android.faceSwap.adapter.FaceSwapAdapter;
import com.miritix.camera.android.faceSwap.data.FaceSwapPresets;
import com.miritix.camera.android.faceSwap.filter.FaceSwapFilter;
import com.miritix.camera.android.faceSwap.model.FaceSwapItem;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.filter.renderer.BaseRenderer;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.subscribe.callback.SubscribeCallback;
import com.miritix.camera.android.util.AsyncTask;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Shows the loaded photo with a preset face swapped in and a horizontal list of faces. Saving is
 * allowed only when FeatureToggle is unlocked. Expects a photo source and EXTRA_FACE_DATA in the
 * intent.
 */
public class FaceSwapActivity extends BaseActivity implements View.OnClickListener, SubscribeCallback {
    /**
     * 脸部关键点数据
     */
    public static final String EXTRA_FACE_DATA = "extra_face_data";
    private RecyclerView recyclerView;
    private GPUImageView gpuImageView; //预览控件

    private PhotoSourceBean photoSource; //要恶搞的图片
    private Bitmap sourceBitmap;//要恶搞的图片的源图

    private ArrayList<FaceSwapItem> faceItems;
    private int selectedIndex = 0;//当前要替换的脸

    private FaceSwapAdapter adapter;
    private FaceSwapFilter filter;

    private int viewWidth, viewHeight; //预览view的宽高

    /**
     * 源图的脸部关键点数据
     */
    private float[] faceData;
    private boolean filterReady;

    /**
     * 脸部所在区域的坐标，用来绘制脸
     */
    private FloatBuffer faceBuffer;

    private Bitmap faceBitmap; //要替换上去的脸
    private View saveButton; //保存按钮
    private LinearLayout subscribeLayout; //引导用户订阅的布局
    private ImageView loadingImage; //引导用户订阅的布局中的图片
    private LinearLayout loadingLayout; //loading布局

    private AlertDialog exitDialog; //退出页面时提示

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }

        // Order matters: initDatas sets the adapter on the RecyclerView found in initViews, and
        // loadPhoto reads photoSource set by initDatas.
        setContentView(R.layout.a8);

        initViews();
        initDatas();
        loadPhoto();

        // Unregistered in onDestroy.
        FeatureToggle.registerListener(this);
        EventTracker.trackEvent(this, "MyStylistEditEnt");
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.i2);
        gpuImageView = (GPUImageView) findViewById(R.id.jq);
        loadingLayout = (LinearLayout) findViewById(R.id.nz);
        subscribeLayout = (LinearLayout) findViewById(R.id.a4d);
        loadingImage = (ImageView) findViewById(R.id.jo);
        progressView = findViewById(R.id.et);

        View back = findViewById(R.id.b8);
        back.setOnClickListener(this);
        saveButton = findViewById(R.id.y2);
        loadingLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
    }

    public void initDatas() {
        faceData = getIntent().getFloatArrayExtra(EXTRA_FACE_DATA);
        photoSource = EditResultUtil.getResultBean(getIntent());
        faceItems = FaceSwapPresets.getItems();

        // Before the filter exists, a selection only stores selectedIndex, which the filter then
        // starts with; no face is swapped yet.
        adapter = new FaceSwapAdapter(FaceSwapActivity.this, faceItems, new ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {

                if (filter != null) showLoadingLayout();
                hideSubscribeHint();

                selectedIndex = position;
                //切换要替换的脸
                FaceSwapItem item = adapter.getItems().get(selectedIndex);
                if (filter != null) {
                    faceBitmap = BitmapFactory.decodeResource(getResources(), item.getFaceResId());
                    if (faceBitmap.getWidth() % 2 != 0) { //width必须是偶数
                        faceBitmap = makeWidthEven(faceBitmap);
                    }
                    showBitmap(faceBitmap);
                    // The clone output is on only while the feature is locked, the same rule as in
                    // initFilter; subSuccess turns it off.
                    filter.setOutputWithClone(!FeatureToggle.isUnlocked());
                    // faceBuffer here is the one built by the showBitmap call just above, or by
                    // the post it schedules when the preview has no size yet.
                    filter.setTargetFace(faceBitmap, item, faceBuffer);
                    gpuImageView.requestRender();
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
    }

    /**
     * 如果width是奇数，则创建偶数width的bitmap
     */
    private Bitmap makeWidthEven(Bitmap sourceBitmap) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        boolean newCreate = false;
        if (width % 2 != 0) {
            width--;
            newCreate = true;
        }
        if (newCreate) {
            Bitmap newBM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBM);
            canvas.drawBitmap(sourceBitmap, 0, 0, null);
            sourceBitmap = newBM;
        }
        return sourceBitmap;
    }

    /**
     * 加载图片
     */
    private void loadPhoto() {
        // A null bitmap shows a toast and closes the screen, unless the screen is already
        // finishing. Otherwise the selected preset face is prepared, so the filter starts with it.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return BitmapLoader.loadBitmap(photoSource);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                if (bitmap == null) {
                    if (isFinishing()) {
                        return;
                    }

                    Toast.makeText(FaceSwapActivity.this, R.string.fd, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    sourceBitmap = bitmap;
                    //第一张替换的脸要重置大小
                    FaceSwapItem item = faceItems.get(selectedIndex);
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), item.getFaceResId());
                    faceBitmap = makeWidthEven(bm);
                    // This leads to uploadVertices and tryInitFilter, so sourceBitmap must be set
                    // before this line.
                    showBitmap(faceBitmap);
                }
            }


        }.execute();
    }

    /**
     * 显示替换的脸
     */
    private void showBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }

        viewWidth = gpuImageView.getWidth();
        viewHeight = gpuImageView.getHeight();

        if (viewWidth == 0 || viewHeight == 0) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (viewWidth == 0 || viewHeight == 0) {
                        viewWidth = gpuImageView.getWidth();
                        viewHeight = gpuImageView.getHeight();
                    }

                    uploadVertices(bitmap);
                }
            });
        } else {
            uploadVertices(bitmap);
        }
    }

    /**
     * 计算脸部在预览view中的位置
     */
    private void uploadVertices(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int bmpNewWidth;
        int bmpNewHeight;
        if (width * 1.0f / height >= viewWidth * 1.0f / viewHeight) { //横图
            bmpNewWidth = viewWidth;
            bmpNewHeight = (int) (viewWidth * 1.0f / width * height + 0.5f);
        } else {//竖图
            bmpNewHeight = viewHeight;
            bmpNewWidth = (int) (viewHeight * 1.0f / height * width + 0.5f);
        }

        // Integer division happens before the float conversion, so an odd gap loses half a pixel:
        // a 5 px gap gives 2.
        float dx = (viewWidth - bmpNewWidth) / 2;
        float dy = (viewHeight - bmpNewHeight) / 2;
        RectF rectF = new RectF(dx, dy, dx + bmpNewWidth, dy + bmpNewHeight);

        float float1 = viewWidth * 1.0f / 2;
        float float2 = viewHeight * 1.0f / 2;
        // Vertex order is (left,bottom), (right,bottom), (left,top), (right,top) in screen y, so
        // bottom maps to the larger value.
        float[] newCords = new float[8];
        newCords[0] = (rectF.left - float1) / float1;
        newCords[1] = (rectF.bottom - float2) / float2;
        newCords[2] = (rectF.right - float1) / float1;
        newCords[3] = (rectF.bottom - float2) / float2;
        newCords[4] = (rectF.left - float1) / float1;
        newCords[5] = (rectF.top - float2) / float2;
        newCords[6] = (rectF.right - float1) / float1;
        newCords[7] = (rectF.top - float2) / float2;

        // A direct buffer in native order, 4 bytes per float. Position is reset to 0 so the reader
        // starts at the first vertex. Every call makes a new buffer rather than refilling the old
        // one.
        ByteBuffer cc = ByteBuffer.allocateDirect(newCords.length * 4);
        cc.order(ByteOrder.nativeOrder());
        faceBuffer = cc.asFloatBuffer();
        faceBuffer.put(newCords).position(0);

        tryInitFilter();
    }

    /**
     * 显示替换的脸和关联的信息
     */
    public void initFilter(float[] data) {
        FaceSwapItem itm = faceItems.get(selectedIndex);
        filter = new FaceSwapFilter(data, sourceBitmap, faceBitmap, itm, faceBuffer, !FeatureToggle.isUnlocked());
        filter.setListener(new WeakReference<FaceSwapCallback>(callback));
        gpuImageView.setFilter(filter);
    }

    private void tryInitFilter() {
        // filterReady makes the filter build only once. With null faceData no filter is ever
        // built, so face selection does nothing.
        if (faceData != null && !filterReady) {
            filterReady = true;
            gpuImageView.setScaleType(GPUImageBase.ScaleType.FIT_CENTER);
            gpuImageView.setImageNotRenderer(sourceBitmap);
            initFilter(faceData);
        }
        if (FeatureToggle.isUnlocked()) {
            hideSubscribeHint();
        }
    }

    /**
     * Posted to the UI thread because it changes views.
     */
    FaceSwapCallback callback = new FaceSwapCallback() {
        @Override
        public void onFilterReady() {
            CameraApp.postRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingLayout();
                    hideSubscribeHint();
                    if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                        progressView.setVisibility(View.GONE);
                    }

                    // Runs after the hide above, so the hint ends visible only when the feature is
                    // locked.
                    if (!FeatureToggle.isUnlocked()) {
                        showSubscribeHint();
                    }
                }
            });
        }
    };

    public void showLoadingLayout() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingLayout() {
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void showSubscribeHint() {
        if (subscribeLayout != null) {
            subscribeLayout.setVisibility(View.VISIBLE);
            // Starts the fade loop of startFadeIn and startFadeOut.
            startFadeIn();
        }
    }

    private void hideSubscribeHint() {
        if (subscribeLayout != null) {
            loadingImage.clearAnimation();
            subscribeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The photo goes under "res_bean" and the face points under EXTRA_FACE_DATA.
     */
    public static void startFaceSwapActivity(Context context, PhotoSourceBean source, float[] faceData) {
        Intent intent = new Intent(context, FaceSwapActivity.class);
        intent.putExtra("res_bean", source);
        intent.putExtra(EXTRA_FACE_DATA, faceData);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (FeatureToggle.isUnlocked()) {
            showExitDialog();
        } else {
            HomeActivity.startActivityWithSingleTop(this, 2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Ignored unless the loading layout is GONE, so INVISIBLE blocks it too.
            case R.id.b8:
                if (loadingLayout != null && loadingLayout.getVisibility() == View.GONE) {
                    if (FeatureToggle.isUnlocked()) {
                        showExitDialog();
                    } else {
                        HomeActivity.startActivityWithSingleTop(this, 2);
                    }
                }
                break;
            case R.id.y2:
                // Save is ignored while the loading layout is visible.
                if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                if (!FeatureToggle.isUnlocked()) {
                    // 21 is passed to SubscribeActivity.startActivity, the same value the
                    // subscribe hint uses.
                    SubscribeActivity.startActivity(FaceSwapActivity.this, 21);
                    Toast.makeText(FaceSwapActivity.this, R.string.jl, Toast.LENGTH_SHORT).show();
                } else {
                    if (adapter != null) {
                        FaceSwapItem faceSwapItem = faceItems.get(selectedIndex);
                        saveFace(faceSwapItem);

                        EventTracker.trackEventWithValue(FaceSwapActivity.this, "MyStylistSave", faceSwapItem.getStatName());
                    }
                }
                break;
            case R.id.a4d:
                SubscribeActivity.startActivity(FaceSwapActivity.this, 21);
                break;
        }
    }

    /**
     * 合成加恶搞的图片
     */
    private void saveFace(final FaceSwapItem item) {
        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                showLoadingLayout();
            }

            @Override
            protected Boolean doInBackground(String... params) {

                FloatBuffer saveBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
                saveBuffer.put(BaseRenderer.FLIPPED_TEXTURE_COORDS).position(0);

                FaceSwapFilter filter = new FaceSwapFilter(faceData, sourceBitmap, faceBitmap, item, saveBuffer, false);
                Bitmap newBM = gpuImageView.getGPUImage().renderBitmap(sourceBitmap, faceBitmap, filter);
                return ImageSaver.save(FaceSwapActivity.this, newBM, new ImageSaveCallback() {
                    @Override
                    public void onSaveComplete(boolean success, Uri imageUri) {
                        if (isFinishing()) {
                            return;
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the activity can finish between posting
                                // and running.
                                if (isFinishing()) {
                                    return;
                                }

                                BigPhotoActivity.finishAndStaBigAct(FaceSwapActivity.this);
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
        // Consuming back here while loading also stops onBackPressed, which the default onKeyUp
        // would trigger.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (faceBitmap != null) {
            faceBitmap.recycle();
            faceBitmap = null;
        }

        if (filter != null) {
            filter.onDestroy();
        }

        // The bitmap is recycled before the cache is cleared; sourceBitmap is left alone.
        CacheManager.getInstance().clear();

        FeatureToggle.unregisterListener(this);
    }

    public interface FaceSwapCallback {
        void onFilterReady();
    }

    @Override
    public void subSuccess() {
        hideSubscribeHint();
        if (filter != null) filter.setOutputWithClone(false);
        gpuImageView.requestRender();
    }


    private Animation fadeInAnim;//淡入动画
    private Animation fadeOutAnim;//淡出动画

    /**
     * 开始淡入
     */
    private void startFadeIn() {
        loadingImage.clearAnimation();
        if (fadeInAnim == null) {
            fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.o);
        }
        loadingImage.startAnimation(fadeInAnim);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startFadeOut();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 开始淡出
     */
    private void startFadeOut() {
        loadingImage.clearAnimation();
        if (fadeOutAnim == null) {
            fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.p);
        }
        loadingImage.startAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startFadeIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private View progressView;
    /**
     * The dialog is built once and reused. Touching outside does not close it, but back does. The
     * positive button goes to the home screen with 2, as the locked back path does.
     */
    public void showExitDialog() {
        if (exitDialog == null) {
            final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setNegativeButton(R.string.b9, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            alertBuilder.setPositiveButton(R.string.c5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HomeActivity.startActivityWithSingleTop(FaceSwapActivity.this, 2);
                }
            });
            alertBuilder.setMessage(R.string.el);
            exitDialog = alertBuilder.create();
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        } else {
            exitDialog.show();
        }
    }
}
