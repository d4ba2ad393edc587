/*
 * Checks SplashActivity's ad countdown, its timeout when no ad is available, and that it ignores
 * the back key. It also checks that CheckPerActivity returns to the splash after a trip to the
 * background and closes itself after a delay. Time is simulated by advancing Robolectric's main
 * looper with idleFor, so delays are exact. Before each test the AdManager singleton is reset by
 * reflection and a new ad is loaded, with the looper idled so the load completes. A test that
 * wants no ad has to use that one up first.
 */
package com.miritix.camera.android.main;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.ad.AdManager;
import com.miritix.camera.android.application.CameraApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void preloadAd() throws Exception {
        // AdManager is a singleton that outlives each test's looper: start from a fresh one, loaded
        // ahead as CameraApp does.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null static instance makes the next getInstance build a new manager.
        instance.set(null, null);
        AdManager.getInstance().loadAd();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsAdCountsDownAndFinishes() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup adContainer = activity.findViewById(R.id.a_);
        TextView countdown = activity.findViewById(R.id.ab);
        // The ad's view is the container's first child, a TextView reading "Ad".
        assertEquals("Ad", ((TextView) adContainer.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertFalse(countdown.isClickable());

        List<String> shown = new ArrayList<>();
        shown.add(countdown.getText().toString());
        // Three 1 s steps after the first read: the text goes 3, 2, 1, then Skip, and only after
        // Skip does the countdown become clickable.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            shown.add(countdown.getText().toString());
        }
        assertEquals("[3, 2, 1, Skip]", shown.toString());
        assertTrue(countdown.isClickable());
        assertFalse(activity.isFinishing());
        // One more second after Skip ends the splash.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());

        // Analytics events are read from the log under the tag AnalyticsSdk.
        String events = ShadowLog.getLogsForTag("AnalyticsSdk").toString();
        assertTrue(events.contains("StartPageEnter"));
        assertTrue(events.contains("StartPageAdShow"));
    }

    @Test
    public void withoutAdFinishesAtTimeoutAndIgnoresLateAd() {
        // onAdShown uses up the preloaded ad, and the active network is removed, so the splash
        // opens with no ad.
        AdManager.getInstance().onAdShown();
        ConnectivityManager connectivity = (ConnectivityManager)
                CameraApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView countdown = activity.findViewById(R.id.ab);

        // Together with the next 100 ms step, this places the finish between 2400 and 2500 ms
        // after launch.
        shadowOf(Looper.getMainLooper()).idleFor(2400, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());

        // An ad loaded once the splash has finished is ready in AdManager, yet the countdown stays
        // GONE.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        shadowOf(connectivity).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, android.net.NetworkInfo.State.CONNECTED));
        AdManager.getInstance().loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdManager.getInstance().isAdReady());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void backKeyDoesNotClose() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both the down and the up of back are sent, and the activity is still not finishing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void comingBackFromBackgroundShowsSplash() {
        // The first start of CheckPerActivity launches nothing.
        ActivityController<CheckPerActivity> controller = Robolectric.buildActivity(CheckPerActivity.class).setup();
        assertEquals(null, shadowOf(CameraApp.getApplication()).getNextStartedActivity());
        // Pausing, stopping and starting again acts as a return from the background, which must
        // launch SplashActivity.
        controller.pause().stop();
        controller.start();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(CameraApp.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkPermissionHintClosesAfterDelay() {
        CheckPerActivity activity = Robolectric.buildActivity(CheckPerActivity.class).setup().get();
        // The hint closes between 2400 and 2500 ms, the same window as the splash timeout.
        shadowOf(Looper.getMainLooper()).idleFor(2400, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
