/*
 * Robolectric tests that walk the subscribe screen, the home popup and the leave-confirm dialog
 * through a purchase. Each test opens the screen or dialog, taps a plan and the buy button, takes
 * the purchase result from AppHost.purchaseScreen and hands it back through onActivityResult or
 * handleActivityResult. It then checks FeatureToggle's VIP flag, the callback counter and the
 * latest toast. FeatureToggle's static VIP flag and callback registration are shared across tests,
 * so they are reset before and after each one.
 */
package com.miritix.camera.android.subscribe.ui;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.subscribe.SubscribeDialog;
import com.miritix.camera.android.subscribe.billing.PriceFormatter;
import com.miritix.camera.android.subscribe.billing.PurchaseManager;
import com.miritix.camera.android.subscribe.callback.SubscribeCallback;
import com.miritix.camera.android.subscribe.view.SubBannerViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The subscribe screen, the home popup and the second-confirm dialog, buying through the billing
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts subSuccess calls; JUnit builds a new instance for each test, so every test starts at
     * 0.
     */
    private int subscribed;
    private final SubscribeCallback callback = new SubscribeCallback() {
        @Override
        public void subSuccess() {
            subscribed++;
        }
    };

    @Before
    public void connectBilling() {
        // The screens' hint animations restart each other for ever: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        // Reset before registering, so each test starts non-VIP with unpaid billing, whatever ran
        // before it.
        FeatureToggle.setVip(false);
        AppHost.billing(false);
        FeatureToggle.register(callback);
    }

    @After
    public void reset() {
        // Without this, the static FeatureToggle would keep a callback that belongs to a finished
        // test instance.
        FeatureToggle.unregister(callback);
        FeatureToggle.setVip(false);
    }

    private static void idle() {
        // With the Choreographer paused, only main-looper tasks due within these 50 ms run, and
        // the tests expect prices and purchase replies to have landed by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private SubscribeActivity open(int entrance) {
        Intent intent = new Intent(app, SubscribeActivity.class).putExtra("extra_entrance", entrance);
        // setup() runs create, start, resume and visible; the idle after it lets the work posted
        // during setup finish before any assertion.
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void buy(SubscribeActivity activity) throws Exception {
        activity.findViewById(R.id.nw).performClick(); // another view first: the buy tap is no repeat
        activity.findViewById(R.id.ns).performClick();
        // Robolectric does not run the started purchase screen, so its result is fetched and
        // delivered by hand; the buy click has to come first so the activity is waiting for this
        // result.
        Instrumentation.ActivityResult answer = AppHost.purchaseScreen(activity);
        activity.onActivityResult(PurchaseManager.REQUEST_CODE_PURCHASE, answer.getResultCode(), answer.getResultData());
    }

    @Test
    public void showsBillingPricesAndTheHeaderOfItsEntrance() {
        SubscribeActivity banner = open(8);
        View screen = banner.getWindow().getDecorView();
        // a3p shows the monthly price as billing gives it; a3u shows the yearly €95.88 spread over
        // 12 months, 95.88 / 12 = €7.99.
        assertEquals("€25.99/month", text(screen, R.id.a3p));
        assertEquals("€7.99/month", text(screen, R.id.a3u));
        SubBannerViewPager pager = banner.findViewById(R.id.a12);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, banner.findViewById(R.id.a47).getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        // Banner pages are found by a tag that is the drawable id written as a string.
        assertNotNull(pager.findViewWithTag("" + R.drawable.ny));

        // Entrance 16 swaps the headers: the banner pager is gone and a47 is shown, the reverse of
        // entrance 8.
        SubscribeActivity video = open(16);
        assertEquals(View.GONE, video.findViewById(R.id.a12).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.a47).getVisibility());
    }

    @Test
    public void planPickedBeforeThePricesLoadStaysPicked() {
        Intent intent = new Intent(app, SubscribeActivity.class).putExtra("extra_entrance", 8);
        ActivityController<SubscribeActivity> controller = Robolectric.buildActivity(SubscribeActivity.class, intent).create();
        // Monthly is tapped after create but before start and resume, so the plan is chosen before
        // any price has arrived.
        controller.get().findViewById(R.id.nr).performClick(); // monthly, before billing answers
        SubscribeActivity activity = controller.start().resume().visible().get();
        idle();
        assertEquals("€25.99/month", text(activity.getWindow().getDecorView(), R.id.a3p));
        // The monthly choice survives the price load: its mark a3q is visible and the yearly a3u
        // stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a3q).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.a3u).getVisibility());
    }

    @Test
    public void buyingEndsUnpaid_paidBillingMakesVip_andBillingRestoresIt() throws Exception {
        SubscribeActivity activity = open(1);
        buy(activity);
        assertFalse(FeatureToggle.isVip());
        assertEquals(0, subscribed);
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());

        AppHost.billing(true);
        // A new activity is opened after billing(true), so nothing from the failed attempt carries
        // into this one.
        buy(activity = open(1));
        assertTrue(FeatureToggle.isVip());
        assertEquals(1, subscribed);
        assertEquals("Subscribed!", ShadowToast.getTextOfLatestToast());
        // After a paid purchase, a4h appears and the buy button becomes INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a4h).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ns).getVisibility());

        FeatureToggle.setVip(false); // as after a restart
        // The test expects restoring from billing alone to set VIP again after the flag was
        // cleared.
        PurchaseManager.restorePurchases(app);
        idle();
        assertTrue(FeatureToggle.isVip());
    }

    @Test
    public void homePopupBuysThroughHandleActivityResult() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Unpaid runs first: it adds nothing to subscribed, so paid ? 1 : 0 still holds on the
        // paid pass. The dialog stays open after the unpaid pass and closes after the paid one.
        for (boolean paid : new boolean[]{false, true}) {
            AppHost.billing(paid);
            SubscribeDialog dialog = new SubscribeDialog(host);
            dialog.show();
            idle();
            View popup = dialog.getWindow().getDecorView();
            assertEquals("€25.99/month", text(popup, R.id.a3p));
            assertEquals("€7.99/month", text(popup, R.id.a3u));
            popup.findViewById(R.id.nr).performClick();
            popup.findViewById(R.id.ns).performClick();
            Instrumentation.ActivityResult answer = AppHost.purchaseScreen(host);
            // true means the dialog took this request code as its own.
            assertTrue(dialog.handleActivityResult(PurchaseManager.REQUEST_CODE_PURCHASE, answer.getResultCode(), answer.getResultData()));
            assertEquals(paid, FeatureToggle.isVip());
            assertEquals(paid ? 1 : 0, subscribed);
            assertEquals(!paid, dialog.isShowing());
        }
        assertEquals("Subscribed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondConfirmDialog_continueBuysYearly_backCloses() throws Exception {
        AppHost server = new AppHost().start();
        // The server runs only for the sync; the config it delivers is what makes the back press
        // below open the confirm dialog.
        FeedbackApi.sync(); // the stand-in's config turns the second confirm on
        server.stop();
        SubscribeActivity leaving = open(16);
        leaving.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Start your 3-day free trial", text(confirm.getWindow().getDecorView(), R.id.g1));
        // The confirm offers the yearly plan as a monthly price, 95.88 / 12 = €7.99.
        assertEquals("Only €7.99/month", text(confirm.getWindow().getDecorView(), R.id.a3f));
        confirm.onBackPressed();
        assertTrue(leaving.isFinishing());

        AppHost.billing(true);
        SubscribeActivity activity = open(16);
        // Monthly is picked here so the test can show that Continue (j1) still buys the yearly
        // plan.
        activity.findViewById(R.id.nr).performClick(); // monthly picked
        activity.onBackPressed();
        confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.j1).performClick();
        assertFalse(confirm.isShowing());
        Instrumentation.ActivityResult answer = AppHost.purchaseScreen(activity);
        activity.onActivityResult(PurchaseManager.REQUEST_CODE_PURCHASE, answer.getResultCode(), answer.getResultData());
        assertEquals("yearlyvip9588.apluscam", PriceFormatter.getPurchasedSku());
        assertTrue(FeatureToggle.isVip());
    }
}
