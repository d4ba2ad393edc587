/*
 * Runs a splash screen around an ad from the shared AdManager. If an ad is ready at once, or one
 * arrives through the load listener, adShown is set and a three-second countdown starts. When the
 * countdown ends, the countdown view becomes tappable and the activity finishes one second later.
 * If no ad has come 2.5 seconds after onCreate, the timeout finishes the activity instead. The
 * back key is swallowed, so these paths and a tap on the countdown view are the only ways out.
 */
package com.miritix.camera.android.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.ad.AdLoadListener;
import com.miritix.camera.android.ad.AdManager;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.util.ScreenInfo;

import mobi.android.nad.m;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
    private ViewGroup adContainer;
    private TextView countdownView;
    private CountDownTimer countDownTimer;
    private AdManager adManager;
    private ImageView bottomView;
    /**
     * Set on the main thread by either ad path and read by the timeout runnable, which finishes
     * the activity only while this is still false.
     */
    private boolean adShown = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g8);
        adContainer = (ViewGroup) findViewById(R.id.a_);
        countdownView = (TextView) findViewById(R.id.ab);
        bottomView = (ImageView) findViewById(R.id.cl);
        applyBottomPadding();
        countdownView.setOnClickListener(this);
        adManager = AdManager.getInstance();
        // Both branches run the same steps: set adShown, notify AdManager, start the countdown and
        // log the event. The else branch runs them only once the load started here reports an ad.
        if(adManager.isAdReady()) {
            adShown = true;
            adManager.getAd().a(adContainer);
            adManager.onAdShown();
            startCountDown();
            EventTracker.trackEvent(this,"StartPageAdShow");
        }else{
            adManager.loadAd();
            adManager.setAdLoadListener(new AdLoadListener() {
                @Override
                public void onAdLoaded(m ad) {
                    adShown = true;
                    ad.a(adContainer);
                    adManager.onAdShown();
                    startCountDown();
                    EventTracker.trackEvent(SplashActivity.this,"StartPageAdShow");
                }
            });
        }
        // Leave the splash screen if no ad has been shown within the timeout
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!adShown) {
                    // Clearing the listener keeps a load that completes after the timeout from
                    // starting a countdown on a finishing activity.
                    adManager.setAdLoadListener(null);
                    finish();
                }
            }
        }, 2500);
        EventTracker.trackEvent(this, "StartPageEnter");
    }

    /**
     * Adds the gap between ScreenInfo.realScreenHeight and screenHeight to the existing bottom
     * padding, e.g. 1920 and 1794 with 20 px padding gives 146 px. Left, top and right padding are
     * reset to 0.
     */
    private void applyBottomPadding() {
        int paddingBottom = bottomView.getPaddingBottom();
        paddingBottom = ScreenInfo.realScreenHeight - ScreenInfo.screenHeight + paddingBottom;
        bottomView.setPadding(0, 0, 0, paddingBottom);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen.
     */
    public static void startSplashActivity(Context context) {
        Intent splashIntent = new Intent(context, SplashActivity.class);
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }

    private void startCountDown() {
        countdownView.setVisibility(View.VISIBLE);
        // setOnClickListener in onCreate made the view clickable, so taps stay disabled here until
        // onFinish enables them again.
        countdownView.setClickable(false);
        countdownView.setText(String.valueOf(3));
        countDownTimer = new CountDownTimer(3000L, 1000L) {
            // Value shown by the next tick, decremented after each display.
            private int count = 3;
            @Override
            public void onTick(long millisUntilFinished) {
                countdownView.setText(String.valueOf(count--));
            }

            @Override
            public void onFinish() {
                countdownView.setText(R.string.ah);
                countdownView.setClickable(true);
                // Keeps the final label on screen for one second before finishing.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        };
        countDownTimer.start();
    }

    /**
     * Returning true without calling super keeps the back key from closing the splash screen.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideBottomUIMenu();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ab) {
            finish();
        }
    }

    /**
     * Cancelling stops a pending onFinish from relabelling the view and posting another finish
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
