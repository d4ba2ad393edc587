package com.miritix.camera.android.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.liulishuo.filedownloader.FileDownloader;
import com.miritix.camera.android.R;
import com.miritix.camera.android.ad.AdManager;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.main.SplashActivity;
import com.miritix.camera.android.util.ScreenInfo;

import mobi.anasutil.anay.lite.AnalyticsSdk;

/**
 * The Application: sets up the SDKs and the screen sizes, and shows the splash ad when the app comes back
 * to the foreground.
 */
public class CameraApp extends Application {

    private static CameraApp application;
    private static Handler uiHandler;

    /** Activities started and not yet stopped. */
    private int startedActivities = 0;
    /** Set when the last started activity stops, i.e. the app went to the background. */
    private boolean inBackground = false;

    public static CameraApp getApplication() {
        return application;
    }

    public static void postRunOnUiThread(Runnable runnable) {
        uiHandler.post(runnable);
    }

    public static void postDelayedRunOnUiThread(Runnable runnable, long delayMillis) {
        uiHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        uiHandler = new Handler(Looper.getMainLooper());
        initScreenInfo();
        initSdk();
        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
    }

    /**
     * screenHeight leaves out the navigation bar, realScreenHeight is the whole display.
     */
    private void initScreenInfo() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ScreenInfo.screenWidth = metrics.widthPixels;
        ScreenInfo.screenHeight = metrics.heightPixels;
        ScreenInfo.realScreenHeight = metrics.heightPixels;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics real = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(real);
            ScreenInfo.realScreenHeight = real.heightPixels;
        }
    }

    private void initSdk() {
        AnalyticsSdk.init(this);
        AnalyticsTracker.trackRealActive();
        // AppsFlyer starts only with a dev key set in the settings.
        String devKey = getString(R.string.appsflyer_dev_key);
        if (!TextUtils.isEmpty(devKey)) {
            AppsFlyerLib.getInstance().init(devKey, null, this);
            AppsFlyerLib.getInstance().startTracking(this);
        }
        FileDownloader.setup(this);
        // The start-page ad is loaded ahead, so it is ready when the app comes back.
        AdManager.getInstance().loadAd();
    }

    /**
     * Counts started activities. When one starts after all had stopped, the app came back from the
     * background: the splash ad is shown over it. The cold start does not count.
     */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities == 0 && inBackground) {
                inBackground = false;
                if (!(activity instanceof SplashActivity)) {
                    SplashActivity.startSplashActivity(CameraApp.this);
                }
            }
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
            // A stop for a rotation is followed at once by a start, the app does not leave.
            if (startedActivities == 0 && !activity.isChangingConfigurations()) {
                inBackground = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
