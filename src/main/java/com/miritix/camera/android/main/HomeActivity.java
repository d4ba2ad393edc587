package com.miritix.camera.android.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.ad.AdLoadListener;
import com.miritix.camera.android.ad.AdManager;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.beauty.hair.resource.HairResourceManager;
import com.miritix.camera.android.download.ActivityListenerManager;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.main.base.HomeCallback;
import com.miritix.camera.android.main.base.HomePagerAdapter;
import com.miritix.camera.android.main.fragment.HomeFragment;
import com.miritix.camera.android.push.PushHandler;
import com.miritix.camera.android.shoot.fragment.BaseCameraFragment;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.ui.ControlScrollViewPager;
import com.miritix.camera.android.util.AppSettingsUtil;
import com.miritix.camera.android.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.android.nad.m;

import org.opencv.android.OpenCVLoader;

/**
 * Hosts a two-page pager with home at index 0 and camera control at index 1. Entry is gated on
 * storage, camera and audio permissions, and a splash ad can cover it.
 */
public class HomeActivity extends ResourceInistallBaseActivity implements HomeCallback {

    public static final String EXTRA_PAGE_ID = "extra_page_id";

    public static final String EXTRA_ARTYLE_ID = "extra_artyle_id";
    public static final String COUNTRY_FILE_VER = "country_file_ver";
    public static final String IS_COUNTRY = "isCountry";
    public static final int PAGE_CAMERA = 1;
    public static final int PAGE_HOME = 2;
    public static final int RESTART_REQUEST_CODE = 10002;
    public static final int STORE_FILTER_REQUEST_CODE = 10001;
    public static final int STORE_ARSTICKER_REQUEST_CODE = 10005;
    public static final int STORE_IN_TYPE = -2;

    public ControlScrollViewPager mVpMain;

    private List<BaseCameraFragment> fragments;

    private ControlFragment controlFragment;

    private HomeFragment homeFragment;

    private int functionId;

    private AlertDialog permissionDialog;

    private AlertDialog settingsDialog;

    private View splashView;
    private ViewGroup adContainer;
    private TextView adCountdownText;
    private AdManager adManager;
    private CountDownTimer countDownTimer;
    private ImageView splashImage;
    private int pageId;
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String[] cameraPermissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    String[] allPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private boolean adShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is spelled "fuction_id" to match startActivity(). -1 means none was given. 36
        // becomes 39 before anything else reads functionId, so an intent carrying 36 never reaches
        // otherIn() as 36.
        functionId = getIntent().getIntExtra("fuction_id", -1);
        if (functionId == 36){
            functionId = 39;
            EventTracker.trackEvent(this,"ArtFilterCamEnt");
        }
        // The default -2 equals STORE_IN_TYPE, so a missing extra counts as a store entry in the
        // check below.
        int guidePosition = getIntent().getIntExtra(EXTRA_ARTYLE_ID, -2);
        String pkg = getIntent().getStringExtra("extra_artyle_pkgname");
        pageId = getIntent().getIntExtra(EXTRA_PAGE_ID, -1);
        adManager = AdManager.getInstance();
        if(!otherIn() && !FeatureToggle.isEnabled() && guidePosition == STORE_IN_TYPE) {
            PreferenceUtil.putBoolean(this, "frist_subs_show", false);
        }
        setContentView(R.layout.a_);
        EventTracker.trackEvent(this, "HomepageEnt");
        // After a recreate the FragmentManager has already restored these fragments. They are
        // reused so the callbacks and mode set below reach the instances actually shown.
        final List<Fragment> fList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fList) {
            if(fragment == null) continue;
            if(fragment instanceof ControlFragment) {
                controlFragment = (ControlFragment) fragment;
            } else if(fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            }
        }

        fragments = new ArrayList<>();
        if (isGlEsSupported(this)) {
            if(controlFragment == null) {
                controlFragment = new ControlFragment();
            }
            controlFragment.setCallback(this);
            // Mode 100 when no function id was passed.
            controlFragment.setMode(functionId == -1 ? 100 : functionId);
            controlFragment.setActivity((BaseActivity) this);
            // A package name forces functionId to 5 unless it is 102. Both values are in
            // otherIn(), so any entry carrying a package counts as an outside entry from here on.
            if(pkg != null) {
                functionId = functionId == 102 ? 102 : 5;
                controlFragment.setMode(functionId);
                controlFragment.setPendingParams(guidePosition, pkg);
            }
            if(homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            homeFragment.setSelectedIndex(functionId);
            homeFragment.setCallback((HomeCallback) this);
            homeFragment.setActivity((BaseActivity) this);

            // Insertion order fixes the pager positions: 0 is home and 1 is camera.
            // setCurrentItem(0) and setCurrentItem(1) elsewhere rely on this.
            fragments.add(homeFragment);
            fragments.add(controlFragment);

        } else {
            // Without GL ES 2.0 the activity only shows this dialog and returns. mVpMain and
            // splashView then stay null, which is why onNewIntent and onBackPressed test mVpMain.
            if (isFinishing())
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setMessage(getResources().getString(R.string.g9))
                    .setNegativeButton(getResources().getString(R.string.bg), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HomeActivity.this.finish();
                        }
                    });
            builder.create().show();
            return;
        }

        mVpMain = (ControlScrollViewPager) findViewById(R.id.a4g);
        splashView = findViewById(R.id.zx);
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        mVpMain.setAdapter(pagerAdapter);
        mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected page gets onPageShow. Other pages get onPageHide only if they
                // are showing, so no page is hidden twice.
                for (int i = 0; i < fragments.size(); i++) {
                    BaseCameraFragment baseFragment = fragments.get(i);
                    if (i == position) {
                        baseFragment.onPageShow();
                    } else if (baseFragment.isPageShowing()) {
                        baseFragment.onPageHide();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. This counts a user drag that starts
                // from any page other than the camera page.
                Fragment fragment = (Fragment) fragments.get(mVpMain.getCurrentItem());
                if (1 == state && !(fragment instanceof ControlFragment)) {

                    EventTracker.trackEvent(HomeActivity.this,"SlideToCamera");
                }
            }
        });

        // OpenCV failing to load is only logged, and startup continues.
        if (!OpenCVLoader.initDebug()) {
            if (LogUtils.isDebug()) LogUtils.debug("OpenCVLoader", "Opencv is not enable for this devices!");
        }

        // false means only check here. The actual permission prompt comes from
        // showAdOrCheckPermissions() below.
        navigateToStartPage(false);

        // Does nothing unless storage permission is already granted.
        handleExternalIntent(HomeActivity.this, getIntent());
        initStoreData();
        if (!showAdOrCheckPermissions() && !otherIn()) {
            if (savedInstanceState == null && !FeatureToggle.isEnabled()) showSplashAd();
        }

        CameraApp.postDelayedRunOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        }, 5000);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Silent check on every start. Once everything is granted, for example after a return from
        // system settings, the resource inits below run again, so they must tolerate repeated
        // calls.
        checkAllPermissons(false);
    }

    /**
     * Returns true only when the subscribe dialog is shown. The permission request is then
     * deferred to its dismissal so the two prompts do not stack.
     */
    private boolean showAdOrCheckPermissions() {
        boolean hasDialogShown = false;
        if(homeFragment != null && !HomeActivity.this.isFinishing() ) {
            hasDialogShown = homeFragment.showSubscribeDialog(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkAllPermissons(true);
                }
            });
            if (!hasDialogShown) {
                checkAllPermissons(true);
            }
        } else {
            checkAllPermissons(true);
        }
        return hasDialogShown;
    }

    /**
     * Ad ready: it is shown at once. Not ready and not yet loading: load now, retry after 1 s,
     * give up at 6 s. Already loading: give up at 5 s.
     */
    public void showSplashAd() {
        EventTracker.trackEvent(CameraApp.getApplication(), "adpage_attached_to_window_pv", "StartPageAdLoader", "05001");
        splashView.setVisibility(View.VISIBLE);
        adContainer = (ViewGroup) findViewById(R.id.a_);
        adCountdownText = (TextView) findViewById(R.id.ab);
        splashImage = (ImageView) findViewById(R.id.cl);
        adjustSplashImagePadding();
        // Acts as the skip control. It is clickable only once the countdown ends.
        adCountdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adContainer.removeAllViews();
                splashView.setVisibility(View.GONE);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        // Main looper, because the delayed runnables touch views.
        Handler handler = new Handler(Looper.getMainLooper());
        long time = 5000;
        if(adManager.isAdReady()) {
            adShown = true;
            adManager.getAd().a(adContainer);
            adManager.onAdShown();
            startAdCountdown();
            EventTracker.trackEvent(this, "StartPageAdShow");
            EventTracker.trackEvent(CameraApp.getApplication(), "AdShow", "start_page_ad");
        } else {
            adManager.loadAd();
            adManager.setAdLoadListener(new AdLoadListener() {
                @Override
                public void onAdLoaded(m nativeAd) {
                    adShown = true;
                    nativeAd.a(adContainer);
                    adManager.onAdShown();
                    startAdCountdown();
                    EventTracker.trackEvent(HomeActivity.this, "StartPageAdShow");
                    EventTracker.trackEvent(CameraApp.getApplication(), "AdShow", "start_page_ad");
                }
            });
            if(!adManager.isLoading()) {
                time = 6000;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adManager.loadAd();
                    }
                }, 1000);
            }
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!adShown) {
                    // Detaches the listener so a load that completes after the timeout does not
                    // set adShown or fill the hidden container.
                    adManager.setAdLoadListener(null);
                    adContainer.removeAllViews();
                    splashView.setVisibility(View.GONE);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }
            }
        }, time);
        EventTracker.trackEvent(this, "StartPageEnter");
    }

    /**
     * Keeps the existing bottom padding and zeroes left, top and right.
     */
    private void adjustSplashImagePadding() {
        int bottom = splashImage.getPaddingBottom();
        splashImage.setPadding(0, 0, 0, bottom);
    }

    private void startAdCountdown() {
        adCountdownText.setVisibility(View.VISIBLE);
        adCountdownText.setClickable(false);
        adCountdownText.setText(String.valueOf(3));
        // index is post-decremented, so ticks typically read 3, 2, 1. The text set above covers
        // the moment before the first tick. onFinish swaps in the skip text and enables the click.
        countDownTimer = new CountDownTimer(3000, 1000) {
            int index = 3;
            @Override
            public void onTick(long millisUntilFinished) {
                adCountdownText.setText(String.valueOf(index--));
            }

            @Override
            public void onFinish() {
                adCountdownText.setText(R.string.ah);
                adCountdownText.setClickable(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * flag is passed on as showDialog. The camera page is reached only when camera and audio are
     * granted; otherwise the pager stays at home. For outside entries, 102 with PAGE_HOME stays
     * home and every other id goes to camera.
     */
    private void navigateToStartPage(boolean flag) {
        if (!otherIn()) {
            if(functionId == 39) {
                setCameraType(functionId);
                checkCameraPermissons(flag);
            } else {
                homeFragment.onPageShow();
                EventTracker.trackEvent(this, "FirstHomeEnt");
            }
        } else {
            if (functionId != -1) {
                if (functionId == 102 && pageId == PAGE_HOME) {
                    homeFragment.onPageShow();
                } else {
                    if (functionId == 39) {
                        setCameraType(functionId);
                    }
                    checkCameraPermissons(flag);
                }
            } else {
                homeFragment.onPageShow();
            }
        }
    }

    /**
     * 检测权限，有权限返回true
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestPermission(@NonNull String[] perArray, int requestCode, boolean showDialog) {
        // Collects only ungranted permissions. With showDialog false this is a pure check. An
        // empty array returns true.
        List<String> permissionList = new ArrayList<>();
        for (String permission : perArray) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.isEmpty()) {
            return true;
        } else {
            if (showDialog) {
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
            }
            return false;
        }
    }

    /**
     * 应用热门AR
     *
     * @param position 热门AR
     * @param pkg      AR包名
     */
    public void applyHotAR(int position, String pkg, boolean showDialog) {
        // No-op when there is no camera fragment, as on the unsupported-GL path. Any position
        // other than -1 is passed on as -10.
        if (controlFragment != null) {
            hideBottomUIMenu();
            if (showDialog) {
                controlFragment.refreshStickers();
            }
            if (position != -1) {
                controlFragment.setPendingParams(-10, pkg);
            } else {
                controlFragment.setPendingParams(-1, pkg);
            }
            functionId = 101;
            controlFragment.setMode(functionId);
            checkCameraPermissons(true);
        }
    }

    /**
     * 设置相机类型
     *
     * @param type 相机类型
     */
    public void setCameraType(int type) {
        // functionId takes any type, but the fragment mode changes only for 39, 40 and 35.
        functionId = type;
        if (controlFragment != null) {
            if (type == 39 || type == 40 || type == 35) {
                controlFragment.setMode(functionId);
            }
        }
    }

    private void initStoreData() {
        // Runs on its own thread. init must precede sync.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FeedbackApi.init(CameraApp.getApplication());
                FeedbackApi.sync();
            }
        }).start();
    }

    /**
     * AR sticker changes reach both fragments, while filter and sticker changes reach only home.
     * The second argument is true for delete and false for install.
     */
    @Override
    public void onArStickerInstalled(String pkg) {
        if (homeFragment != null) {
            homeFragment.onStateChange(pkg, false);
            EventTracker.trackEvent(HomeActivity.this, "HomepageFlowDownload", pkg);
        }
        if (controlFragment != null) {
            controlFragment.onTextResult(pkg, false);
        }
    }

    @Override
    public void onArStickerDelete(String pkg) {
        if (homeFragment != null) {
            homeFragment.onStateChange(pkg, true);
        }
        if (controlFragment != null) {
            controlFragment.onTextResult(pkg, true);
        }
    }

    @Override
    public void onFilterInstalled(String pkg) {
        if (homeFragment != null) {
            homeFragment.onStateChange(pkg, false);
            EventTracker.trackEvent(HomeActivity.this, "HomepageFlowDownload", pkg);
        }
    }

    @Override
    public void onFilterDelete(String pkg) {
        if (homeFragment != null) {
            homeFragment.onStateChange(pkg, true);
        }
    }

    @Override
    public void onStickerInstalled(String pkg) {
        if (homeFragment != null) {
            homeFragment.onStateChange(pkg, false);
            EventTracker.trackEvent(HomeActivity.this, "HomepageFlowDownload", pkg);
        }
    }

    @Override
    public void onStickerDelete(String pkg) {
        if (homeFragment != null) {
            homeFragment.onStateChange(pkg, true);
        }
    }

    /**
     * getIntent() keeps returning the launching intent, so extras read in onCreate are unchanged.
     * The local pageId shadows the field. Push extras are handled even when mVpMain is null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && mVpMain != null) {
            int pageId = intent.getIntExtra(EXTRA_PAGE_ID, -1);
            if (pageId == PAGE_CAMERA) {
                checkCameraPermissons(true);
            }
            else if (pageId == PAGE_HOME) {
                mVpMain.setCurrentItem(0);
            }
        }
        handleExternalIntent(HomeActivity.this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The subscribe dialog gets first claim on every result. Store results also need non-null
        // data.
        super.onActivityResult(requestCode, resultCode, data);
        if(homeFragment != null && homeFragment.getSubscribeDialog() != null) {
            boolean result = homeFragment.getSubscribeDialog().handleActivityResult(requestCode, resultCode, data);
            if(result) return;
        }
        if (data != null && controlFragment != null && (requestCode == STORE_FILTER_REQUEST_CODE || requestCode == STORE_ARSTICKER_REQUEST_CODE)) {
            controlFragment.onEditResultHandled(requestCode, data);
        } else if (homeFragment != null && requestCode == RESTART_REQUEST_CODE) {
            homeFragment.checkCountryPromotion(requestCode);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //隐藏底部虚拟按键 systemui
        hideBottomUIMenu();

        // isFront is true only between onResume and onPause.
        isFront = true;
    }

    public boolean isFront = false;

    public void checkAllPermissons(boolean showDialog) {
        // 10004 is the all-permissions request and 10003 the camera one.
        // onRequestPermissionsResult and showDialog dispatch on these codes.
        if (requestPermission(allPermissions, 10004, showDialog)) {
            hideBottomUIMenu();
            ResourceDatabase.init();

            HairResourceManager.init();
        }
    }

    public void checkCameraPermissons(boolean showDialog) {
        if (requestPermission(cameraPermissions, 10003, showDialog)) {
            mVpMain.setCurrentItem(1);
        }
    }


    /**
     * 有存储权限时处理intent中的推送参数
     */
    private boolean handleExternalIntent(Activity ac, Intent intent) {
        // Push parameters are handled only with storage permission; otherwise this returns false.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (intent != null) {
            return PushHandler.getInstance().handle(ac, intent.getExtras());
        }

        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty grantResults, as when the request is cancelled, does nothing. Only a storage
        // denial blocks: camera or audio denial alone still runs the inits and navigation.
        if (requestCode == 10004) {
            if (grantResults.length > 0) {
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
                // Matches by substring of the list's toString, which contains the full name
                // "android.permission.WRITE_EXTERNAL_STORAGE".
                if (!permissionList.isEmpty() && permissionList.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                    // When no rationale should be shown, the user is sent to system settings
                    // instead of being asked again.
                    if (shouldShowRequestPermissionRationale(storagePermissions[0])) {
                        showDialog(Arrays.asList(storagePermissions));
                    } else {
                        showSettingsDialog(Arrays.asList(storagePermissions));
                    }
                } else {
                    hideBottomUIMenu();
                    ResourceDatabase.init();

                    HairResourceManager.init();

                    navigateToStartPage(true);

                    if (homeFragment != null) {
                        homeFragment.loadFlows();
                    }
                }
            }
        } else if (requestCode == 10003) {
            if (grantResults.length > 0) {
                List<String> permissionList = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        permissionList.add(permissions[i]);
                    }
                }
                if (permissionList.isEmpty()) {
                    mVpMain.setCurrentItem(1);
                } else {
                    List<String> mustPermissionList = new ArrayList<String>();
                    List<String> otherPermissionList = new ArrayList<String>();
                    for (String permission : permissionList) {
                        if (shouldShowRequestPermissionRationale(permission)) {
                            mustPermissionList.add(permission);
                        } else {
                            otherPermissionList.add(permission);
                        }
                    }
                    if (!mustPermissionList.isEmpty()) {
                        showDialog(mustPermissionList);
                    } else {
                        showSettingsDialog(otherPermissionList);
                    }
                }

            }
        }
    }

    /**
     * The subscribe dialog is dismissed and handling continues. A visible splash swallows back. On
     * the camera page of a normal entry, back goes to the control fragment.
     */
    @Override
    public void onBackPressed() {
        if(homeFragment != null && homeFragment.getSubscribeDialog() != null) {
            homeFragment.getSubscribeDialog().dismiss();
        }
        if (splashView != null) {
            if(splashView.getVisibility() == View.VISIBLE) {
                return;
            }
        }
        if (mVpMain != null) {
            if (mVpMain.getCurrentItem() == 0 || otherIn()) {
                super.onBackPressed();
            } else {
                if (controlFragment != null) {
                    if (controlFragment.isAdded()) {
                        controlFragment.onBackPressedHandled();
                    }
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True for the listed function ids. Such entries use the outside-entry branch of
     * navigateToStartPage and may leave with back from either page.
     */
    public boolean otherIn() {
        return functionId == 1 ||
                functionId == 3 ||
                functionId == 5 ||
                functionId == 0 ||
                functionId == 32 ||
                functionId == 102 ||
                functionId == 38 ||
                functionId == 37 ||
                functionId == 36;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityListenerManager.getInstance().release(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        isFront = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 回退到主页
     */
    public void navigationToHome() {
        mVpMain.setCurrentItem(0);
    }

    /**
     * 回退到主页
     */
    public void navigationToHome(String storeName) {
        mVpMain.setCurrentItem(0);

        Toast.makeText(this, storeName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Paging is enabled only once camera and audio are granted. The prompt appears only when asked
     * from ControlFragment.
     */
    @Override
    public void enableScroll(Fragment fragment) {
        final boolean showDialog;
        if (fragment instanceof ControlFragment) {
            showDialog = true;
        } else {
            showDialog = false;
        }
        if (requestPermission(cameraPermissions, 10003, showDialog)) {
            LogUtils.info("TAG", "-enableScroll------requestPermission");
            mVpMain.setScroll(true);
        }
    }

    @Override
    public void unEnableScroll() {
        mVpMain.setScroll(false);
    }

    @Override
    public void onUpdateResource(int type) {
        LogUtils.debug("onUpdateResource", "homeActivity  type  : " + type);

        if (controlFragment != null) {
            controlFragment.updateResource(type);
        }
    }

    /**
     * reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is 2.0 and 0x30000
     * is 3.0. A null service counts as unsupported.
     */
    private boolean isGlEsSupported(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
            return info.reqGlEsVersion >= 0x20000;
        }
        return false;
    }

    /**
     * 启动首页
     *
     * @param ac 引用页面
     * @param artyleId 定位的AR分类
     * @param packageName 定位的AR包名
     */
    public static void startActivity(Activity ac, int artyleId, String packageName, StoreTypeBean store) {
        // -1 means no function id, giving mode 100 in onCreate.
        startActivity(ac, artyleId , packageName, store, -1);
    }

    public static void startActivity(Activity ac, int artyleId, String packageName, StoreTypeBean store, int type) {
        Intent intent = new Intent(ac, HomeActivity.class);
        intent.putExtra(EXTRA_ARTYLE_ID, artyleId);
        intent.putExtra("extra_artyle_pkgname", packageName);
        intent.putExtra("EXTRA_STORE_TYPE_BEAN", store);
        intent.putExtra("fuction_id", type);
        LogUtils.info("TAG", "---------------------startActivity:" + packageName);
        ac.startActivity(intent);
    }

    /**
     * 启动首页
     *
     * @param ac 引用页面
     * @param artyleId 定位的AR分类
     * @param packageName 定位的AR包名
     */
    public static void startActivity(Activity ac, int artyleId, String packageName) {
        HomeActivity.startActivity(ac, artyleId, packageName, null);
    }

    // 单实例启动页面
    public static void startActivityWithSingleTop(Activity ac, int pageId) {
        Intent intent = new Intent(ac, HomeActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        // CLEAR_TOP with SINGLE_TOP reuses a running HomeActivity, so EXTRA_PAGE_ID is handled in
        // onNewIntent rather than onCreate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        | Intent.FLAG_ACTIVITY_NEW_TASK);
        ac.startActivity(intent);
    }

    //多方推荐 统一的跳转
    public static void startActivityForRecommend(Activity ac, int pageId) {
        Intent intent = new Intent(ac, HomeActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        // The launcher category with RESET_TASK_IF_NEEDED makes this look like a launcher start.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ac.startActivity(intent);
    }
    /**
     * 启动首页
     *
     * @param ac 引用页面
     * @param packageName 定位的AR包名
     */
    public static void startActivity(Activity ac, String packageName, StoreTypeBean store) {
        HomeActivity.startActivity(ac, -1, packageName, store);
    }

    @Override
    public void subSuccess() {
        super.subSuccess();
        if(controlFragment != null) {
            controlFragment.notifyArtFilterChanged();
        }
    }

    /**
     * Skipped while one is showing or the activity is finishing. The request code is chosen by
     * whether storage is in the list. Declining storage finishes the activity; declining others
     * just closes. The dialog is not cancelable, so a button must be chosen.
     */
    public void showDialog(final List<String> permissions) {
        if ((permissionDialog != null && permissionDialog.isShowing()) || HomeActivity.this.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        builder.setMessage(CameraApp.getApplication().getText(R.string.f1)).setPositiveButton(CameraApp.getApplication().getText(R.string.f4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                    ActivityCompat.requestPermissions(HomeActivity.this, permissions.toArray(new String[permissions.size()]), 10004);
                } else {
                    ActivityCompat.requestPermissions(HomeActivity.this, permissions.toArray(new String[permissions.size()]), 10003);
                }
            }
        });
        if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
            builder.setNegativeButton(CameraApp.getApplication().getText(R.string.f2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            builder.setNegativeButton(CameraApp.getApplication().getText(R.string.au), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        permissionDialog = builder.create();
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }

    private void showSettingsDialog(final List<String> permissions) {
        if ((settingsDialog != null && settingsDialog.isShowing()) || HomeActivity.this.isFinishing())
            return;
        settingsPermissions = permissions;
        // Built on the first call only. The buttons read the list of the latest call, and the
        // message below is reset on every show.
        if (settingsDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setPositiveButton(getResources().getString(R.string.ge), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppSettingsUtil.openSettings(HomeActivity.this);
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString(R.string.au), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (settingsPermissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                        finish();
                    }
                }
            });
            // Clearing the flag on dismiss lets the next call show the dialog again.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    rationaleShowing = false;
                }
            });
            settingsDialog = builder.create();
        }
        if (!rationaleShowing) {
            // Storage takes precedence over audio in picking the message.
            if (permissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
                settingsDialog.setMessage(getResources().getString(R.string.f5));
            } else if (permissions.toString().contains("RECORD_AUDIO")) {
                settingsDialog.setMessage(getResources().getString(R.string.gn));
            } else {
                settingsDialog.setMessage(getResources().getString(R.string.b7));
            }
            settingsDialog.setCancelable(false);
            settingsDialog.show();
            rationaleShowing = true;
        }
    }

    boolean rationaleShowing = false;
    private List<String> settingsPermissions;
}
