/*
 * Exercises HomeActivity on Robolectric. It covers the launch order (subscribe popup, then one
 * permission request, then the feed) and how the fuction_id and page extras choose the view pager
 * page and the ControlFragment's mode. It also checks what each home tile, banner page and feed
 * cell starts, how the popup follows its stored counters, and when the rating prompt appears.
 * Helpers build the activity and idle the looper, read the camera mode from the fragment list, and
 * shorten the next started activity to its class name. AppPaths.needRefresh is static, so it is
 * cleared before each test and then waited on as the sign that the launch's config sync has run.
 */
package com.miritix.camera.android.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.app.Activity;

import com.miritix.camera.android.push.PushHandler;
import com.miritix.camera.android.setting.dialog.RatingDialog;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.store.apply.ResourceActionDialog;
import com.miritix.camera.android.livewallpaper.view.WallpaperDialog;
import java.util.Locale;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.subscribe.SubscribeDialog;
import com.miritix.camera.android.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Cleared so a later wait on AppPaths.needRefresh can only pass once this test's own
        // launch sets it again.
        AppPaths.needRefresh = false;
    }

    /** Starts home as the launcher does; the launch popup, when shown, is closed and all permissions granted. */
    private static HomeActivity launchGranted(Intent intent) throws Exception {
        // The popup is dismissed only when it is a SubscribeDialog that is still showing. When the
        // counters suppress it, the latest dialog may be another one or null, and instanceof is
        // false for null.
        HomeActivity activity = launch(intent);
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup instanceof SubscribeDialog && popup.isShowing()) {
            popup.dismiss();
            AppHost.idle(100);
        }
        // Permissions are answered after the popup is gone, because the request is only made then
        // (see the first test).
        AppHost.answerPermissions(activity, true);
        AppHost.idle(100);
        return activity;
    }

    /**
     * Walks the support fragments and returns the first ControlFragment's mode. It returns -1 when
     * none is attached, a value no assertion expects.
     */
    private static int mode(HomeActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ControlFragment) {
                return ((ControlFragment) f).getMode();
            }
        }
        return -1;
    }

    private static HomeActivity launch(Intent intent) throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Gives the launch's posted work 300 ms of idle time before callers look at dialogs and
        // pages.
        AppHost.idle(300);
        return activity;
    }

    private static Intent entry(int functionId) {
        Intent intent = new Intent(CameraApp.getApplication(), HomeActivity.class);
        // -1 adds no extra, like a plain launcher start. Any other value, 0 included, is sent as
        // fuction_id.
        return functionId == -1 ? intent : intent.putExtra("fuction_id", functionId);
    }

    private static void grantAll() {
        // Granted on the application before launch, for tests that skip the popup and permission
        // steps.
        shadowOf(CameraApp.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static String next(HomeActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The greedy regex drops everything up to the last dot, so "a.b.AboutActivity" gives
        // "AboutActivity". It returns null when nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }


    @Test
    public void firstLaunchShowsPopupThenAsksPermissionsAndFillsFeed() throws Exception {
        HomeActivity activity = launch(entry(-1));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof SubscribeDialog);
        assertTrue(popup.isShowing());
        // The permission request waits for the popup to close.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        popup.dismiss();
        AppHost.idle(100);
        // All three permissions are asked for in a single request, only after the popup closed.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertTrue(AppHost.answerPermissions(activity, true));
        // The feed's adapter arrives asynchronously, hence the wait.
        RecyclerView grid = activity.findViewById(R.id.xj);
        AppHost.waitFor(() -> grid.getAdapter() != null);
        // A launch without extras stays on page 0, with the camera fragment in mode 100.
        assertEquals(0, activity.mVpMain.getCurrentItem());
        assertEquals(100, mode(activity));
    }

    @Test
    public void refusedStorageBlocksTilesAndExitFinishes() throws Exception {
        HomeActivity activity = launch(entry(-1));
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.idle(100);
        // Refusing shows an AlertDialog whose message is R.string.f5.
        assertTrue(AppHost.answerPermissions(activity, false));
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.f5), shadowOf(settings).getMessage().toString());
        // Cleared so that the next check sees only what the tile click starts.
        shadowOf(activity).clearNextStartedActivities();
        // The kx tile, which starts a screen with extra_entrance 1 when storage is granted (see
        // tilesOpenTheirScreens), starts nothing here.
        activity.findViewById(R.id.kx).performClick();
        assertEquals(null, next(activity));
        // The dialog's negative button finishes the activity.
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(50);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entryExtrasChooseThePage() throws Exception {
        grantAll();
        // fuction_id 0 (the gallery's camera tile) opens the camera page.
        HomeActivity camera = launch(entry(0));
        assertEquals(1, camera.mVpMain.getCurrentItem());
        assertEquals(0, mode(camera));
        // 36 is the art filter camera, 39 to the camera page.
        assertEquals(39, mode(launch(entry(36))));
        // A running home goes back to home or to the camera by its page extra.
        camera.onNewIntent(new Intent().putExtra(HomeActivity.EXTRA_PAGE_ID, HomeActivity.PAGE_HOME));
        assertEquals(0, camera.mVpMain.getCurrentItem());
        camera.onNewIntent(new Intent().putExtra(HomeActivity.EXTRA_PAGE_ID, HomeActivity.PAGE_CAMERA));
        assertEquals(1, camera.mVpMain.getCurrentItem());
        // A push's deep link opens its screen with its extra.
        HomeActivity pushed = launch(entry(-1).putExtra(PushHandler.EXTRA_PARAM, "SubscribeActivity?extra_entrance=1@I"));
        Intent started = shadowOf(pushed).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("extra_entrance", -1));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        HomeActivity activity = launchGranted(entry(-1));
        AppHost.waitFor(() -> AppPaths.needRefresh); // the launch's own config sync is done
        // Drops the launch's own starts so each tile is matched with the intent its click records.
        shadowOf(activity).clearNextStartedActivities();
        // Parallel arrays: tile i must start GalleryActivity with type_album_or_edit equal to
        // modes[i]; for example kw gives 1 and l0 gives 0.
        int[] galleryTiles = {R.id.kw, R.id.ku, R.id.kt, R.id.l0};
        int[] modes = {1, 30, 3, 0};
        for (int i = 0; i < galleryTiles.length; i++) {
            activity.findViewById(galleryTiles[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertTrue(intent.getComponent().getClassName().endsWith("GalleryActivity"));
            assertEquals(modes[i], intent.getIntExtra("type_album_or_edit", -1));
        }
        activity.findViewById(R.id.kx).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_entrance", -1));
        activity.findViewById(R.id.kv).performClick();
        assertEquals("CutoutTemplateActivity", next(activity));
        activity.findViewById(R.id.mv).performClick();
        assertEquals("AboutActivity", next(activity));
        activity.findViewById(R.id.mi).performClick();
        // The mi tile's intent carries extra_entrance -1 explicitly, since the default passed here
        // is 0.
        assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_entrance", 0));
        activity.findViewById(R.id.kz).performClick();
        // The kz tile opens the WallpaperDialog instead of a screen. The dialog is dismissed
        // before the next taps.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WallpaperDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // With the art filter set to start from the album, its tile opens the gallery, until the
        // config sync brings back the stand-in's camera.
        PreferenceUtil.putBoolean(activity, "art_filter_from_album", true);
        activity.findViewById(R.id.ks).performClick();
        assertEquals(36, shadowOf(activity).getNextStartedActivity().getIntExtra("type_album_or_edit", -1));
        // ks is tapped again in the loop below and must then give camera mode 39 rather than a
        // gallery start.
        FeedbackApi.sync();
        // The camera tiles set the camera's mode and turn to the camera page.
        int[] cameraTiles = {R.id.ky, R.id.l2, R.id.ks, R.id.ms};
        int[] cameraModes = {40, 35, 39, 100};
        for (int i = 0; i < cameraTiles.length; i++) {
            // Set back to page 0 before each tap, so reaching page 1 shows that the tile itself
            // turned the pager.
            activity.mVpMain.setCurrentItem(0);
            activity.findViewById(cameraTiles[i]).performClick();
            assertEquals(1, activity.mVpMain.getCurrentItem());
            assertEquals("tile " + i, cameraModes[i], mode(activity));
        }
    }

    @Test
    public void bannerTurnsEveryFourSecondsAndOpensItsLink() throws Exception {
        HomeActivity activity = launchGranted(entry(-1));
        ViewPager banner = activity.findViewById(R.id.be);
        AppHost.waitFor(() -> banner.getChildCount() > 0);
        int first = banner.getCurrentItem();
        // 4100 ms of main-looper time covers one 4 s turn and not a second, so the page must be
        // first + 1.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(4100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(first + 1, banner.getCurrentItem());
        shadowOf(activity).clearNextStartedActivities();
        // The art filter banner opens the art filter camera, the other the screen its link names.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).findViewById(R.id.ob).performClick();
        }
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertTrue(link.getComponent().getClassName().endsWith("SubscribeActivity"));
        assertEquals(1, link.getIntExtra("extra_entrance", -1));
        assertEquals(39, mode(activity));
    }

    @Test
    public void feedLocksSubscribesDownloadsAndApplies() throws Exception {
        HomeActivity activity = launchGranted(entry(-1));
        RecyclerView grid = activity.findViewById(R.id.xj);
        AppHost.waitFor(() -> grid.getAdapter() != null);
        // Measuring and laying out at 1080x6000 makes the RecyclerView create enough cells to find
        // both a locked and a free one.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 6000);
        View locked = null;
        View free = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.ll) == null) { // the header pager
                continue;
            }
            // A visible a4c marks a locked cell. The first cell without it is taken as the free
            // one.
            if (cell.findViewById(R.id.a4c).getVisibility() == View.VISIBLE) {
                locked = cell;
            } else if (free == null) {
                free = cell;
            }
        }
        shadowOf(activity).clearNextStartedActivities();
        // A locked cell starts a screen with extra_entrance 11.
        locked.findViewById(R.id.ll).performClick();
        assertEquals(11, shadowOf(activity).getNextStartedActivity().getIntExtra("extra_entrance", -1));

        // mt is visible on the free cell before it is clicked.
        assertEquals(View.VISIBLE, free.findViewById(R.id.mt).getVisibility());
        free.findViewById(R.id.ll).performClick();
        // bound again while its flow downloads, as after scrolling away and back
        int position = grid.getChildAdapterPosition(free);
        // notifyItemChanged followed by a new layout rebinds the position.
        // findViewHolderForAdapterPosition then gives whichever holder now shows it, which need
        // not be the view in free.
        grid.getAdapter().notifyItemChanged(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 6000);
        final View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // The flow on the rebound cell counts as done only when both mt and wh are gone.
        AppHost.waitFor(() -> cell.findViewById(R.id.mt).getVisibility() == View.GONE
                && cell.findViewById(R.id.wh).getVisibility() == View.GONE);
        // Kept to tell a newly shown dialog apart from one already on screen.
        Dialog before = ShadowDialog.getLatestDialog();
        cell.findViewById(R.id.ll).performClick();
        AppHost.idle(100);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // && binds tighter than ||, so each line is one alternative. Any one of these counts as
        // applied: a started screen with res_package_name, a new ResourceActionDialog, or the
        // pager on the camera page.
        boolean applied = started != null && started.getStringExtra("res_package_name") != null
                || ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ResourceActionDialog
                || activity.mVpMain.getCurrentItem() == 1;
        assertTrue(applied);
    }

    @Test
    public void launchPopupFollowsItsCounters() throws Exception {
        // With sub_count 1, getInterval_count 2 and getTotal_count 3, the first two launches skip
        // the popup and raise sub_inv_count to 1 and then 2. The third launch shows the popup,
        // raises sub_count to 2 and resets sub_inv_count to 0.
        PreferenceUtil.putInt(CameraApp.getApplication(), "sub_count", 1);
        PreferenceUtil.putInt(CameraApp.getApplication(), "getInterval_count", 2);
        PreferenceUtil.putInt(CameraApp.getApplication(), "getTotal_count", 3);
        for (int skipped = 1; skipped <= 2; skipped++) {
            launch(entry(-1));
            assertFalse(ShadowDialog.getLatestDialog() instanceof SubscribeDialog);
            assertEquals(skipped, PreferenceUtil.getInt(CameraApp.getApplication(), "sub_inv_count", -1));
        }
        launch(entry(-1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubscribeDialog);
        assertEquals(2, PreferenceUtil.getInt(CameraApp.getApplication(), "sub_count", -1));
        assertEquals(0, PreferenceUtil.getInt(CameraApp.getApplication(), "sub_inv_count", -1));
        // An outside entry (the camera) shows none.
        ShadowDialog.reset();
        launch(entry(0));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingPromptOnlyInConfiguredCountries() throws Exception {
        // The default locale is JVM-wide, so it is restored in finally even if an assertion fails.
        Locale locale = Locale.getDefault();
        try {
            for (Locale country : new Locale[]{Locale.US, Locale.JAPAN}) {
                Locale.setDefault(country);
                HomeActivity activity = launchGranted(entry(-1));
                AppHost.waitFor(() -> AppPaths.needRefresh);
                AppHost.idle(500); // every launch's config sync (a thread each) done
                // Launch dialogs are cleared so that only the prompt can become the latest dialog.
                ShadowDialog.reset();
                // The prompt's day (count 2): only the country can keep it away.
                com.miritix.camera.android.preference.AppSettings.setRecommendCount(2);
                // Back from the settings page (started for result 10002).
                activity.findViewById(R.id.mv).performClick();
                // receiveResult delivers RESULT_OK to the activity for the screen the mv tile just
                // started.
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
                // Locale.US must bring the RatingDialog; Locale.JAPAN must bring none.
                assertEquals(country == Locale.US, ShadowDialog.getLatestDialog() instanceof RatingDialog);
                // After the result, the flag set by the launch sync is false again.
                assertFalse(AppPaths.needRefresh);
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
