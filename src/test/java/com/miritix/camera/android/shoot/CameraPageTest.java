/*
 * Tests HomeActivity's camera page end to end. The page is opened by paging or by a fuction_id
 * entry, and photos are taken with the shutter, the timer or a touch. The shot is routed by entry
 * to the preview, the editor, the wallpaper screen or a result code for the caller. Face hints,
 * video and live clips, panels, settings and art filter gating are covered too. Helpers open the
 * activity and close a showing launch dialog, tap and idle, wait up to 5 s for the next start, and
 * lay out the window at 1080x1920 before tapping list items. Video tests find the clip as the
 * last-named file in CameraPaths.VIDEO_DIR and deliver the encoder's onRecordFinished from another
 * thread.
 */
package com.miritix.camera.android.shoot;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;
import com.miritix.camera.android.filter.listener.VideoRecordListener;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.shoot.config.CameraPaths;
import com.miritix.camera.android.shoot.helper.CameraPrefs;
import com.miritix.camera.android.shoot.widget.CustomPreview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera page (page 1 of HomeActivity) on Robolectric's camera, whose picture is empty: the
 * preview falls back to an empty frame (no face in it); its codecs write no clip, so a test plays
 * the encoder's end-of-clip call.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {
    /**
     * The camera, audio and both storage permissions are passed to the host rule for every test.
     */
    @Rule
    public final AppHost host = new AppHost(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

    /**
     * A null entry sends no fuction_id, like a plain launcher start.
     */
    static HomeActivity open(Integer entry) throws Exception {
        Intent intent = new Intent(CameraApp.getApplication(), HomeActivity.class);
        if (entry != null) {
            intent.putExtra("fuction_id", entry);
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // 800 ms lets the launch and the camera open before the dialog check.
        AppHost.idle(800);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed(); // the launch subscribe popup
            AppHost.idle(300);
        }
        return activity;
    }

    static void tap(Activity activity, int id) throws Exception {
        // performClick returns true only when a click listener ran, so the assert catches a tap on
        // a view without one.
        assertTrue(activity.findViewById(id).performClick());
        AppHost.idle(100);
    }

    /** Waits for the next screen the page starts (or the host's finish), up to 5 s. */
    static Intent next(Activity activity) throws Exception {
        // Polls the application's shadow, which records starts from any context. It uses
        // wall-clock time because each pass idles the looper, and it stops early, possibly with
        // null, once the activity is finishing.
        long end = System.currentTimeMillis() + 5000;
        Intent next;
        while ((next = shadowOf(CameraApp.getApplication()).getNextStartedActivity()) == null && !activity.isFinishing()
                && System.currentTimeMillis() < end) {
            AppHost.idle(50);
        }
        return next;
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the owner's own class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void touchPreview(Activity activity) throws Exception {
        long now = SystemClock.uptimeMillis();
        // Sends a single ACTION_UP at (10, 10) to the preview, with no DOWN before it.
        activity.findViewById(R.id.fl).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        AppHost.idle(100);
    }

    @Test
    public void plainCameraByPagingShootsToPreview() throws Exception {
        HomeActivity activity = open(null);
        // Page 1 is reached by paging, without animation, instead of through an entry extra.
        activity.mVpMain.setCurrentItem(1, false);
        AppHost.idle(500);
        tap(activity, R.id.ws);
        Intent preview = next(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // A plain photo has previewType 0, preview_image_type 0 and no art filter name.
        assertEquals(0, preview.getIntExtra("previewType", -1));
        assertEquals(0, preview.getIntExtra("preview_image_type", -1));
        assertNull(preview.getStringExtra("use_artfilter_name"));
        String path = preview.getStringExtra("previewPath");
        // The saved file lies under SAVE_DIR and decodes as a bitmap.
        assertTrue(path.startsWith(CameraPaths.SAVE_DIR));
        assertNotNull(BitmapFactory.decodeFile(path));
        assertFalse(activity.isFinishing());

        // back to the home page with close
        tap(activity, R.id.l1);
        assertEquals(0, activity.mVpMain.getCurrentItem());
    }

    @Test
    public void timerCountsDownThenShoots() throws Exception {
        HomeActivity activity = open(0);
        // cn opens the settings panel z9. Each zc tap then steps the delay, first to 3.
        tap(activity, R.id.cn);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.z9).getVisibility());
        tap(activity, R.id.zc);
        assertEquals(3, CameraPrefs.getInt(activity, "take_photo_delayed", -1));
        touchPreview(activity); // closes the settings only (touch-to-shoot is off)
        assertEquals(View.GONE, activity.findViewById(R.id.z9).getVisibility());

        tap(activity, R.id.ws);
        // After 1200 ms of a 3 s delay the countdown reads 2 and nothing has started. next() then
        // waits out the rest of the delay.
        AppHost.idle(1200);
        assertNull(shadowOf(activity).getNextStartedActivity());
        TextView countdown = activity.findViewById(R.id.g4);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("2", countdown.getText().toString());
        assertEquals(PreviewActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(View.GONE, countdown.getVisibility());

        // 3 -> 6 -> off
        tap(activity, R.id.zc);
        assertEquals(6, CameraPrefs.getInt(activity, "take_photo_delayed", -1));
        tap(activity, R.id.zc);
        assertEquals(0, CameraPrefs.getInt(activity, "take_photo_delayed", -1));
    }

    @Test
    public void touchShootRoutesByEntry() throws Exception {
        // With entry 1 a touch shot goes to PhotoEditActivity, with the photo in res_bean, and the
        // home activity finishes.
        HomeActivity activity = open(1);
        tap(activity, R.id.cn);
        tap(activity, R.id.ze);
        assertTrue(CameraPrefs.getBoolean(activity, "take_photo_touch"));
        touchPreview(activity); // closes the settings
        // With touch shooting on and the settings closed, this touch takes the photo.
        touchPreview(activity);
        Intent edit = next(activity);
        assertEquals("com.miritix.camera.android.edit.PhotoEditActivity", edit.getComponent().getClassName());
        PhotoSourceBean bean = (PhotoSourceBean) edit.getSerializableExtra("res_bean");
        assertNotNull(BitmapFactory.decodeFile(bean.getPath())); // the photo the editor loads
        assertTrue(activity.isFinishing());

        // Entry 32 routes the touch shot to WallpaperActivity.
        activity = open(32);
        touchPreview(activity);
        assertEquals("com.miritix.camera.android.livewallpaper.WallpaperActivity",
                next(activity).getComponent().getClassName());

        // Entries 37 and 38 return to the caller instead: result codes 30002 and 30003, each with
        // res_bean in the result intent.
        int[][] results = {{37, 30002}, {38, 30003}};
        for (int[] entry : results) {
            activity = open(entry[0]);
            touchPreview(activity);
            // next() returns once the activity is finishing, so here it only waits.
            next(activity);
            assertTrue(activity.isFinishing());
            assertEquals(entry[1], shadowOf(activity).getResultCode());
            assertNotNull(shadowOf(activity).getResultIntent().getExtras().get("res_bean"));
        }
    }

    @Test
    public void faceEntriesWithoutFaceShowHint() throws Exception {
        // home tiles "time machine" and "face swap": the empty picture has no face -> hint and toast, no screen
        for (int tile : new int[]{R.id.l2, R.id.ky}) {
            HomeActivity activity = open(null);
            tap(activity, tile);
            AppHost.idle(500);
            assertEquals(1, activity.mVpMain.getCurrentItem());
            // Both tiles switch to the front camera.
            assertTrue(((CustomPreview) activity.findViewById(R.id.fl)).isFrontCamera());
            tap(activity, R.id.ws);
            // The hint view hy appears together with the toast R.string.ef; tapping hz hides it.
            AppHost.waitFor(() -> activity.findViewById(R.id.hy).getVisibility() == View.VISIBLE);
            assertEquals(activity.getString(R.string.ef), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(CameraApp.getApplication()).getNextStartedActivity());
            tap(activity, R.id.hz);
            assertEquals(View.GONE, activity.findViewById(R.id.hy).getVisibility());
        }
    }

    /** The clip the recording writes (the clip folder is one for all tests of the JVM). */
    private static String newestClip() {
        // The file whose name sorts last is taken as the newest clip.
        File newest = null;
        for (File clip : new File(CameraPaths.VIDEO_DIR).listFiles()) {
            newest = newest == null || clip.getName().compareTo(newest.getName()) > 0 ? clip : newest;
        }
        return newest.getPath();
    }

    /** Plays the encoder: the clip it was writing ends after millis ms (Robolectric's codecs write none). */
    private static String clipEnds(Activity activity, long millis) throws Exception {
        String path = newestClip();
        // recordListener is read by reflection from the CustomPreview at R.id.fl.
        VideoRecordListener encoder = (VideoRecordListener) field(activity.findViewById(R.id.fl), "recordListener");
        // The callback runs on its own thread and is joined, and the looper is then idled so that
        // any work it posted to the main thread runs.
        Thread thread = new Thread(() -> encoder.onRecordFinished(path, millis));
        thread.start();
        thread.join();
        AppHost.idle(100);
        return path;
    }

    @Test
    public void videoClipsDeleteLastAndFinishToPreview() throws Exception {
        HomeActivity activity = open(0);
        // a1f selects video. The first shutter tap starts recording, with ww shown, and the second
        // tap, 900 ms later, stops it.
        tap(activity, R.id.a1f);
        tap(activity, R.id.ws);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ww).getVisibility());
        AppHost.idle(900);
        tap(activity, R.id.ws);
        String first = clipEnds(activity, 1500);
        // Once a clip exists, a45 (delete the last clip) and a46 (finish) are shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a45).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a46).getVisibility());

        tap(activity, R.id.a45); // the only clip: back to no video
        assertEquals(View.GONE, activity.findViewById(R.id.a45).getVisibility());
        assertFalse(new File(first).exists());

        AppHost.idle(900);
        tap(activity, R.id.ws);
        AppHost.idle(900);
        tap(activity, R.id.ws);
        String clip = clipEnds(activity, 2000);
        tap(activity, R.id.a46);
        Intent preview = next(activity);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("previewType", -1));
        assertEquals(clip, preview.getStringExtra("previewPath"));

        // the preview saved it: a new video starts from nothing
        AppHost.idle(600);
        // The page keeps its clip while the preview is open. RESULT_SAVE_VIDEO with save_video
        // true clears the clip and deletes its file.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.a45).getVisibility());
        shadowOf(activity).receiveResult(preview, PreviewActivity.RESULT_SAVE_VIDEO, new Intent().putExtra("save_video", true));
        AppHost.idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.a45).getVisibility());
        assertFalse(new File(clip).exists());
    }

    @Test
    public void clipThatCannotStartLeavesThePageNotRecording() throws Exception {
        // The clip folder is moved aside and a plain file is created at its path, so the recording
        // cannot write there. finally restores the folder for later tests in the same JVM.
        File folder = new File(CameraPaths.VIDEO_DIR);
        File aside = new File(folder.getPath() + ".aside");
        folder.getParentFile().mkdirs();
        folder.renameTo(aside);
        assertTrue(folder.createNewFile()); // a file where the clip folder goes
        try {
            HomeActivity activity = open(0);
            tap(activity, R.id.a1f);
            tap(activity, R.id.ws);
            // The page stays not recording, and ww stays hidden.
            assertFalse(((CustomPreview) activity.findViewById(R.id.fl)).isRecording());
            assertEquals(View.GONE, activity.findViewById(R.id.ww).getVisibility());
        } finally {
            folder.delete();
            aside.renameTo(folder);
        }
    }

    @Test
    public void liveClipOpensLiveActivity() throws Exception {
        HomeActivity activity = open(0);
        // a1d selects live mode: recording lasts while the shutter is held, from DOWN until UP
        // 1000 ms later.
        tap(activity, R.id.a1d);
        View shutter = activity.findViewById(R.id.ws);
        long now = SystemClock.uptimeMillis();
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHost.idle(1000);
        assertTrue(((CustomPreview) activity.findViewById(R.id.fl)).isRecording());
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(((CustomPreview) activity.findViewById(R.id.fl)).isRecording());
        // Robolectric's MediaMetadataRetriever reports 1000 ms for this path, the same length that
        // clipEnds reports.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(newestClip(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        String clip = clipEnds(activity, 1000);
        Intent live = next(activity);
        assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(clip, live.getStringExtra("previewPath"));
        // LiveActivity.artFilterName is static and stays null when no filter is chosen.
        assertNull(LiveActivity.artFilterName);
    }

    private static void layout(Activity activity) {
        // Laying out the decor makes the RecyclerViews create holders, so
        // findViewHolderForAdapterPosition can return one.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    private static void tapItem(Activity activity, int list, int position, int area) throws Exception {
        layout(activity);
        View item = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
        // An area of 0 clicks the whole item; any other id clicks that child view.
        assertTrue((area == 0 ? item : item.findViewById(area)).performClick());
        AppHost.idle(100);
    }

    @Test
    public void panelsAndSettings() throws Exception {
        HomeActivity activity = open(0);
        tap(activity, R.id.ch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bh).getVisibility());
        // In the bh panel, item 5 stores 5 in beauty_face_skin. a3_ is tapped after each panel
        // before the next panel is opened.
        tapItem(activity, R.id.bi, 5, 0);
        assertEquals(5, CameraPrefs.getInt(activity, "beauty_face_skin", -1));
        tap(activity, R.id.a3_);
        tap(activity, R.id.ck);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib).getVisibility());
        tap(activity, R.id.a3_);
        tap(activity, R.id.cm);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.w3).getVisibility());
        tap(activity, R.id.a3_);

        tap(activity, R.id.cn);
        tap(activity, R.id.z3);
        assertTrue(CameraPrefs.getBoolean(activity, "preview_grid_line"));
        tap(activity, R.id.z7);
        assertTrue(CameraPrefs.getBoolean(activity, "preview_light"));
        // With preview_light on, z8 shows R.string.h4.
        assertEquals(activity.getString(R.string.h4), ((TextView) activity.findViewById(R.id.z8)).getText().toString());
        tap(activity, R.id.we); // 9:16 -> 3:4
        assertEquals(1, CameraPrefs.getInt(activity, "camera_preview_type", -1));
        touchPreview(activity);

        tap(activity, R.id.cg);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aw).getVisibility());
        // In the art filter list ax, clicking item 1's b0 selects filterNames[1]. The shot then
        // carries that name as use_artfilter_name, with preview_image_type 1.
        tapItem(activity, R.id.ax, 1, R.id.b0);
        tap(activity, R.id.ws);
        Intent preview = next(activity);
        assertEquals(FilterThumbAdapter.filterNames[1], preview.getStringExtra("use_artfilter_name"));
        assertEquals(1, preview.getIntExtra("preview_image_type", -1));
    }

    @Test
    public void artCameraGatesProFilters() throws Exception {
        // Entry 36 opens with the art filter list aw already visible.
        HomeActivity activity = open(36);
        AppHost.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.aw).getVisibility());
        // Item 2 is gated: tapping it starts SubscribeActivity with extra_entrance 20 and shows
        // toast jl. The next shot still carries filterNames[0].
        tapItem(activity, R.id.ax, 2, R.id.b0);
        Intent subscribe = next(activity);
        assertEquals("com.miritix.camera.android.subscribe.ui.SubscribeActivity", subscribe.getComponent().getClassName());
        assertEquals(20, subscribe.getIntExtra("extra_entrance", -1));
        assertEquals(activity.getString(R.string.jl), ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.ws);
        assertEquals(FilterThumbAdapter.filterNames[0], next(activity).getStringExtra("use_artfilter_name"));
    }
}
