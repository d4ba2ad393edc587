/*
 * Drives the shooting page of a camera screen hosted by HomeActivity. It wires the preview, the
 * bottom mode bar, the record button and the beauty, filter, sticker and art-filter panels, and
 * turns taps into photos, multi-clip videos or short live clips. A photo goes from
 * takePhotoAction, directly or through a countdown, to the preview's takePicture, which calls back
 * savePhoto; savePhoto writes the file and routes it by entryMode. Video clips collect in
 * clipPaths and recordedMillis until handleClipEnd in END posts VIDEO_COMPOUND, and
 * composeVideoAsync then joins them on a worker thread and opens the preview for result 245. Live
 * clips are polled through CHECK_LIVE_CLIP before LiveActivity opens. The page is opened by
 * onResumeCameraPage and left by leaveCameraPage, and ratio, delay, light, touch shooting and grid
 * persist through CameraPrefs.
 */
package com.miritix.camera.android.shoot.fragment;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.TimeMachine.TimeMachineActivity;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.ArtFilterActivity;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.result.EditResultUtil;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.edit.beauty.listener.BeautyLevelListener;
import com.miritix.camera.android.faceSwap.FaceSwapActivity;
import com.miritix.camera.android.filter.listener.FilterChangeListener;
import com.miritix.camera.android.filter.listener.VideoRecordListener;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.loader.BitmapLoader;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.cache.CacheManager;
import com.miritix.camera.android.livewallpaper.WallpaperActivity;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.shoot.LiveActivity;
import com.miritix.camera.android.shoot.PreviewActivity;
import com.miritix.camera.android.shoot.config.CameraMode;
import com.miritix.camera.android.shoot.model.CameraPageListener;
import com.miritix.camera.android.shoot.config.CameraPaths;
import com.miritix.camera.android.shoot.model.RecordStatus;
import com.miritix.camera.android.shoot.helper.ShootUiUtils;
import com.miritix.camera.android.shoot.helper.CameraHelper;
import com.miritix.camera.android.shoot.helper.CameraPrefs;
import com.miritix.camera.android.shoot.helper.VideoComposer;
import com.miritix.camera.android.shoot.helper.ViewAnimator;
import com.miritix.camera.android.shoot.widget.ArStickerControlView;
import com.miritix.camera.android.shoot.widget.ArtfilterControlView;
import com.miritix.camera.android.shoot.widget.BeautyControlView;
import com.miritix.camera.android.shoot.widget.CameraButtomView;
import com.miritix.camera.android.shoot.widget.CameraSettingView;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.shoot.widget.FilterControlView;
import com.miritix.camera.android.shoot.widget.RecordBtn;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.ui.AcromTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtils;
import com.miritix.camera.faceunity.util.FaceUnityConfig;
import com.miritix.stasm.StasmSDKHelper;
import com.miritix.stasm.BitmapToBytes;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every button registered in initViews reports to the single onClick below. The overridden
 * savePhoto, isPictureBusy and onTakePictureStart are the capture callbacks, since takePicture is
 * handed this fragment. Most state lives in plain fields that the UI thread, the handler and the
 * combining thread all read.
 */
public class ControlFragment extends BaseCameraFragment implements View.OnClickListener, BeautyLevelListener,
        FilterChangeListener, CameraPageListener{

    /**
     * 相机--关闭
     */
    private ImageView closeBtn;
    /**
     * 相机--切换前后摄像头
     */
    private ImageView cameraSwitchBtn;
    /**
     * 相机--相册
     */
    private ImageView galleryBtn;
    /**
     * 相机--更多
     */
    private ImageView moreBtn;
    /**
     * 录像时显示的底部操作栏
     */
    private LinearLayout bottomLayout;
    /**
     * 相机-更多 设置
     */
    private CameraSettingView settingView;
    /**
     * 底部 美颜
     */
    private BeautyControlView beautyControlView;
    /***
     * 艺术滤镜
     */
    private ArtfilterControlView artFilterControlView;
    /**
     * AR贴纸
     */
    private ArStickerControlView stickerControlView;
    /**
     * 更多（录像暂停时显示）
     */
    private ImageView moreBtnBottom;
    /**
     * 功能入口按钮
     */
    private ImageView beautyBtn, filterBtn, stickerBtn, artFilterBtn, artGalleryBtn, artCameraFilterBtn;
    /**
     * 拍模式切换控制
     */
    private CameraButtomView buttomView;
    /**
     * 控制面板容器
     */
    private RelativeLayout bottomPanel;
    /**
     * 滤镜
     */
    private FilterControlView filterControlView;
    private View tipLayout;
    /**
     * 相机预览控制
     */
    private CustomPreview cameraPreview;
    /**
     * 预览大小标识
     */
    private ImageView ratioBtn;
    /**
     * 录像时长
     */
    private TextView durationText;
    /**
     * 录像按钮
     */
    private RecordBtn recordBtn;


    /**
     * 触摸拍照
     */
    private ImageView touchIcon;
    /**
     * Label beside touchIcon; its color is main_color while touchShootOn is true and colorWhite
     * otherwise, set both in initPreviewSettings and on each toggle.
     */
    private TextView touchText;
    /**
     * 延迟拍摄
     */
    private ImageView delayIcon;
    /**
     * Label for delayIcon; updateDelayIcon colors it main_color for a 3 or 6 second delay and
     * white for none.
     */
    private TextView delayText;
    /**
     * 闪光灯
     */
    private ImageView lightIcon;
    /**
     * Label for lightIcon; updateLightIcon and resetLightIcon switch its color and its text
     * between the on and off strings.
     */
    private TextView lightText;
    /**
     * 网格线
     */
    private ImageView gridIcon;
    /**
     * Label for gridIcon, colored from gridOn in the same way touchText is colored from
     * touchShootOn.
     */
    private TextView gridText;
    /**
     * 拍照倒计时
     */
    private TextView countdownText;
    /**
     * Made clickable when takePhotoAction starts a capture, and made unclickable again on the UI
     * thread once savePhoto runs.
     */
    private View captureView;
    /***
     * 人脸模式提示
     */
    private View faceHintView;
    /***
     * 人脸识别提示
     */
    private TextView trackingText;
    /**
     * 相机模式切换提示
     */
    private AcromTextView modeTipText;
    /**
     * 当前界面相机状态， 录像模式，拍摄模式和直播模式
     */
    CameraMode cameraMode = CameraMode.PHOTO;
    /***
     * 上一次的相机模式
     */
    CameraMode lastCameraMode = CameraMode.LIVE;
    /**
     * 录像片段文件路径
     */
    private List<String> clipPaths = new ArrayList<>();
    /**
     * 已录制的总时长
     */
    Long recordedMillis = 0L;
    /**
     * Duration of the latest clip finished in VIDEO mode, set alongside recordedMillis in
     * onRecordFinished.
     */
    Long lastClipMillis = 0L;
    /**
     * 拍照控制
     */
    private boolean touchShootOn = false, lightOn = false, gridOn;

    /**
     * Set true by the NEEDPICTURE message 300 ms after a picture is requested, and reset by
     * savePhoto. If savePhoto comes first it removes that message, so the flag stays false.
     * isPictureBusy returns it.
     */
    boolean pictureBusy = false;
    /**
     * 延迟拍摄秒数
     */
    private int delayMode;
    /**
     * 横竖方向上的切换
     */
    private List<View> rotatableViews;
    /**
     * Last snapped device orientation in degrees (0, 90, 180 or 270), sent to PreviewActivity with
     * a photo.
     */
    private int photoOrientation = 0;
    /**
     * Sensor listener built in initOrientationListener and disabled in onDestroy.
     */
    private OrientationEventListener orientationListener;
    /** 视频合成中的动画图标 */
    private ImageView recordingIcon;
    /**
     * Loaded on first use by setRecordingIndicator and reused afterwards.
     */
    private Animation recordingAnim;

    /**
     * 预览类型，大小
     */
    private int previewType;
    /**
     * Gson插件，回调事件格式化
     */
    private Gson gson;
    /**
     * 屏蔽连续点击事件
     */
    private long lastClickTime;

    /**
     * 相机入口类型
     */
    private int entryMode;
    /**
     * 合成后的视频路径
     */
    private String combinedVideoPath;

    /**
     * Cleared when a live clip is found readable in CHECK_LIVE_CLIP; the retry and give-up paths
     * leave it unchanged.
     */
    private boolean liveStarting = false;
    /**
     * 是否申请打开相机成功
     */
    boolean cameraRequested = false;

    /** 直播视频时长读取的重试次数 */
    private int retryCount = 0;

    /**
     * Message loop for the timed steps of shooting: countdown ticks, the busy flag after a
     * capture, video combining, live clip polling and the delayed record start on older devices.
     * It is static and reaches the fragment through a WeakReference, so queued delayed messages do
     * not keep a destroyed fragment reachable. A message that arrives after the fragment has been
     * collected does nothing.
     */
    @SuppressLint("HandlerLeak")
    private static class MyHandler extends Handler {
        /**
         * 拍照倒计时
         */
        public static final int COUNTDOWN_TICK = 1;
        /**
         * 录像合成
         */
        public static final int VIDEO_COMPOUND = 2;
        /**
         * Carries the live clip path in msg.obj, and is posted again every 300 ms while the file
         * has no usable duration.
         */
        public static final int CHECK_LIVE_CLIP = 3;
        /**
         * Sent 300 ms after takePicture to raise pictureBusy; savePhoto removes it.
         */
        public static final int NEEDPICTURE = 5;
        /**
         * Sent from onRecordClick 500 ms after the camera check succeeds below API 23; it then
         * runs continueRecording.
         */
        public static final int VIDEO_RECORD = 6;
        private WeakReference<ControlFragment> fragmentRef;

        public MyHandler(ControlFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ControlFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case COUNTDOWN_TICK:
                        // The decrement comes first, so startCountdown seeds delayMode + 1. Each
                        // positive value is shown with the countdown animation, and the next tick
                        // is scheduled one second later.
                        fragment.countdownValue--;
                        if (fragment.countdownValue > 0) {
                            fragment.countdownText.setText(fragment.countdownValue + "");
                            ViewAnimator.startAnimation(fragment.countdownText, fragment.context, R.anim.n, 0, null);
                            fragment.panelOpen = false;
                            fragment.handler.sendEmptyMessageDelayed(COUNTDOWN_TICK, 1000);
                        } else {
                            // On the tick that reaches 0, the countdown text is hidden, paging is
                            // enabled again and the picture is taken with the saved light setting.
                            // NEEDPICTURE follows 300 ms later, as on the no-delay path.
                            fragment.handler.sendEmptyMessageDelayed(NEEDPICTURE, 300);
                            fragment.countdownText.setVisibility(View.GONE);
                            fragment.setScrollEnabled(true);
                            fragment.cameraPreview.takePicture(fragment, fragment.lightOn);
                        }
                        break;
                    case NEEDPICTURE:
                        fragment.pictureBusy = true;
                        break;
                    case VIDEO_COMPOUND:
                        fragment.composeVideoAsync();
                        break;
                    // Polls the finished live clip until MediaMetadataRetriever reports a
                    // duration. Example: END posts the first check at 600 ms. With up to 8 retries
                    // 300 ms apart, the last check runs about 600 + 8 × 300 = 3000 ms after the
                    // clip ended; after that the page is reset without opening anything.
                    case CHECK_LIVE_CLIP:
                        String liveMp4 = (String) msg.obj;
                        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                        if (liveMp4 != null) {
                            try {
                                mediaRetriever.setDataSource(liveMp4);
                                String duration = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                // A missing or non-positive duration means the file cannot be read
                                // yet, so the same message is posted again with the same path.
                                if (duration == null ||
                                        Integer.parseInt(duration) <= 0) {
                                    if (fragment.retryCount < 8) {
                                        Message message = fragment.handler.obtainMessage(MyHandler.CHECK_LIVE_CLIP);
                                        message.obj = liveMp4;
                                        fragment.handler.sendMessageDelayed(message, 300);
                                        fragment.retryCount++;
                                    } else {
                                        fragment.retryCount = 0;
                                        fragment.prepareLiveUi();
                                        fragment.resetRecordUi();
                                    }
                                } else {
                                    // Success path: the counter and liveStarting are reset, and
                                    // the finish event is reported before deciding whether to open
                                    // LiveActivity.
                                    fragment.retryCount = 0;
                                    fragment.liveStarting = false;
                                    fragment.prepareLiveUi();
                                    fragment.reportLiveFinish();
                                    // Clips shorter than 200 ms, by the file's metadata, are
                                    // reported but not opened; for example, a 150 ms clip only
                                    // resets the record UI.
                                    if (Integer.parseInt(duration) >= 200) {
                                        Intent intent = new Intent(fragment.context, LiveActivity.class);
                                        intent.putExtra("previewPath", liveMp4);
                                        fragment.startActivity(intent);
                                    }
                                    fragment.resetRecordUi();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fragment.prepareLiveUi();
                                fragment.resetRecordUi();
                            }
                        } else {
                            // A null path, as sent by handleClipEnd(null) from the finish button,
                            // skips the check and only resets the UI.
                            fragment.prepareLiveUi();
                            fragment.resetRecordUi();
                        }
                        try {
                            // release is declared to throw IOException, so it has its own try. It
                            // runs for every path, including retries, because each check builds a
                            // new retriever.
                            mediaRetriever.release();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case VIDEO_RECORD:
                        // Starts the clip once the delayed camera check in onRecordClick has
                        // passed.
                        fragment.continueRecording();
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Created with the fragment, and every timed step in this class goes through it.
     * removeCallbacksAndMessages(null) on it is used in several places to cancel whatever is
     * queued, including a countdown.
     */
    private Handler handler = new MyHandler(this);

    /** 拍照倒计时剩余秒数 */
    private int countdownValue;

    /** 面板状态 */
    boolean panelOpen = false;

    /** 触摸拍照进行中 */
    boolean autoShootPending = false;

    /**
     * 是否有待应用的滤镜或贴纸
     */
    boolean pendingApply = false;

    /**
     * 待应用资源的类型，-1 为滤镜
     */
    int pendingRequestCode = -2;
    /**
     * Filter or sticker name kept by setPendingParams until applyPendingParams hands it to the
     * matching panel.
     */
    String pendingText;
    /**
     * 上一次的拍照方向
     */
    int lastOrientation = 0;

    /**
     * Request 245 is the video preview opened by composeVideoAsync. When that preview reports
     * save_video as true, resetVideoState clears the recorded clips and their directory.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 245 && data != null &&
                data.getBooleanExtra("save_video", false)) {
            resetVideoState();
        }

    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        // Views added to rotatableViews are turned by ViewAnimator.rotateViews whenever the
        // snapped device orientation changes; the panels and the record button are not in the
        // list.
        rotatableViews = new ArrayList<>();
        closeBtn = rootView.findViewById(R.id.l1);
        rotatableViews.add(closeBtn);
        moreBtnBottom = rootView.findViewById(R.id.co);
        rotatableViews.add(moreBtnBottom);
        ratioBtn = rootView.findViewById(R.id.we);
        rotatableViews.add(ratioBtn);
        moreBtn = rootView.findViewById(R.id.cn);
        rotatableViews.add(moreBtn);
        galleryBtn = rootView.findViewById(R.id.a31);
        rotatableViews.add(galleryBtn);
        cameraSwitchBtn = rootView.findViewById(R.id.cp);
        rotatableViews.add(cameraSwitchBtn);
        bottomLayout = rootView.findViewById(R.id.ww);
        settingView = rootView.findViewById(R.id.z9);
        beautyControlView = rootView.findViewById(R.id.bh);
        // An empty listener is installed. Unlike a sticker pick below, picking a beauty item has
        // no side effect on this page.
        beautyControlView.setOuterItemClickListener(new OuterItemClickListener() {
            @Override
            public void onItemClick() {
            }
        });
        filterControlView = rootView.findViewById(R.id.ib);
        stickerControlView = rootView.findViewById(R.id.w3);
        artFilterControlView = rootView.findViewById(R.id.aw);
        buttomView = rootView.findViewById(R.id.ci);
        buttomView.setControlFraghment(this);
        tipLayout = rootView.findViewById(R.id.wt);
        durationText = rootView.findViewById(R.id.wv);
        recordBtn = rootView.findViewById(R.id.ws);
        beautyBtn = rootView.findViewById(R.id.ch);
        rotatableViews.add(beautyBtn);
        filterBtn = rootView.findViewById(R.id.ck);
        rotatableViews.add(filterBtn);
        stickerBtn = rootView.findViewById(R.id.cm);
        rotatableViews.add(stickerBtn);
        artFilterBtn = rootView.findViewById(R.id.cf);
        rotatableViews.add(artFilterBtn);
        artCameraFilterBtn = rootView.findViewById(R.id.cg);
        rotatableViews.add(artCameraFilterBtn);
        artGalleryBtn = rootView.findViewById(R.id.ay);
        rotatableViews.add(artGalleryBtn);
        cameraPreview = rootView.findViewById(R.id.fl);
        cameraPreview.setFaceDetectStateListener(this);
        rootView.findViewById(R.id.a3_).setOnClickListener(this);
        bottomPanel = rootView.findViewById(R.id.wu);
        touchIcon = rootView.findViewById(R.id.ze);
        gridIcon = rootView.findViewById(R.id.z3);
        touchText = rootView.findViewById(R.id.zf);
        gridText = rootView.findViewById(R.id.z4);
        captureView = rootView.findViewById(R.id.e4);
        modeTipText = rootView.findViewById(R.id.ni);
        delayIcon = rootView.findViewById(R.id.zc);
        delayText = rootView.findViewById(R.id.zd);
        lightIcon = rootView.findViewById(R.id.z7);
        lightText = rootView.findViewById(R.id.z8);
        countdownText = rootView.findViewById(R.id.g4);
        recordingIcon = rootView.findViewById(R.id.ny);
        faceHintView = rootView.findViewById(R.id.i3);
        trackingText = rootView.findViewById(R.id.i4);
        // hintLayout and faceLoadingLayout are click targets that fall to the default case of
        // onClick, so a tap on them only hides the settings view; the hint's close view hides the
        // hint.
        faceLoadingLayout = rootView.findViewById(R.id.nz);
        faceLoadingImage = rootView.findViewById(R.id.nx);
        hintLayout = rootView.findViewById(R.id.hy);
        rootView.findViewById(R.id.hz).setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        faceLoadingLayout.setOnClickListener(this);

        cameraPreview.setActivity(hostActivity());
        stickerControlView.setActivity(hostActivity());

        // Both panels send their changes to the one renderer object that the preview returns.
        beautyControlView.setOnFUControlListener(cameraPreview.getFURenderer());
        stickerControlView.setOnFUControlListener(cameraPreview.getFURenderer());
        // 选择贴纸时移除艺术滤镜
        stickerControlView.setOuterItemClickListener(new OuterItemClickListener() {
            @Override
            public void onItemClick() {
                if (cameraPreview != null) {
                    cameraPreview.removeArtFilter();
                }
            }
        });
        // The filter and art filter panels act on the preview directly rather than through the
        // renderer.
        filterControlView.setCameraView(cameraPreview);
        artFilterControlView.setCameraView(cameraPreview);

        closeBtn.setOnClickListener(this);
        moreBtnBottom.setOnClickListener(this);
        ratioBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        cameraSwitchBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        beautyBtn.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        stickerBtn.setOnClickListener(this);
        artFilterBtn.setOnClickListener(this);
        delayIcon.setOnClickListener(this);
        touchIcon.setOnClickListener(this);
        gridIcon.setOnClickListener(this);
        lightIcon.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Sets up listeners and saved preview settings before the camera is opened, so the first
        // preview uses the saved ratio and grid. cameraReady prevents a second open when
        // onResumeCameraPage has already run from onResumeCamera.
        gson = new Gson();
        initListeners();
        initPreviewSettings();
        updateBeautyLevels();
        initOrientationListener();
        stickerControlView.checkInitDatasState(false);
        // 相机尚未打开且当前页面可见时，打开相机
        if (!cameraReady && isCurrentPage()) {
            onResumeCameraPage();
        }
    }

    /**
     * 监听拍照方向变化
     */
    private void initOrientationListener() {
        // Snaps raw sensor degrees to the four photo orientations, and rotates rotatableViews when
        // the snapped value changes. Readings are ignored when the orientation is unknown
        // (ORIENTATION_UNKNOWN) or when this is not the current page.
        orientationListener = new OrientationEventListener(hostActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int sensorOrientation) {
                if (sensorOrientation == OrientationEventListener.ORIENTATION_UNKNOWN)
                    return;
                if (!isCurrentPage()) return;
                // A reading within 15 degrees of 0 counts as 0. Otherwise only readings strictly
                // inside a 30-degree band around 90, 180 or 270 change the value, and readings
                // between bands keep the last one. Example: 80 gives 90, a later 120 keeps 90, and
                // 350 gives 0.
                if (sensorOrientation <= 345 && sensorOrientation >= 15) {
                    if (sensorOrientation > 75 && sensorOrientation < 105) {
                        photoOrientation = 90;
                    } else if (sensorOrientation > 165 && sensorOrientation < 195) {
                        photoOrientation = 180;
                    } else if (sensorOrientation > 255 && sensorOrientation < 285) {
                        photoOrientation = 270;
                    }
                } else {
                    photoOrientation = 0;
                }
                // The animation starts from the previous snapped value, so each view turns from
                // where it already is. lastOrientation is updated after every reading, whether it
                // changed or not.
                if (lastOrientation != photoOrientation) {
                    ViewAnimator.rotateViews(rotatableViews, lastOrientation, photoOrientation);
                }
                lastOrientation = photoOrientation;
            }
        };
        // On devices that cannot detect orientation the listener stays disabled, so
        // photoOrientation stays 0.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            orientationListener.disable();
        }
    }

    /**
     * 更新美容美型的值，档位乘以0.2得到强度
     */
    private void updateBeautyLevels() {
        // Each saved level is multiplied by 0.2 to get an intensity. The defaults give 3 × 0.2 =
        // 0.6 for skin and 2 × 0.2 = 0.4 for enlarge and lift; a saved 5 gives 1.0.
        float skinLevel = 0.2f * CameraPrefs.getInt(context, "beauty_face_skin", 3);
        float enlargeLevel = 0.2f * CameraPrefs.getInt(context, "beauty_face_enlarge", 2);
        float liftLevel = 0.2f * CameraPrefs.getInt(context, "beauty_face_lift", 2);
        // Nothing is pushed when the beauty view is null. Otherwise initSettingValue runs first,
        // then skin, enlarge and lift are sent in that order.
        if (beautyControlView != null) {
            beautyControlView.initSettingValue();
            //换脸入口，美颜强制最大
            if (entryMode == 40) {
                skinLevel = 1f;
            }
            beautyControlView.onChangeFaceBeautyLevel(getResources().getString(R.string.b2), skinLevel);
            beautyControlView.onChangeFaceBeautyLevel(getResources().getString(R.string.b0), enlargeLevel);
            beautyControlView.onChangeFaceBeautyLevel(getResources().getString(R.string.b1), liftLevel);
        }
    }

    private void initListeners() {
        // Callbacks from the preview's recorder; all view work inside them is posted to the UI
        // thread rather than done in place.
        cameraPreview.setVideoRecordingListener(new VideoRecordListener() {
            @Override
            public void onRecordTimeChanged(long currentMillis) {
                // The shown time is the sum of finished clips plus the running clip. Example:
                // 12000 ms already recorded and 3500 ms into the current clip show 15500 ms on the
                // button and in durationText.
                final Long total = recordedMillis + currentMillis;
                hostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (total >= 0L) {
                            recordBtn.setSecond(total);
                            durationText.setText(ShootUiUtils.formatDuration(total));
                        }
                    }
                });
            }

            @Override
            public void onRecordFinished(final String path, long durationMillis) {
                // Only VIDEO clips add to recordedMillis; LIVE clips are judged instead by the
                // file's metadata in CHECK_LIVE_CLIP.
                if (cameraMode == CameraMode.VIDEO) {
                    recordedMillis += durationMillis;
                    lastClipMillis = durationMillis;
                }
                hostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleClipEnd(path);
                    }
                });
            }

            @Override
            public boolean onPreviewTouch() {
                // Returns true when the touch was used to close the settings view or a panel, or
                // was stopped for a subscription page.
                return handlePreviewTouch();

            }

            /**
             * 移除艺术滤镜
             */
            @Override
            public void onRemoveArtFilter() {
                // Resets the art filter panel on the UI thread when the preview drops the art
                // filter; onResumeArtFilter below restores it the same way.
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (artFilterControlView != null) {
                            artFilterControlView.clearArtFilter();
                        }
                    }
                });
            }

            @Override
            public void onResumeArtFilter() {
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (artFilterControlView != null) {
                            artFilterControlView.onResumeFilter();
                        }
                    }
                });
            }

            /**
             * 为 true 时移除贴纸和滤镜，否则重置艺术滤镜选中状态
             */
            @Override
            public void onResetEffects(final boolean success) {
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            if(stickerControlView !=null){
                                stickerControlView.clearPaster();
                            }
                            if (filterControlView != null && filterControlView.hasInit()) {
                                filterControlView.reset(false);
                            }
                        } else {
                            if(artFilterControlView!=null){
                                artFilterControlView.resetSelectPositionState();
                            }
                        }
                    }
                });
            }
        });
        // Mode bar callbacks. onModeChanged stores the previous mode before the new one, because
        // the ratio step below needs both to decide whether the camera restarts.
        buttomView.setOnItemClickListener(new CameraButtomView.CameraBottomActionListener() {
            @Override
            public void onModeChanged(CameraMode cameraMode, int tag) {
                recordBtn.setRecordType(cameraMode);
                recordBtn.setRecordStatus(RecordStatus.UNSTART);
                lastCameraMode = ControlFragment.this.cameraMode;
                ControlFragment.this.cameraMode = cameraMode;
                cameraPreview.setCameraMode(cameraMode);
                settingView.setVisibility(View.GONE);
                // The art gallery button is shown only in PHOTO.
                artGalleryBtn.setVisibility(ControlFragment.this.cameraMode == CameraMode.PHOTO ? View.VISIBLE : View.GONE);
                // Tag a1d is the path that sets CropMode.LIVE. It shows the mode tip, switches the
                // icons to the live look, zeroes the button and restarts the camera with the live
                // crop.
                if (tag == R.id.a1d) {
                    modeTipText.setVisibility(View.VISIBLE);
                    modeTipText.setAlpha(1.0f);
                    // The tip stays fully visible for 2000 ms, then fades to transparent over 1000
                    // ms, and is set to GONE when the fade ends.
                    modeTipText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            modeTipText.animate().setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    modeTipText.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).alpha(0.0f).setDuration(1000);
                        }
                    }, 2000);

                    setLiveIcons(true);
                    recordBtn.setSecond(0L);
                    galleryBtn.setVisibility(View.GONE);
                    cameraPreview.setCropMode(CustomPreview.CropMode.LIVE);
                    cameraPreview.asyncSwitchCamera(true);
                } else {
                    modeTipText.setVisibility(View.GONE);
                    setLiveIcons(false);
                    // cycleRatio steps previewType back and switchRatio steps it forward. The
                    // ratio therefore ends where it was, while the crop, the saved pref and the
                    // icon colors are applied again. Example: previewType 1 becomes 0, then
                    // becomes 1 again with the 3:4 crop.
                    cycleRatio();
                    // The camera restarts only when the change leaves or enters LIVE; switching
                    // between photo and video keeps it running.
                    if(lastCameraMode==CameraMode.LIVE||ControlFragment.this.cameraMode==CameraMode.LIVE){
                        switchRatio(true);
                    }else {
                        switchRatio(false);
                    }
                    if(tag==R.id.a1f&&previewType!=0){
                        durationText.setTextColor(getResources().getColor(R.color.icon_black));
                    }
                }
                // refreshCameraUi runs for photo and video only; LIVE has already set its crop and
                // restarted its camera above.
                if (ControlFragment.this.cameraMode != CameraMode.LIVE) {
                    refreshCameraUi();
                }

            }

            @Override
            public void onDeleteOneClick() {
                // Removes the newest clip; deleteLastClip recomputes the total from the record
                // button.
                EventTracker.trackEvent(hostActivity(), "DeleteCli");
                deleteLastClip();
            }

            @Override
            public void onFinishClick() {
                // Finish forces END before calling handleClipEnd, so handleClipEnd takes the
                // combine or live-check path; the null path adds no clip.
                recordBtn.setRecordStatus(RecordStatus.END);
                buttomView.recordingView();
                EventTracker.trackEventWithValue(hostActivity(), "FinishCli", String.valueOf(recordedMillis));
                handleClipEnd(null);
            }

            @Override
            public void onGalleryClick() {
                // 跳转至相册
                GalleryActivity.startGalleryForResultActivity(hostActivity(), entryMode, HomeActivity.RESTART_REQUEST_CODE);
            }

            @Override
            public void onArtFilterClick() {
                showArtFilterPanel(false);
                EventTracker.trackEvent(ControlFragment.this.getContext(), "PhotoArtFilCli");
            }
        });
        // Record button callbacks for the button's own start, stop and end gestures. onRecordStart
        // is the live flow. It runs the same subscription checks as checkVipUse, but uses page
        // code 8, not 16, when two VIP resources are in use.
        recordBtn.setOnRecordListener(new RecordBtn.OnRecordListener() {
            @Override
            public void onRecordEnd() {
                cameraPreview.videoRecord();
                setRecordStatusUi(RecordStatus.END);
            }

            /**
             * ①VIP资源弹出订阅界面
             * ②判断艺术滤镜跳转
             */
            @Override
            public void onRecordStart() {
                closePanels();
                // Counts how many of filter and sticker are VIP resources. A count of 2 opens
                // subscription page 8 with the extra flag, 1 opens page 8, and 0 falls through to
                // the art filter check.
                int vipCount = 0;
                vipCount += filterControlView != null && filterControlView.isUseVipResource() ? 1 : 0;
                vipCount += stickerControlView != null && stickerControlView.isUseVipResource() ? 1 : 0;
                if (vipCount == 2) {
                    SubscribeActivity.startActivity(context, 8, true);
                } else if (vipCount != 0) {
                    SubscribeActivity.startActivity(context, 8);
                } else if (FeatureToggle.isSubscribed() || artFilterControlView == null || !artFilterControlView.hasSelectArtFilter() || artFilterControlView.getSelectArtFilterPosition() < 2) {
                    if (artFilterControlView != null && artFilterControlView.hasSelectArtFilter()) {
                        // LiveActivity receives the art filter through a static field, as its name
                        // from FilterThumbAdapter.filterNames indexed by the selected position.
                        LiveActivity.artFilterName = FilterThumbAdapter.filterNames[artFilterControlView.getSelectArtFilterPosition()];
                    } else {
                        LiveActivity.artFilterName = null;
                    }
                    EventTracker.trackEvent(hostActivity(), "LiveCli");
                    // Live clips are capped at 3800 on the button's scale, the scale that receives
                    // millisecond totals through setSecond; video clips get 60000.
                    recordBtn.setMax(3800);
                    recordBtn.reSetVideoMode();
                    recordBtn.addCircleAnim();
                    cameraPreview.videoRecord();
                    // A clip that could not start leaves the page as it was.
                    if (cameraPreview.isRecording()) {
                        setScrollEnabled(false);
                        setRecordStatusUi(RecordStatus.RECORDING);
                        ViewAnimator.switchPanel(true, bottomPanel);
                    }
                } else {
                    SubscribeActivity.startActivity(context, 20);
                }

            }

            @Override
            public void onRecordStop() {
                // Both stop and end call the same videoRecord used to start a clip, then show the
                // END layout.
                cameraPreview.videoRecord();
                setRecordStatusUi(RecordStatus.END);
            }
        });
        artFilterControlView.setOnButtomClickListener(new ArtfilterControlView.OnButtonClickListener() {
            @Override
            public void onClose() {
                closePanels();
            }

            @Override
            public void onAlbumClick() {
                // Opens the gallery with the fixed entry code 36 rather than the current
                // entryMode.
                GalleryActivity.startGalleryForResultActivity(hostActivity(), 36, HomeActivity.RESTART_REQUEST_CODE);
            }
        });
    }

    @Override
    public boolean isPictureBusy() {
        return pictureBusy;
    }

    @Override
    public void savePhoto(Bitmap bitmap) {
        handler.removeMessages(MyHandler.NEEDPICTURE);
        pictureBusy = false;
        autoShootPending = false;
        if (hostActivity() != null) {
            hostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraPreview.asyncTakePhotoTorchOFF();
                    captureView.setClickable(false);
                }
            });
        }
        reportPhotoEvent();
        String filename = "Snapshot_" + FaceUnityConfig.getTimeString() + "_a.jpg";
        final String path = FaceUnityConfig.saveBitmap(bitmap, CameraPaths.SAVE_DIR, filename);
        if (path != null) {
            // Modes 1, 3, 32 and 36 open an editor and finish the host. Modes 40 and 35 run face
            // detection and keep the host. Modes 38 and 37 return the photo as an activity result
            // under different result codes. Any other mode opens PreviewActivity and keeps the
            // camera page.
            if (entryMode == 1) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                PhotoEditActivity.startPhotoEditActivity(hostActivity(), photoSourceBean);
                hostActivity().finish();
                /**
                 * 美颜入口，拍照编辑
                 */
            } else if (entryMode == 3) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                PhotoEditActivity.startPhotoEditActivity(hostActivity(), photoSourceBean, 3);
                hostActivity().finish();

            } else if (entryMode == 32) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                WallpaperActivity.startWallPaperActivity(hostActivity(), photoSourceBean, 2);
                hostActivity().finish();
                /**
                 * 艺术拍摄，拍照编辑
                 */
            } else if (entryMode == 36) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                ArtFilterActivity.startArtFilterActivity(hostActivity(), photoSourceBean, 2);
                AppsFlyerTracker.trackAppsFlyerEventWithLabel(hostActivity(), "ArtFilterEnt", "home_camera");
                hostActivity().finish();

            } else if (entryMode == 40) {
                // 换脸 拍摄
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                // Face modes do not finish the host here. detectFaceAndOpen opens the next page
                // only when a face is found, and shows the hint otherwise.
                detectFaceAndOpen(photoSourceBean);
                AppsFlyerTracker.trackAppsFlyerEventWithLabel(hostActivity(), "ArtFilterEnt", "home_camera");
            } else if (entryMode == 35) {
                // 变老入口--拍摄
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                detectFaceAndOpen(photoSourceBean);
                AppsFlyerTracker.trackAppsFlyerEventWithLabel(hostActivity(), "ArtFilterEnt", "home_camera");
            } else if (entryMode == 38) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                Intent intent = new Intent();
                intent.putExtra("res_bean", photoSourceBean);
                hostActivity().setResult(GalleryActivity.RESULT_HOME_BACKGROUND_CODE, intent);
                hostActivity().finish();
            } else if (entryMode == 37) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                photoSourceBean.setDegree(0);
                photoSourceBean.setDate(System.currentTimeMillis());
                photoSourceBean.setUri(Uri.fromFile(new File(path)));
                Intent intent = new Intent();
                intent.putExtra("res_bean", photoSourceBean);
                hostActivity().setResult(GalleryActivity.RESULT_HOME_FORE_CODE, intent);
                hostActivity().finish();
            } else {
                // The previewType extra of 0 marks a photo preview; composeVideoAsync sends 1 for
                // video. preview_image_type carries the ratio, and use_artfilter_name is added
                // only when an art filter is selected.
                final Intent intent = new Intent(hostActivity(), PreviewActivity.class);
                intent.putExtra("previewPath", path);
                intent.putExtra("photo_orientation", photoOrientation);
                intent.putExtra("previewType", 0);
                intent.putExtra("preview_image_type", previewType);
                if (artFilterControlView != null && artFilterControlView.hasSelectArtFilter()) {
                    intent.putExtra("use_artfilter_name", FilterThumbAdapter.filterNames[artFilterControlView.getSelectArtFilterPosition()]);
                }
                hostActivity().startActivity(intent);
            }
        }
    }

    /**
     * 报送拍照点击事件
     */
    private void reportPhotoEvent() {
        // Builds the photo event from the current sticker, the saved beauty levels, the filter
        // params and the page toggles. It sends the event both as a map and as its Gson JSON.
        Map<Object, Object> map = new HashMap<>();
        map.put("PhotoShootStickersUsed", stickerControlView.PASTER_NAME);
        map.put("PhotoSkinUse", CameraPrefs.getInt(context, "beauty_face_skin", 3));
        map.put("PhotoEnlargeUse", CameraPrefs.getInt(context, "beauty_face_enlarge", 2));
        map.put("PhotoFaceliftUse", CameraPrefs.getInt(context, "beauty_face_lift", 2));
        map.put("PhotoShootFilterUsed", filterControlView.getFilterParams());
        // Ratio label: 0 is PREVIEW_16_9, 1 is PREVIEW_3_4, and any other value is PREVIEW_1_1.
        map.put("PhotoProportionCli", previewType == 0 ? "PREVIEW_16_9" : (previewType == 1 ? "PREVIEW_3_4" : "PREVIEW_1_1"));
        map.put("PhotoLightCli", lightOn ? "ON" : "OFF");
        map.put("PhotoGridCli", gridOn ? "ON" : "OFF");
        map.put("PhotoTimeCli", delayMode);
        map.put("PhotoTouchCli", touchShootOn ? "ON" : "OFF");
        map.put("PhotoCameraCli", cameraPreview.isFrontCamera() ? "Front" : "Rear");
        EventTracker.trackEventWithParams(hostActivity(), "PhotoCli", "PhotoCli", map, gson.toJson(map));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Before the settings view is shown, the light entry is set to its off look if the
            // front camera is active; lightOn is not changed.
            case R.id.co:
                resetLightIcon();
                if(cameraMode==CameraMode.PHOTO){
                    EventTracker.trackEvent(hostActivity(), "PhotoMoreCli");

                }else if (cameraMode == CameraMode.VIDEO){
                    EventTracker.trackEvent(hostActivity(), "MoreCli");
                }
                settingView.setVisibility(View.VISIBLE);
                return;

            case R.id.cn:
                resetLightIcon();
                if(cameraMode==CameraMode.PHOTO){
                    EventTracker.trackEvent(hostActivity(), "PhotoMoreCli");
                }else if (cameraMode == CameraMode.VIDEO){
                    EventTracker.trackEvent(hostActivity(), "MoreCli");
                }
                settingView.setVisibility(View.VISIBLE);
                return;

            case R.id.cp:
                // Read before the switch, so it describes the camera being left. In face mode,
                // leaving the rear camera puts the light-off icon on moreBtn, which is the light
                // toggle in that mode.
                boolean frontCamera = cameraPreview.isFrontCamera();
                if (isFaceMode()) {
                    if (!frontCamera) {
                        ShootUiUtils.tintImage(R.mipmap.ju, R.color.white, moreBtn, context);
                    }
                }
                cameraPreview.asyncSwitchCamera(false);

                if(cameraMode==CameraMode.PHOTO){
                    EventTracker.trackEvent(hostActivity(), "PhotoCameraCli");
                }else if(cameraMode==CameraMode.VIDEO) {
                    // A visible delete-one button means clips are recorded but not finished, so
                    // the switch is logged as an unfinished-page switch.
                    if (buttomView.videoRecordDeleteOneIv.getVisibility() == View.VISIBLE) {
                        EventTracker.trackEventWithValue(hostActivity(), "UnfinishPageCameraCli", frontCamera ? "Front" : "Rear");
                    } else {
                        EventTracker.trackEvent(hostActivity(), "CameraCli");
                    }
                }else {
                    EventTracker.trackEvent(hostActivity(), "LiveCameraCli");
                }
                break;

            case R.id.we:
                // Steps to the next ratio and restarts the camera with it.
                switchRatio(true);

                if(cameraMode==CameraMode.PHOTO){
                    EventTracker.trackEvent(hostActivity(), "PhotoProportionCli");
                }else if (cameraMode == CameraMode.VIDEO){
                    EventTracker.trackEvent(hostActivity(), "ProportionCli");
                }
                break;

            case R.id.a31:
                if (cameraMode == CameraMode.PHOTO) {
                    EventTracker.trackEvent(hostActivity(), "PhotoShootGalleryCli");

                } else if (cameraMode == CameraMode.VIDEO) {
                    EventTracker.trackEvent(hostActivity(), "ShootGalleryCli");
                }
                startActivity(new Intent(hostActivity(), GalleryActivity.class));
                break;
            case R.id.ws:
                // The subscription check runs before the debounce, so a blocked tap does not
                // update lastClickTime.
                if (checkVipUse()) {
                    return;
                }
                // Taps closer than 800 ms to the last accepted tap are dropped. Example: taps at
                // 0, 500 and 900 ms are accepted, ignored and accepted.
                if (System.currentTimeMillis() - lastClickTime >= 800) {
                    lastClickTime = System.currentTimeMillis();
                    onRecordClick();
                }
                break;
            // 美颜
            case R.id.ch:
                // Opens the beauty panel only when no panel is open. It hides the recording bar,
                // slides the container up and swaps the mode bar out for the panel.
                if (!panelOpen) {
                    bottomLayout.setVisibility(View.GONE);
                    ViewAnimator.animatePanel(true, bottomPanel, context);
                    ViewAnimator.startAnimation(beautyControlView, context, R.anim.m, 0, this);
                    ViewAnimator.startAnimation(buttomView, context, R.anim.w, View.GONE, this);
                }
                break;
            case R.id.ze:
                // Flips touch shooting and saves it at once, so the next session starts with the
                // same choice.
                touchShootOn = !touchShootOn;
                CameraPrefs.putBoolean(context, "take_photo_touch", touchShootOn);
                ShootUiUtils.tintImage(R.mipmap.je, touchShootOn ? R.color.icon_selector_tint : R.color.icon_white, touchIcon, context);
                touchText.setTextColor(getResources().getColor(touchShootOn ? R.color.main_color : R.color.colorWhite));

                if(cameraMode==CameraMode.PHOTO){
                    EventTracker.trackEvent(hostActivity(), "PhotoTouchCli");
                }else if (cameraMode == CameraMode.VIDEO){
                    EventTracker.trackEventWithValue(hostActivity(), "TouchCli", touchShootOn ? "ON" : "OFF");
                }
                return;
            case R.id.z3:
                // 网格线控制
                gridOn = cameraPreview.switchGridlines();
                // gridOn takes the state that switchGridlines returns after flipping the grid;
                // that state is then saved, and the icon and label follow it.
                CameraPrefs.putBoolean(context, "preview_grid_line", gridOn);
                ShootUiUtils.tintImage(R.mipmap.j_, gridOn ? R.color.icon_selector_tint : R.color.icon_white, gridIcon, context);
                gridText.setTextColor(getResources().getColor(gridOn ? R.color.main_color : R.color.colorWhite));

                if(cameraMode==CameraMode.PHOTO){
                    EventTracker.trackEvent(hostActivity(), "PhotoGridCli");
                }else if (cameraMode == CameraMode.VIDEO){
                    EventTracker.trackEvent(hostActivity(), "GridCli");
                }
                return;

            case R.id.zc:
                // 延迟拍摄时间切换：0 -> 3 -> 6 -> 0
                if (delayMode == 3) {
                    CameraPrefs.putInt("take_photo_delayed", 6);
                    delayMode = 6;

                    if(cameraMode==CameraMode.PHOTO){
                        EventTracker.trackEvent(hostActivity(), "PhotoTimeCli");
                    }else if (cameraMode == CameraMode.VIDEO){
                        EventTracker.trackEvent(hostActivity(), "TimeCli");
                    }

                } else if (delayMode == 6) {
                    CameraPrefs.putInt("take_photo_delayed", 0);
                    delayMode = 0;

                    if(cameraMode==CameraMode.PHOTO){
                        EventTracker.trackEvent(hostActivity(), "PhotoTimeCli");
                    }else if (cameraMode == CameraMode.VIDEO){
                        EventTracker.trackEvent(hostActivity(), "TimeCli");
                    }
                } else {
                    CameraPrefs.putInt("take_photo_delayed", 3);
                    delayMode = 3;

                    if(cameraMode==CameraMode.PHOTO){
                        EventTracker.trackEvent(hostActivity(), "PhotoTimeCli");
                    }else if (cameraMode == CameraMode.VIDEO){
                        EventTracker.trackEvent(hostActivity(), "TimeCli");
                    }
                }
                // The cycle is 0, 3, 6 and back to 0 seconds, and any other stored value moves to
                // 3. The icon and label are then refreshed from the new value.
                updateDelayIcon();
                return;
            case R.id.z7:
                // 闪光灯开启或关闭
                toggleLight();
                return;
            case R.id.ck:
                // 滤镜
                showFilterPanel();
                EventTracker.trackEvent(ControlFragment.this.getContext(), "PhotoArtFilCli");
                break;
            case R.id.cm:
                // 贴纸
                showStickerPanel();
                break;
            case R.id.hz:
                hintLayout.setVisibility(View.GONE);
                return;
            case R.id.a3_:
                //若出现滤镜或脸部效果选择界面，点击上方任意位置，收回该界面
                closePanels();
                return;
            case R.id.cf:
                // 艺术滤镜
                showArtFilterPanel(false);
                EventTracker.trackEvent(ControlFragment.this.getContext(),"PhotoArtFilCli");
                break;
            case R.id.l1: {
                //相机模式关闭
                HomeActivity homeActivity = (HomeActivity) hostActivity();
                if (cameraMode == CameraMode.PHOTO) {
                    // Close label by entry mode: 100, 0, 3 and 5 have their own labels, and every
                    // other mode is logged as Edit.
                    EventTracker.trackEventWithValue(hostActivity(), "PhotoShootCloseCli",
                            entryMode == 100 ? "主页" :
                                    entryMode == 0 ? "Gallery" :
                                            entryMode == 3 ? "beauty" :
                                                    entryMode == 5 ? "Effects" :
                                                            "Edit");
                } else if (cameraMode == CameraMode.VIDEO) {
                    if (buttomView.videoRecordDeleteOneIv.getVisibility() == View.VISIBLE) {
                        EventTracker.trackEvent(hostActivity(), "UnfinishPageCloseCli");
                    } else {
                        EventTracker.trackEventWithValue(hostActivity(), "ShootCloseCli",
                                entryMode == 100 ? "主页" :
                                        entryMode == 0 ? "Gallery" :
                                                entryMode == 3 ? "beauty" :
                                                        entryMode == 5 ? "Effects" :
                                                                "Edit");
                    }
                } else {
                    EventTracker.trackEvent(hostActivity(), "LiveCloseCli");
                }
                if (homeActivity != null) {
                    // Modes 100, 101, 102, 39 and the face modes return to page 0 of the host
                    // pager. Any other mode clears the sticker selection and finishes the host.
                    if (entryMode == 100
                            || entryMode == 101
                            || entryMode == 102
                            || entryMode == 39
                            || isFaceMode()
                            ) {
                        homeActivity.mVpMain.setCurrentItem(0);
                    } else {
                        if (stickerControlView != null) {
                            stickerControlView.SELECT_POSITION = -1;
                            stickerControlView.SELECT_VIEWPAGER = 1;
                            stickerControlView.PASTER_NAME = "";
                        }
                        homeActivity.finish();
                    }
                }
                closePanels();
                break;
            }
            default:
                break;

        }
        // Reached only by the cases that end with break.
        settingView.setVisibility(View.GONE);
    }

    /**
     * Returns true when shooting must stop for a subscription page. That happens when the filter
     * and sticker are both VIP resources, when either one is, or when a paid art filter (past the
     * first two) is selected without a subscription. The page codes are passed as they stand. false means shooting may go
     * ahead.
     */
    private boolean checkVipUse() {
        int vipCount = 0;
        vipCount += filterControlView != null && filterControlView.isUseVipResource() ? 1 : 0;
        vipCount += stickerControlView != null && stickerControlView.isUseVipResource() ? 1 : 0;
        if (vipCount == 2) {
            SubscribeActivity.startActivity(context, 16, true);
            return true;
        } else if (vipCount != 0) {
            if (stickerControlView != null && stickerControlView.isUseVipResource()) {
                SubscribeActivity.startActivity(context, 8);
            } else if (filterControlView != null && filterControlView.isUseVipResource()) {
                SubscribeActivity.startActivity(context, 10);
            }
            return true;
        } else if (FeatureToggle.isSubscribed() || artFilterControlView == null || !artFilterControlView.hasSelectArtFilter() || artFilterControlView.getSelectArtFilterPosition() < 2) {
            return false;
        } else {
            SubscribeActivity.startActivity(context, 20);
            return true;
        }
    }

    /**
     * Same opening sequence as the beauty panel, with checkInitDatasState called before the panel
     * animates in.
     */
    private void showFilterPanel() {
        if (!panelOpen) {
            bottomLayout.setVisibility(View.GONE);
            filterControlView.checkInitDatasState();
            ViewAnimator.animatePanel(true, bottomPanel, context);
            ViewAnimator.startAnimation(filterControlView, context, R.anim.m, 0, this);
            ViewAnimator.startAnimation(buttomView, context, R.anim.w, View.GONE, this);
        }
    }

    /**
     * Public entry point, also used by applyPendingParams; setNormalSelect runs before the
     * slide-in.
     */
    public void showStickerPanel() {
        if (!panelOpen) {
            bottomLayout.setVisibility(View.GONE);
            stickerControlView.setNormalSelect();
            ViewAnimator.animatePanel(true, bottomPanel, context);
            ViewAnimator.startAnimation(stickerControlView, context, R.anim.m, 0, this);
            ViewAnimator.startAnimation(buttomView, context, R.anim.w, View.GONE, this);
        }
    }

    /**
     *  艺术滤镜面板展示
     */
    private void showArtFilterPanel(boolean showNormalSelect) {
        if (!panelOpen) {
            bottomLayout.setVisibility(View.GONE);
            // showNormalSelect is true only when called from onResumeCameraPage for entry 39. The
            // second flag is true for entry 39 in PHOTO mode.
            artFilterControlView.setNormalSelect(showNormalSelect, entryMode == 39 && cameraMode == CameraMode.PHOTO);
            ViewAnimator.animatePanel(true, bottomPanel, context);
            ViewAnimator.startAnimation(artFilterControlView, context, R.anim.m, 0, this);
            ViewAnimator.startAnimation(buttomView, context, R.anim.w, View.GONE, this);
        }
    }

    /**
     * 区别录像和拍照模式
     */
    private void onRecordClick() {
        //拍照或录像点击后，收起面板
        closePanels();
        // Closes any panel first. Then PHOTO takes a picture and VIDEO starts or continues a clip;
        // the live flow starts from onRecordStart instead.
        if (cameraMode == CameraMode.PHOTO) {
            takePhotoAction();
        } else if (cameraMode == CameraMode.VIDEO) {

            // Below API 23 the camera is checked before the first clip. After a successful check,
            // cameraRequested stays true and later taps go straight to continueRecording. A failed
            // check shows a toast, and the next tap checks again.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                    cameraMode == CameraMode.VIDEO) {
                if(!cameraRequested){
                    cameraRequested = CameraHelper.getInstance().checkCameraAvailable(getContext());
                    if(!cameraRequested){
                        Toast.makeText(getContext(), getResources().getString(R.string.b8), Toast.LENGTH_SHORT).show();
                    }else {
                        // The clip starts 500 ms after the check, through VIDEO_RECORD.
                        handler.sendEmptyMessageDelayed(MyHandler.VIDEO_RECORD,500);
                    }
                }else{
                    continueRecording();
                }
            }else{
                continueRecording();
            }
        }
    }

    private void continueRecording() {
        // Under the cap a new clip starts; at or over the cap the tap finishes the recording
        // instead. Example: with a 60000 cap and 60000 recorded, a tap sets END, and combining
        // begins.
        if (recordBtn.getSecond() < recordBtn.getMax()) {
            if (clipPaths != null && clipPaths.size() > 0) {
                EventTracker.trackEvent(hostActivity(), "ContinueCli");
            } else {
                EventTracker.trackEvent(hostActivity(), "VideoCli");
            }

            startVideoRecord();
        } else {
            recordBtn.setRecordStatus(RecordStatus.END);
            buttomView.recordingView();
            handleClipEnd(null);
        }
    }


    private boolean handlePreviewTouch() {
        // Both are evaluated before the test, so one touch closes the settings view and an open
        // panel together.
        boolean settingClosed = hideSettingPanel();
        boolean panelClosed = closePanels();
        if (!settingClosed && !panelClosed) {
            if (cameraMode == CameraMode.PHOTO) {
                // A second touch while a touch shot is pending cancels it. The countdown text is
                // cleared, and every queued handler message is dropped, including countdown ticks
                // and NEEDPICTURE.
                if (autoShootPending) {
                    autoShootPending = false;
                    countdownText.setText("");
                    handler.removeCallbacksAndMessages(null);
                } else if (touchShootOn) {
                    if (checkVipUse()) {
                        return true;
                    }
                    // Marked pending before the shot, so a touch during the countdown cancels it;
                    // savePhoto clears the mark.
                    autoShootPending = true;
                    onRecordClick();
                }
            } else if (cameraMode == CameraMode.VIDEO) {
                if (touchShootOn) {
                    if (checkVipUse()) {
                        return true;
                    }
                    onRecordClick();
                }
            }
        }
        // Starting a shot still returns false; only closing the settings view or a panel returns
        // true at this point.
        return settingClosed || panelClosed;
    }

    /**
     * 开始或停止录像
     */
    private void startVideoRecord() {
        // Calls videoRecord, which this class also uses to end clips. Only when the preview then
        // reports recording does paging lock, the 60000 cap apply and the recording layout show.
        // onStop and onBackPressedHandled call it while RECORDING to end a running clip.
        cameraPreview.videoRecord();
        if (cameraPreview.isRecording()) {
            setScrollEnabled(false);
            recordBtn.setMax(60000);
            setRecordStatusUi(RecordStatus.RECORDING);
        }
    }

    /**
     * true re-enables paging through the host with this fragment, and false disables it. Paging
     * stays locked during recording and countdowns.
     */
    private void setScrollEnabled(boolean enabled) {
        if (enabled) {
            enableScroll(ControlFragment.this);
        } else {
            unEnableScroll();
        }
    }

    /**
     * Moves previewType one step back: 0 to 2, 1 to 0, 2 to 1. This reverses switchRatio, and the
     * two are paired in onModeChanged; other values are left unchanged.
     */
    private void cycleRatio() {
        if (previewType == 0) {
                previewType = 2;
        } else if (previewType == 1) {
                previewType = 0;
        } else if (previewType == 2) {
                previewType = 1;
        }
    }

    /**
     * Drops the newest clip path and takes the new total from the record button, which tracks the
     * clip stop times. When the total reaches 0, the video state is reset and the clip directory
     * deleted.
     */
    private void deleteLastClip() {
        if (clipPaths.size() > 0) {
            clipPaths.remove(clipPaths.size() - 1);
        }
        recordedMillis = recordBtn.deleteStopTime();
        durationText.setText(ShootUiUtils.formatDuration(recordedMillis));
        if (recordedMillis.longValue() == 0L) {
            resetVideoState();
        }
    }

    /**
     * Returns to the unstarted video state and deletes CameraPaths.VIDEO_DIR, so the clip
     * files recorded so far are gone after this call.
     */
    private void resetVideoState() {
        // Clears the clip paths, the total and the recording bar, shows the top controls again and
        // re-enables paging before deleting the clip directory.
        if (clipPaths != null && clipPaths.size() > 0) {
            clipPaths.clear();
        }
        recordBtn.reSetVideoMode();
        recordedMillis = 0L;
        buttomView.restoreView(entryMode == 39);
        bottomLayout.setVisibility(View.GONE);
        ratioBtn.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
        galleryBtn.setVisibility(View.VISIBLE);
        recordBtn.setRecordStatus(RecordStatus.UNSTART);
        moreBtnBottom.setVisibility(View.GONE);
        setScrollEnabled(true);
        FileUtils.deleteDir(CameraPaths.VIDEO_DIR);
    }

    /**
     * Resets only the button and the mode bar to the unstarted live look; clip lists and files are
     * left alone.
     */
    private void resetRecordUi() {
        recordBtn.setSecond(0L);
        recordBtn.setRecordStatus(RecordStatus.UNSTART);
        buttomView.restoreView(entryMode == 39);
        setLiveIcons(true);
    }


    /**
     * 录像片段结束
     */
    private void handleClipEnd(String filePath) {
        // Reads the button state first. RECORDING means a clip ended while recording was still
        // open, which pauses into the STOP layout with the unfinished-recording controls. END
        // starts the final step for the mode.
        RecordStatus mode = recordBtn.getmRecordStatus();
        // A null path comes from the finish button or from the cap in continueRecording, and adds
        // nothing.
        if (cameraMode == CameraMode.VIDEO && filePath != null) {
            clipPaths.add(filePath);
        }

        if (mode == RecordStatus.RECORDING) {// record unfinish
            EventTracker.trackEvent(hostActivity(), "VideoUnfinishEnt");
            recordBtn.setRecordStatus(RecordStatus.STOP);
            buttomView.stopView(entryMode == 39);
            closeBtn.setVisibility(View.VISIBLE);
            moreBtnBottom.setVisibility(View.VISIBLE);
        } else if (mode == RecordStatus.END) {
            // END in LIVE hands the file to CHECK_LIVE_CLIP after 600 ms. END in VIDEO starts
            // combining after 1000 ms. Both first drop every pending handler message, including
            // any countdown.
            if (cameraMode == CameraMode.LIVE) {
                handler.removeCallbacksAndMessages(null);
                Message msg = handler.obtainMessage(MyHandler.CHECK_LIVE_CLIP);
                msg.obj = filePath;
                handler.sendMessageDelayed(msg, 600);
            } else if (cameraMode == CameraMode.VIDEO) {
                setRecordingIndicator(true);
                handler.removeCallbacksAndMessages(null);
                Message msg = handler.obtainMessage(MyHandler.VIDEO_COMPOUND);
                handler.sendMessageDelayed(msg, 1000);
            }
            // Paging is re-enabled only on END; a paused recording keeps it locked.
            setScrollEnabled(true);
        }
    }

    /**
     * 拍照
     */
    private void takePhotoAction() {
        // Face modes show the loading animation at the shutter; detectFaceAndOpen removes it after
        // detection.
        if (isFaceMode()) {
            startFaceLoading();
            EventTracker.trackEventWithValue(getContext(), "FaceCamPhotoCli", cameraPreview.isFrontCamera() ? "Front" : "Rear");
        }
        captureView.setClickable(true);
        // With no delay the picture is taken now, and pictureBusy is raised after 300 ms unless
        // savePhoto comes first. With a delay, paging locks and the countdown starts; the last
        // tick unlocks paging.
        if (delayMode == 0) {
            handler.sendEmptyMessageDelayed(MyHandler.NEEDPICTURE, 300);
            cameraPreview.takePicture(ControlFragment.this, lightOn);
        } else {
            setScrollEnabled(false);
            startCountdown();
        }
    }

    /**
     * The saved choice always flips. The light icon is updated only on the rear camera; on the
     * front camera the tap is only logged.
     */
    private void toggleLight() {
        lightOn = !lightOn;
        CameraPrefs.putBoolean(context, "preview_light", lightOn);

        if (cameraPreview != null && !cameraPreview.isFrontCamera()) {
            updateLightIcon(lightOn);
        } else {
            EventTracker.trackEvent(hostActivity(), "PhotoLightCli");
        }
    }

    /**
     * In face mode moreBtn carries the light state, because setFaceSwapUi makes it the light
     * toggle; otherwise lightIcon and its label change. The event is logged for PHOTO and VIDEO.
     */
    private void updateLightIcon(boolean lightOn) {
        if (isFaceMode()) {
            if (lightOn) {
                ShootUiUtils.tintImage(R.mipmap.jv, R.color.white, moreBtn, context);
            } else {
                ShootUiUtils.tintImage(R.mipmap.ju, R.color.white, moreBtn, context);
            }
        } else {
            if (lightOn) {
                ShootUiUtils.tintImage(R.mipmap.jv, R.color.icon_selector_tint, lightIcon, context);
                lightText.setTextColor(getResources().getColor(R.color.main_color));
                lightText.setText(getResources().getString(R.string.h4));
            } else {
                lightIcon.setImageResource(R.mipmap.ju);
                lightText.setTextColor(getResources().getColor(R.color.colorWhite));
                lightText.setText(getResources().getString(R.string.h3));
            }
        }

        if (cameraMode == CameraMode.PHOTO) {
            EventTracker.trackEvent(hostActivity(), "PhotoLightCli");
        } else if (cameraMode == CameraMode.VIDEO) {
            EventTracker.trackEventWithValue(hostActivity(), "LightCli", lightOn ? "ON" : "OFF");
        }
    }

    /**
     * Shows the off state on the front camera without touching lightOn, so the saved choice is
     * kept for the rear camera.
     */
    private void resetLightIcon() {
        if (cameraPreview != null && cameraPreview.isFrontCamera()) {
            lightIcon.setImageResource(R.mipmap.ju);
            lightText.setTextColor(getResources().getColor(R.color.colorWhite));
            lightText.setText(getResources().getString(R.string.h3));
        }
    }

    /**
     * 设置录制状态
     */
    private void setRecordStatusUi(RecordStatus mode) {
        // RECORDING hides the top controls and, except in LIVE, shows the recording bar. END
        // restores the top controls; in LIVE it hides the gallery button instead and leaves ratio
        // and more as they were.
        recordBtn.setRecordStatus(mode);
        if (mode == RecordStatus.RECORDING) {
            closeBtn.setVisibility(View.GONE);
            ratioBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.GONE);
            galleryBtn.setVisibility(View.GONE);
            if (cameraMode != CameraMode.LIVE) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            buttomView.recordingView();
            moreBtnBottom.setVisibility(View.GONE);
        } else if (mode == RecordStatus.END) {
            closeBtn.setVisibility(View.VISIBLE);
            if (cameraMode != CameraMode.LIVE) {
                ratioBtn.setVisibility(View.VISIBLE);
                moreBtn.setVisibility(View.VISIBLE);
                galleryBtn.setVisibility(View.VISIBLE);
            } else {
                galleryBtn.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.GONE);
            moreBtnBottom.setVisibility(View.GONE);
        }
    }

    /**
     * 直播模式下的图标设置
     */
    private void setLiveIcons(boolean live) {
        // Only true retints the icons black for the live look. Both values set the top buttons'
        // visibility: hidden for live, shown otherwise.
        if (live) {
            ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, galleryBtn, context);
            ShootUiUtils.tintImage(R.mipmap.ks, R.color.icon_black, ratioBtn, context);
            ShootUiUtils.tintImage(R.mipmap.j6, R.color.icon_black, beautyBtn, context);
            ShootUiUtils.tintImage(R.mipmap.j8, R.color.icon_black, filterBtn, context);
            ShootUiUtils.tintImage(R.mipmap.ja, R.color.icon_black, stickerBtn, context);
            ShootUiUtils.tintImage(R.mipmap.jd, R.color.icon_black, cameraSwitchBtn, context);
            ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_black, artCameraFilterBtn, context);
            ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_black, artFilterBtn, context);
            ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, artGalleryBtn, context);
            setCloseIcon(false);
            ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_black, moreBtn, context);
            recordBtn.setCricleColor(Color.BLACK);
        }

        ratioBtn.setVisibility(live ? View.GONE : View.VISIBLE);
        moreBtn.setVisibility(live ? View.GONE : View.VISIBLE);
        galleryBtn.setVisibility(live ? View.GONE : View.VISIBLE);

    }

    private HomeActivity getHomeActivity() {
        if (hostActivity() != null) {
            return (HomeActivity) hostActivity();
        }
        return null;
    }

    /**
     * Picks the icon from otherIn on the host, and the tint from the argument.
     */
    private void setCloseIcon(boolean white) {
        if (white) {
            if (getHomeActivity() != null && getHomeActivity().otherIn()) {
                ShootUiUtils.tintImage(R.mipmap.ct, R.color.white, closeBtn, context);
            } else {
                ShootUiUtils.tintImage(R.mipmap.kl, R.color.white, closeBtn, context);
            }
        } else {
            if (getHomeActivity() != null && getHomeActivity().otherIn()) {
                ShootUiUtils.tintImage(R.mipmap.ct, R.color.icon_black, closeBtn, context);
            } else {
                ShootUiUtils.tintImage(R.mipmap.kl, R.color.icon_black, closeBtn, context);
            }

        }
    }

    /**
     * Reads every saved setting before applying any, so the icon tints and the crop use the saved
     * ratio, delay, light, touch and grid values.
     */
    private void initPreviewSettings() {
        touchShootOn = CameraPrefs.getBoolean(context, "take_photo_touch");
        previewType = CameraPrefs.getInt(context, "camera_preview_type", 0);
        delayMode = CameraPrefs.getInt(context, "take_photo_delayed", 0);
        lightOn = CameraPrefs.getBoolean(context, "preview_light");
        gridOn = CameraPrefs.getBoolean(context, "preview_grid_line");

        applyPreviewMode();
        updateDelayIcon();
        // The light icon is updated only when the light is saved as on.
        if (lightOn) {
            updateLightIcon(true);
        }
        ShootUiUtils.tintImage(R.mipmap.je, touchShootOn ? R.color.icon_selector_tint : R.color.icon_white, touchIcon, context);
        touchText.setTextColor(getResources().getColor(touchShootOn ? R.color.main_color : R.color.colorWhite));
        ShootUiUtils.tintImage(R.mipmap.j_, gridOn ? R.color.icon_selector_tint : R.color.icon_white, gridIcon, context);
        gridText.setTextColor(getResources().getColor(gridOn ? R.color.main_color : R.color.colorWhite));


        // The crop is set here from the integer type; switchRatio and applyCropMode use the
        // CropMode constants instead.
        cameraPreview.setCropMode(previewType);
        // switchGridlines flips the grid and returns the new state, as the grid click shows, so it
        // is called once, and only when the saved state is on.
        if (gridOn) {
            cameraPreview.switchGridlines();
        }
    }

    /**
     * 3 and 6 have their own icons in main_color; any other value shows the off icon in white.
     */
    private void updateDelayIcon() {
        if (delayMode == 3) {
            delayIcon.setImageResource(R.mipmap.gp);
            delayText.setTextColor(getResources().getColor(R.color.main_color));
        } else if (delayMode == 6) {
            delayIcon.setImageResource(R.mipmap.gq);
            delayText.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            delayText.setTextColor(getResources().getColor(R.color.colorWhite));
            delayIcon.setImageResource(R.mipmap.gr);
        }
    }

    /**
     * Tints the icons for the ratio, tells the filter panel the ratio, and passes the mode bar the
     * live tag a1d in LIVE or -1 otherwise.
     */
    private void applyPreviewMode() {
        applyIconTint();
        filterControlView.changePreviewMode(previewType);
        if (cameraMode == CameraMode.LIVE) {
            buttomView.changeMode(previewType, R.id.a1d);
        } else {
            buttomView.changeMode(previewType, -1);
        }
    }

    /**
     * 按预览比例设置图标颜色，人脸模式单独处理
     */
    private void applyIconTint() {
        // Face mode uses its own layout. Otherwise type 0 gives white icons and a white record
        // circle, and 2 gives black icons. Type 1 gives white top icons, white or black feature
        // buttons by isReSetMagrin, and a black circle.
        if (isFaceMode()) {
            setFaceSwapUi(true);
        } else {
            setFaceSwapUi(false);
            if (previewType == 1) {
                if (buttomView.isReSetMagrin()) {
                    ShootUiUtils.tintImage(R.mipmap.j6, R.color.icon_white, beautyBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.j8, R.color.icon_white, filterBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.ja, R.color.icon_white, stickerBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_white, artFilterBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_white, artCameraFilterBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_white, artGalleryBtn, context);
                } else {
                    ShootUiUtils.tintImage(R.mipmap.j6, R.color.icon_black, beautyBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.j8, R.color.icon_black, filterBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.ja, R.color.icon_black, stickerBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_black, artFilterBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_black, artCameraFilterBtn, context);
                    ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, artGalleryBtn, context);
                }
                ShootUiUtils.tintImage(R.mipmap.kt, R.color.icon_white, ratioBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_white, galleryBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jd, R.color.icon_white, cameraSwitchBtn, context);
                setCloseIcon(true);
                ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_white, moreBtn, context);
                ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_white, moreBtnBottom, context);
                recordBtn.setCricleColor(Color.BLACK);
            } else if (previewType == 2) {
                ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, galleryBtn, context);
                ShootUiUtils.tintImage(R.mipmap.ks, R.color.icon_black, ratioBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j6, R.color.icon_black, beautyBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j8, R.color.icon_black, filterBtn, context);
                ShootUiUtils.tintImage(R.mipmap.ja, R.color.icon_black, stickerBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_black, artFilterBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jd, R.color.icon_black, cameraSwitchBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_black, artCameraFilterBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_black, artGalleryBtn, context);
                setCloseIcon(false);
                ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_black, moreBtn, context);
                ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_black, moreBtnBottom, context);
                recordBtn.setCricleColor(Color.BLACK);
            } else if (previewType == 0) {
                ShootUiUtils.tintImage(R.mipmap.ku, R.color.icon_white, ratioBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j6, R.color.icon_white, beautyBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j8, R.color.icon_white, filterBtn, context);
                ShootUiUtils.tintImage(R.mipmap.ja, R.color.icon_white, stickerBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_white, artFilterBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_white, galleryBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jd, R.color.icon_white, cameraSwitchBtn, context);
                ShootUiUtils.tintImage(R.mipmap.j5, R.color.icon_white, artCameraFilterBtn, context);
                ShootUiUtils.tintImage(R.mipmap.jc, R.color.icon_white, artGalleryBtn, context);
                setCloseIcon(true);
                ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_white, moreBtn, context);
                ShootUiUtils.tintImage(R.mipmap.kw, R.color.icon_white, moreBtnBottom, context);
                recordBtn.setCricleColor(Color.WHITE);
            }
        }
    }

    /**
     * Advances the ratio: 0 to 1 (3:4 crop), 1 to 2 (1:1), 2 to 0 (9:16). It saves the new type
     * and colors the duration text black for 3:4 and 1:1, white for 9:16. Example: previewType 2
     * saves 0 and makes the text white.
     */
    private void switchRatio(boolean restart) {
        if (previewType == 0) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_3_4);
            CameraPrefs.putInt("camera_preview_type", 1);
            previewType = 1;
            durationText.setTextColor(Color.BLACK);
        } else if (previewType == 1) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATIO_1_1);
            CameraPrefs.putInt("camera_preview_type", 2);
            previewType = 2;
            durationText.setTextColor(Color.BLACK);
        } else if (previewType == 2) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_9_16);
            CameraPrefs.putInt("camera_preview_type", 0);
            previewType = 0;
            durationText.setTextColor(Color.WHITE);
        }
        applyPreviewMode();
        // restart true calls asyncSwitchCamera(true); onModeChanged passes false when neither the
        // old nor the new mode is LIVE.
        if (restart) {
            cameraPreview.asyncSwitchCamera(true);
        }
    }

    private void startCountdown() {
        // The countdown starts at delayMode + 1 because the first COUNTDOWN_TICK message decrements
        // before anything is shown. With a 3 s delay the ticks show 3, 2 and 1 one second apart,
        // and the fourth tick reaches 0 and takes the picture.
        countdownValue = delayMode + 1;
        // Clears queued messages first, so an earlier countdown cannot run alongside this one.
        handler.removeCallbacksAndMessages(null);
        Message msg = handler.obtainMessage(MyHandler.COUNTDOWN_TICK);
        handler.sendMessage(msg);
    }

    /**
     * One-method callback that the beauty and sticker panels call when an item is picked.
     */
    public interface OuterItemClickListener {
        void onItemClick();
    }

    @Override
    public void onTakePictureStart() {
        panelOpen = true;
    }

    @Override
    public void onStateChange(String packageName, boolean deleted) {
        super.onStateChange(packageName, deleted);

        if (stickerControlView != null) {
            stickerControlView.refleshDatas(packageName, deleted);
        }
    }

    /**
     * Refreshes the panel whose resources changed. Stickers are refreshed here only when the host
     * is not in front or this is not the current page; refreshStickers below refreshes them
     * unconditionally.
     */
    public void updateResource(int editType) {
        if (editType == StickerType.FILTER.getCode()) {
            if (filterControlView != null) {
                filterControlView.updateResource();
            }
        } else if (editType == StickerType.AR_STICKER.getCode()) {
            if (stickerControlView != null && (!getHomeActivity().isFront || !isCurrentPage())) {
                stickerControlView.updateResource();
            }
        }
    }

    public void refreshStickers() {
        if (stickerControlView != null) {
            stickerControlView.updateResource();
        }
    }

    /**
     * 处理编辑页面返回的滤镜或贴纸选择结果
     */
    public void onEditResultHandled(int requestCode, Intent data) {
        // For store filter results, the filter is selected by name when a name comes back. Store
        // sticker results are saved as pending, then applied to the sticker panel at once when a
        // path came back.
        if (requestCode == HomeActivity.STORE_FILTER_REQUEST_CODE) {
            if (filterControlView != null) {
                String name = EditResultUtil.getResultName(data);
                StoreTypeBean bean = EditResultUtil.getResultBean(data);
                if (!TextUtils.isEmpty(name)) {
                    filterControlView.selectFilter(name, bean);
                }
            }
        } else if (requestCode == HomeActivity.STORE_ARSTICKER_REQUEST_CODE) {
            if (stickerControlView != null) {
                String path = EditResultUtil.getResultName(data);
                int stickerId = EditResultUtil.getResultId(data);
                setPendingParams(stickerId, path);
                if (!TextUtils.isEmpty(path)) {
                    stickerControlView.setApplyDownLoadPaster(stickerId, path);
                }
            }
        }
    }

    public void notifyArtFilterChanged() {
        if (artFilterControlView != null) {
            artFilterControlView.notifyAdapterDatasState();
        }
    }

    /**
     * trackingOk holds the latest detection result. trackingTipShown is true while the showFaceTip
     * text is up, and during that time onTrackingStatus leaves the text to the tip's end handler.
     */
    private boolean trackingOk, trackingTipShown;


    @Override
    public void onTrackingStatus(final boolean isSuccess) {
        trackingOk = isSuccess;
        Log.d("onTrackingStatus", "isSuccess : " + isSuccess);
        if (trackingTipShown) {
            return;
        }
        CameraApp.postRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    trackingText.setVisibility(View.GONE);
                } else {
                    trackingText.setVisibility(View.VISIBLE);
                    trackingText.setText(R.string.b6);
                }
            }
        });
    }


    /**
     * In LIVE, slides the bottom panel back and restores the record button's scale and a 5 dp ring
     * width; other modes are untouched.
     */
    private void prepareLiveUi() {
        if (cameraMode == CameraMode.LIVE) {
            ViewAnimator.switchPanel(false, bottomPanel);
            recordBtn.setScal();
            recordBtn.setringWidth(DensityUtil.dpToPx(context, 5.0F));
        }
    }

    /**
     * true starts the busy animation while the clips are combined. false stops it, and 500 ms
     * later puts the button back into the paused STOP layout and calls deleteOne on it.
     */
    public void setRecordingIndicator(boolean show) {
        if (recordingAnim == null) {
            recordingAnim = AnimationUtils.loadAnimation(context, R.anim.z);
        }
        if (show) {
            recordingIcon.setVisibility(View.VISIBLE);
            recordingIcon.startAnimation(recordingAnim);
        } else {
            recordingIcon.clearAnimation();
            recordingIcon.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordBtn.setRecordStatus(RecordStatus.STOP);
                    recordBtn.deleteOne();
                    buttomView.stopView(entryMode == 39);
                    closeBtn.setVisibility(View.VISIBLE);
                    moreBtnBottom.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * The clips are joined on a new thread; the preview is opened from the UI
     * thread. An IOException is printed and told, and the preview is not opened.
     */
    private void composeVideoAsync() {
        // 拼接视频
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FaceUnityConfig.prepareDir(CameraPaths.SAVE_DIR);
                    combinedVideoPath = CameraPaths.SAVE_DIR + "combinevideo.mp4";
                    // A single clip is used as it is; two or more are joined into combinevideo.mp4
                    // in CameraPaths.SAVE_DIR.
                    if (clipPaths.size() == 1) {
                        combinedVideoPath = clipPaths.get(0);
                    } else {
                        VideoComposer.combineVideos(clipPaths, combinedVideoPath);
                    }
                    if (combinedVideoPath != null) {
                        reportVideoFinish();
                        final Intent intent = new Intent(hostActivity(), PreviewActivity.class);
                        intent.putExtra("previewPath", combinedVideoPath);
                        intent.putExtra("previewType", 1);
                        if (artFilterControlView != null && artFilterControlView.hasSelectArtFilter()) {
                            intent.putExtra("use_artfilter_name", FilterThumbAdapter.filterNames[artFilterControlView.getSelectArtFilterPosition()]);
                        }
                        hostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Request code 245 brings the result back to onActivityResult,
                                // which resets the video state when the preview saved the video;
                                // paging stays locked while the preview is open.
                                startActivityForResult(intent, 245);
                                setScrollEnabled(false);
                                setRecordingIndicator(false);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    hostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.camera_preview_save_failed, Toast.LENGTH_SHORT).show();
                            setRecordingIndicator(false);
                        }
                    });
                }
            }
        }).start();
    }

    private void reportVideoFinish() {
        // Same fields as the photo event under video names, sent once a combined video is ready.
        Map<Object, Object> map = new HashMap<>();
        map.put("ProportionCli", previewType == 0 ? "PREVIEW_16_9" : (previewType == 1 ? "PREVIEW_3_4" : "PREVIEW_1_1"));
        map.put("LightCli", lightOn ? "ON" : "OFF");
        map.put("GridCli", gridOn ? "ON" : "OFF");
        map.put("TimeCli", delayMode);
        map.put("TouchCli", touchShootOn ? "ON" : "OFF");
        map.put("CameraCli", cameraPreview.isFrontCamera() ? "Front" : "Rear");
        map.put("ShootStickersUsed", stickerControlView.PASTER_NAME);
        map.put("SkinUse", CameraPrefs.getInt(context, "beauty_face_skin", 3));
        map.put("EnlargeUse", CameraPrefs.getInt(context, "beauty_face_enlarge", 2));
        map.put("FaceliftUse", CameraPrefs.getInt(context, "beauty_face_lift", 2));
        map.put("ShootFilterUsed", filterControlView.getFilterParams());
        EventTracker.trackEventWithParams(hostActivity(), "VideoFinishEnt", "VideoFinishEnt", map, gson.toJson(map));
    }

    private void reportLiveFinish() {
        // Live finish event with camera side, sticker, beauty levels and filter. It is sent for
        // every readable live clip, including clips too short to open.
        Map<Object, Object> map = new HashMap<>();
        map.put("LiveCameraCli", cameraPreview.isFrontCamera() ? "Front" : "Rear");
        map.put("ShootStickersUsed", stickerControlView.PASTER_NAME);
        map.put("SkinUse", CameraPrefs.getInt(context, "beauty_face_skin", 3));
        map.put("EnlargeUse", CameraPrefs.getInt(context, "beauty_face_enlarge", 2));
        map.put("FaceliftUse", CameraPrefs.getInt(context, "beauty_face_lift", 2));
        map.put("ShootFilterUsed", filterControlView.getFilterParams());
        EventTracker.trackEventWithParams(hostActivity(), "LiveFinishEnt", "LiveFinishEnt", map, gson.toJson(map));
    }

    /**
     * 控制面板为单独一层，只显示一个
     *
     * @return 是否收起了面板
     */
    private boolean closePanels() {
        // Closes the first visible panel in the order beauty, filter, art filter, sticker, and
        // slides the mode bar back in. The recording bar returns when the button is in STOP.
        // panelOpen is cleared whether or not a panel was open.
        if (beautyControlView.getVisibility() == View.VISIBLE) {
            ViewAnimator.animatePanel(false, bottomPanel, context);
            ViewAnimator.startAnimation(buttomView, context, R.anim.m, 0, null);
            ViewAnimator.startAnimation(beautyControlView, context, R.anim.w, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            panelOpen = false;
            return true;
        } else if (filterControlView.getVisibility() == View.VISIBLE) {
            ViewAnimator.animatePanel(false, bottomPanel, context);
            ViewAnimator.startAnimation(buttomView, context, R.anim.m, 0, null);
            ViewAnimator.startAnimation(filterControlView, context, R.anim.w, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            panelOpen = false;
            return true;
        } else if (artFilterControlView.getVisibility() == View.VISIBLE) {
            ViewAnimator.animatePanel(false, bottomPanel, context);
            ViewAnimator.startAnimation(buttomView, context, R.anim.m, 0, null);
            ViewAnimator.startAnimation(artFilterControlView, context, R.anim.w, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            panelOpen = false;
            return true;
        } else if (stickerControlView.getVisibility() == View.VISIBLE) {
            ViewAnimator.animatePanel(false, bottomPanel, context);
            ViewAnimator.startAnimation(buttomView, context, R.anim.m, 0, null);
            ViewAnimator.startAnimation(stickerControlView, context, R.anim.w, View.GONE, null);
            if (recordBtn.getmRecordStatus() == RecordStatus.STOP) {
                bottomLayout.setVisibility(View.VISIBLE);
            }
            panelOpen = false;
            return true;
        }
        panelOpen = false;
        return false;
    }

    private boolean hideSettingPanel() {
        // Returns true when the settings view was visible and is now hidden.
        if (settingView.getVisibility() == View.VISIBLE) {
            settingView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Face modes use 3:4 and LIVE uses the live crop, whatever previewType holds; photo and video
     * use the saved ratio.
     */
    public void applyCropMode() {
        if (isFaceMode()) {
            cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_3_4);
        } else if (cameraMode == CameraMode.LIVE) {
            cameraPreview.setCropMode(CustomPreview.CropMode.LIVE);
        } else {
            if (previewType == 1) {
                cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_3_4);
            } else if (previewType == 2) {
                cameraPreview.setCropMode(CustomPreview.CropMode.RATIO_1_1);
            } else if (previewType == 0) {
                cameraPreview.setCropMode(CustomPreview.CropMode.RATTO_9_16);
            }
        }
    }

    /**
     * 相机生效的flag
     */
    private boolean cameraReady = false;

    /**
     * 相机前台展示
     */
    public void onResumeCameraPage() {
        // Opens the camera page, returning early when there is no host or the fragment is not
        // added. It keeps the screen on, reloads beauty levels and layout, resumes the preview and
        // applies pending filter or sticker choices before setting the mode for the entry.
        if (getHomeActivity() == null || !isAdded()) {
            return;
        }
        cameraReady = true;
        homeActivity = ((HomeActivity) hostActivity());
        homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateBeautyLevels();
        refreshCameraUi();
        if (cameraPreview != null) {
            cameraPreview.setPageSelected(true);
            if(cameraPreview.mSensorControler!=null){
                cameraPreview.mSensorControler.start();
            }
            // Face modes set the camera id before onResume, so the preview opens with that
            // setting.
            if (isFaceMode()) {
                cameraPreview.setCameraId(true);
            }

            cameraPreview.onResume();
            applyPendingParams();
            // 进入艺术滤镜处理
            if (entryMode == 39) {
                // Entry 39 opens the art filter panel at once and forces PHOTO. Face modes also
                // force PHOTO, show the face tip and log the entry; other modes restore the normal
                // buttons.
                showArtFilterPanel(true);
                cameraMode = CameraMode.PHOTO;
                buttomView.setCameraMode(cameraMode, false);
                buttomView.changeMode(previewType, R.id.a1e);
            } else if (isFaceMode()) {
                cameraMode = CameraMode.PHOTO;
                buttomView.setCameraMode(cameraMode, false);
                buttomView.changeMode(previewType, R.id.a1e);
                showFaceTip();
                EventTracker.trackEventWithValue(getContext(), "FaceCamEnt", entryMode == 40 ? "faceswap" : "changeold");
            } else {
                setFaceSwapUi(false);
            }
            // The face hint is visible exactly in the face modes.
            faceHintView.setVisibility(isFaceMode() ? View.VISIBLE : View.GONE);
        }
    }

    private void showFaceTip(){
        // Blocks tracking updates, shows the first tip for 2000 ms and fades it over 1000 ms. At
        // the end it shows the tracking warning if the last result failed, hides the text
        // otherwise, and unblocks updates.
        trackingTipShown = true;
        hintLayout.setVisibility(View.GONE);

        trackingText.setVisibility(View.VISIBLE);
        trackingText.setText(R.string.eh);
        trackingText.setAlpha(1.0f);
        trackingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackingText.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!trackingOk) {
                            trackingText.setText(R.string.b6);
                            trackingText.setVisibility(View.VISIBLE);
                        } else {
                            trackingText.setVisibility(View.GONE);
                        }
                        trackingText.setAlpha(1.0f);
                        trackingTipShown = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).alpha(0.0f).setDuration(1000);
            }
        }, 2000);
    }

    /**
     * Face mode gives moreBtn the light-off icon and the light toggle as its click action, and
     * hides gallery and ratio. The normal layout restores the more icon and hands clicks back to
     * onClick. The gallery button is hidden in both cases.
     */
    private void setFaceSwapUi(boolean faceSwap) {
        if (faceSwap) {
            ShootUiUtils.tintImage(R.mipmap.ju, R.color.white, moreBtn, context);
            moreBtn.setImageResource(R.mipmap.ju);
            closeBtn.setImageResource(R.mipmap.ct);
            galleryBtn.setVisibility(View.GONE);
            ratioBtn.setVisibility(View.GONE);
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLight();
                }
            });
        } else {
            moreBtn.setImageResource(R.mipmap.kw);
            closeBtn.setImageResource(R.mipmap.kl);
            galleryBtn.setVisibility(View.GONE);
            ratioBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(this);
        }
    }

    /**
     * 应用待处理的滤镜或贴纸，打开对应面板
     */
    private void applyPendingParams() {
        // One-shot: the flag is cleared first, so a later resume does not apply the value again.
        // Only entry modes 5, 101 and 102 use the pending value, and for other modes it is
        // dropped. -1 selects the filter panel, and any other code the sticker panel, passing -10
        // with the text.
        if (pendingApply) {
            pendingApply = false;
            if (entryMode == 5
                    || entryMode == 101
                    || entryMode == 102) {
                if (pendingRequestCode == -1) {
                    showFilterPanel();
                    filterControlView.setApplyData(pendingText);
                } else {
                    stickerControlView.setApplyData(-10, pendingText);
                    showStickerPanel();
                }
            }
        }
    }

    /**
     * Sets the mode bar for the entry, hides the gallery button, allows paging only in entry modes
     * 100 and 101, and applies the crop. Any exception is printed and the remaining steps are
     * skipped.
     */
    private void refreshCameraUi() {
        try {
            //切换mode
            buttomView.setArtCameraMode(entryMode == 39, isFaceMode(), cameraMode == CameraMode.PHOTO);
            if (entryMode == 0
                    || entryMode == 5
                    || entryMode == 39
                    || entryMode == 100
                    || entryMode == 101
                    ) {
                buttomView.setPreviewMode(false);
            } else if (isFaceMode()) {
                buttomView.setPreviewMode_forFaceSwapAndOld();
            } else {
                buttomView.setPreviewMode(true);
            }

            galleryBtn.setVisibility(View.GONE);
            if (cameraMode == CameraMode.LIVE) {
                galleryBtn.setVisibility(View.GONE);
            }
            setScrollEnabled(entryMode == 100 || entryMode == 101);
            applyCropMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isCurrentPage()) {
            hostActivity().hideBottomUIMenu();//隐藏底栏
            if (homeActivity != null) {
                homeActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (cameraPreview != null) {
                if(cameraPreview.mSensorControler!=null){
                    cameraPreview.mSensorControler.start();
                }
                cameraPreview.setPageSelected(true);
                cameraPreview.onResume();
                if (recordBtn.getSecond() == 0L) {
                    refreshCameraUi();
                }
                applyPendingParams();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recordBtn.getmRecordStatus() == RecordStatus.RECORDING) {
            startVideoRecord();
        }
        if (isCurrentPage() && cameraPreview != null) {
            if(cameraPreview.mSensorControler!=null){
                cameraPreview.mSensorControler.stop();
            }
            cameraPreview.onPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onReloadData() {
        super.onReloadData();
        updateBeautyLevels();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.destroy();
        }

        orientationListener.disable();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Entry modes 40 and 35 share the face layout: 3:4 crop, the light toggle on moreBtn, and face
     * detection after the shot.
     */
    public boolean isFaceMode() {
        return entryMode == 40 || entryMode == 35;
    }

    /**
     * Back is consumed in order: hide the face hint, end a running clip, delete the last recorded
     * clip, and only then return to page 0 of the host pager.
     */
    public void onBackPressedHandled() {
        if (isVisible()) {
            if (hintLayout != null && hintLayout.getVisibility() == View.VISIBLE) {
                hintLayout.setVisibility(View.GONE);
                return;
            }

            if (cameraMode == CameraMode.VIDEO) {
                if (recordBtn.getmRecordStatus() == RecordStatus.RECORDING) {
                    startVideoRecord();
                    return;
                } else if (!recordedMillis.equals(0L)) {
                    deleteLastClip();
                    return;
                }
            }

            HomeActivity homeActivity = (HomeActivity) hostActivity();
            homeActivity.mVpMain.setCurrentItem(0);
        }
    }

    /***
     * 退出相机界面
     *
     * 1.延迟重置拍摄状态和资源
     * 2.关闭相机
     * 3.入口恢复为主页
     */
    public void leaveCameraPage() {
        // Leaves the camera page in two steps. At once the preview is deselected, sensors stop,
        // the preview pauses and the camera is released, and entryMode becomes 100 after
        // previousMode keeps the old value. 500 ms later, if still attached, the mode's UI,
        // stickers, filter and panels are reset, and the host camera type is set to 100.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        if (cameraMode == CameraMode.LIVE) {
                            setLiveIcons(true);
                            cameraPreview.setCropMode(CustomPreview.CropMode.LIVE);
                            galleryBtn.setVisibility(View.GONE);
                        } else if (cameraMode == CameraMode.VIDEO) {
                            resetVideoState();
                            galleryBtn.setVisibility(View.VISIBLE);
                        }
                        settingView.setVisibility(View.GONE);
                        stickerControlView.clearPaster();
                        if (filterControlView.hasInit()) {
                            filterControlView.reset(true);
                        } else {
                            // Without an initialized filter panel, the preview is reset directly
                            // with two plain GPUImageFilter instances.
                            cameraPreview.setFilter(new GPUImageFilter(), new GPUImageFilter(), -1);
                        }
                        // By this time entryMode is already 100, so previousMode tells whether the
                        // page was opened for entry 39. Such pages go back to PHOTO with the saved
                        // ratio.
                        if (buttomView != null && (previousMode == 39 || isFaceMode())) {
                            cameraMode = CameraMode.PHOTO;
                            buttomView.setCameraMode(cameraMode, false);
                            previewType = CameraPrefs.getInt(context, "camera_preview_type", 0);
                            buttomView.changeMode(previewType, R.id.a1e);
                        }
                        closePanels();
                        ((HomeActivity) hostActivity()).setCameraType(100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
        if (cameraPreview != null) {
            cameraPreview.setPageSelected(false);
            if(cameraPreview.mSensorControler!=null){
                cameraPreview.mSensorControler.stop();
            }
            cameraPreview.onPause();
            if (isFaceMode()) {
                cameraPreview.setCameraId(false);
            }
            cameraPreview.asyncReleaseCamera();
        }
        previousMode = entryMode;
        entryMode = 100;
    }

    @Override
    public void onResumeCamera() {
        super.onResumeCamera();
        onResumeCameraPage();
    }

    @Override
    public void onPauseCamera() {
        super.onPauseCamera();
        leaveCameraPage();
    }

    /**
     * Set by onResumeCameraPage and used by onStart to keep the screen on.
     */
    private HomeActivity homeActivity;

    public int getMode() {
        return entryMode;
    }

    /**
     * Entry mode that leaveCameraPage saves before resetting entryMode to 100.
     */
    private int previousMode;

    /**
     * Queues a filter choice (requestCode -1) or a sticker choice for applyPendingParams on the
     * next resume.
     */
    public void setPendingParams(int requestCode, String text) {
        pendingRequestCode = requestCode;
        pendingText = text;
        pendingApply = true;
    }

    /**
     * Read by onResumeCameraPage, refreshCameraUi, savePhoto and the close button, so a new value
     * takes effect from the next open.
     */
    public void setMode(int entryMode) {
        this.entryMode = entryMode;
    }

    /**
     * Face hint shown when detection fails; tapping its close view or pressing back hides it.
     */
    private View hintLayout;
    private View faceLoadingLayout;
    private ImageView faceLoadingImage;
    private AnimationDrawable faceLoadingAnim;

    /**
     * Loads the loading frames and starts them; the reference is kept so stopFaceLoading can stop
     * them.
     */
    private void startFaceLoading() {
        faceLoadingLayout.setVisibility(View.VISIBLE);
        faceLoadingImage.setImageResource(R.drawable.c8);
        faceLoadingAnim = (AnimationDrawable) faceLoadingImage.getDrawable();
        faceLoadingAnim.start();
    }

    /**
     * Stops the animation if one was started, then hides the layout.
     */
    public void stopFaceLoading() {
        if (faceLoadingAnim != null) {
            faceLoadingAnim.stop();
        }
        faceLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * 检测人脸，成功后进入换脸或变老页面
     */
    private void detectFaceAndOpen(final PhotoSourceBean photo) {
        // Loads the photo and finds face landmarks on a background thread. Then, on the main
        // thread, it picks the next page or shows the hint.
        new AsyncTask<Void, Void, float[]>() {

            @Override
            protected float[] doInBackground(Void... params) {
                Bitmap bitmap = BitmapLoader.loadBitmap(photo);
                float[] points = null;
                if (bitmap != null) {
                    byte[] imageData = BitmapToBytes.convert(bitmap);
                    points = StasmSDKHelper.detectFaceLandmarks(bitmap.getWidth(), bitmap.getHeight(), imageData);
                }
                return points;
            }

            @Override
            protected void onPostExecute(float[] points) {
                super.onPostExecute(points);
                // Each face takes 166 floats, so the face count is length / 166. Example: 332
                // floats means 2 faces, and 100 floats means 0, so the hint appears.
                int length = points != null ? points.length / 166 : 0;
                if (length > 0) {
                    EventTracker.trackEventWithValue(getContext(), "FaceDetectSucc", entryMode == 40 ? "faceswap" : "changeold");
                    if (entryMode == 40) {
                        // Face swap uses only the first face. The first 4 values of its block are
                        // skipped and the next 162 are passed to normalize.
                        float[] data = new float[162];
                        System.arraycopy(points, 4, data, 0, 162);
                        FaceSwapActivity.startFaceSwapActivity(context, photo, CacheManager.normalize(data));
                    } else {
                        TimeMachineActivity.startTimeMachineActivity(context, photo);
                    }
                } else {
                    EventTracker.trackEventWithValue(getContext(), "FaceDetectFail", entryMode == 40 ? "faceswap" : "changeold");
                    hintLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(context, R.string.ef, Toast.LENGTH_SHORT).show();
                }
                // The loading view is hidden 300 ms after either outcome.
                CameraApp.postDelayedRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopFaceLoading();
                    }
                }, 300);
            }
        }.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cm;
    }
}
