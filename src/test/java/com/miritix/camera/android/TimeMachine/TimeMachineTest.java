/*
 * Robolectric tests for TimeMachineActivity. The activity is reached either through the gallery
 * opened in mode 35 or through intents built by hand. tap clicks a gallery tile and returns the
 * intent it started, if any. open builds the screen and waits for its loading overlay to go. level
 * reads the filter's private strengths, and slide moves a slider. The tests cover four paths: the
 * bundled sample's effects and save, leaving while a photo loads and a failed save, the VIP promo
 * for an own photo, and the VIP check on save together with a photo that yields no face.
 */
package com.miritix.camera.android.TimeMachine;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.TimeMachine.filter.TimeMachineFilter;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time machine: the gallery's picker (mode 35), the effects and sliders, the save and the no-face path. */
@RunWith(RobolectricTestRunner.class)
public class TimeMachineTest {

    /**
     * The Robolectric application whose shadow queues every activity started during a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    private Intent tap(GalleryActivity gallery, int position) throws Exception {
        // Drains the started-activity queue so the intent returned at the end can only come from
        // this tap. The loop body is empty on purpose.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        // Clicks view j4 inside the gallery RecyclerView item at the given position.
        AppHost.item((RecyclerView) gallery.findViewById(R.id.j9), position).findViewById(R.id.j4).performClick();
        AppHost.idle(400);
        // Waits until overlay nz is gone before reading the queue, so work that finishes after the
        // click has had time to start its screen.
        AppHost.waitFor(() -> gallery.findViewById(R.id.nz).getVisibility() == View.GONE);
        // Null when the tap started nothing, which the VIP tests assert.
        return shadowOf(app).getNextStartedActivity();
    }

    private static TimeMachineActivity open(Intent intent) throws Exception {
        // setup runs create, start and resume. The wait then covers the photo that loads after
        // that.
        TimeMachineActivity activity = Robolectric.buildActivity(TimeMachineActivity.class, intent).setup().get();
        AppHost.waitFor(() -> activity.findViewById(R.id.nz).getVisibility() == View.GONE);
        return activity;
    }

    private static float level(GPUImageView view, String name) throws Exception {
        // getDeclaredField finds only fields declared on TimeMachineFilter itself. setAccessible
        // is needed because they are private.
        Field field = TimeMachineFilter.class.getDeclaredField(name);
        field.setAccessible(true);
        // Throws IllegalArgumentException if the preview's filter is not a TimeMachineFilter.
        return field.getFloat(view.getFilter());
    }

    private static void slide(TimeMachineActivity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // setProgress would still work on a disabled bar, so this assertion is what checks that
        // the screen enabled the slider.
        assertTrue(bar.isEnabled());
        bar.setProgress(progress);
    }

    @Test
    public void sampleOpensFree_effectsAndSlidersDriveTheFilter_andItSaves() throws Exception {
        GalleryActivity gallery = AppHost.gallery(35);
        Intent intent = tap(gallery, 0);
        // The first tile is the bundled sample, which the gallery sends with type 4.
        assertEquals(4, ((PhotoSourceBean) intent.getSerializableExtra("res_bean")).getType());
        TimeMachineActivity activity = open(intent);
        GPUImageView preview = activity.findViewById(R.id.jq);
        assertTrue(preview.getFilter() instanceof TimeMachineFilter);

        slide(activity, R.id.a2i, 80);
        slide(activity, R.id.kl, 30);
        // Progress 80 read back as 0.8 and 30 as 0.3 shows the filter takes the slider value
        // divided by 100.
        assertEquals(0.8f, level(preview, "hairLevel"), 0.001f);
        assertEquals(0.3f, level(preview, "faceLevel"), 0.001f);
        RecyclerView effects = activity.findViewById(R.id.a2h);
        assertEquals(5, effects.getAdapter().getItemCount());
        // Picking effect 4 resets the hair slider to 50, which becomes 0.5 in the filter.
        AppHost.item(effects, 4).performClick();
        // a new effect starts from the middle hair level
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.a2i)).getProgress());
        assertEquals(0.5f, level(preview, "hairLevel"), 0.001f);

        // Clicking y2 saves. Success is seen as the screen finishing and BigPhotoActivity
        // starting.
        activity.findViewById(R.id.y2).performClick();
        AppHost.waitFor(activity::isFinishing);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), opened.getComponent().getClassName());
        // the newest photo is the saved one (photoDir outlives a test)
        File[] files = new File(AppPaths.photoDir).listFiles((dir, name) -> name.startsWith("IMG_"));
        // Names are sorted in descending order and the first is taken, so the IMG_ name that sorts
        // last is treated as the newest.
        java.util.Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        BitmapFactory.Options saved = new BitmapFactory.Options();
        // With inJustDecodeBounds only the dimensions are read, so no pixels are allocated.
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), saved);
        BitmapFactory.Options sample = new BitmapFactory.Options();
        sample.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(app.getResources(), R.drawable.ot, sample);
        // Equal sizes mean the save kept the full resolution of drawable ot.
        assertEquals(sample.outWidth, saved.outWidth);
        assertEquals(sample.outHeight, saved.outHeight);
        String name = app.getResources().getStringArray(R.array.time_machine_effects)[4];
        // The name of effect 4 must appear in the AnalyticsSdk log.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsSdk").toString().contains(name));
    }

    @Test
    public void leftWhileLoadingShowsNothing_aFailedSaveSaysSoAndStays() throws Exception {
        PhotoSourceBean sample = new PhotoSourceBean();
        // A hand-built bean with an empty path, resource ot and type 4, the same shape as the
        // sample tile.
        sample.setPath("");
        sample.setResouceId(R.drawable.ot);
        sample.setType(4);
        Intent intent = new Intent(app, TimeMachineActivity.class).putExtra("res_bean", sample);
        // The screen is only created, then finished and destroyed, so the load started in onCreate
        // completes after it is gone.
        ActivityController<TimeMachineActivity> left = Robolectric.buildActivity(TimeMachineActivity.class, intent).create();
        left.get().finish();
        left.destroy();
        AppHost.idle(500); // the photo decodes after the screen is gone

        TimeMachineActivity activity = open(intent);
        File dir = new File(AppPaths.photoDir);
        // delete fails on a non-empty directory, so createNewFile returning true confirms the path
        // is free and is now a plain file where the folder belongs.
        dir.delete();
        assertTrue(dir.createNewFile()); // no room for the photo folder
        try {
            activity.findViewById(R.id.y2).performClick();
            AppHost.waitFor(() -> app.getString(R.string.edit_save_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restores the folder even when the wait fails, because later tests share photoDir.
            dir.delete();
            dir.mkdirs();
        }
        // After a failed save the screen stays open, hides its overlay and starts nothing.
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.findViewById(R.id.nz).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void ownPhotoShowsPromoUntilVip_thenFlatHasNoFaceAndFaceOpens() throws Exception {
        AppHost.addPhoto("face.jpg", 400, 500, false, 2000);
        AppHost.addPhoto("flat.jpg", 400, 500, true, 1000);
        GalleryActivity gallery = AppHost.gallery(35);
        // Without VIP, tapping position 3 starts nothing and shows promo a11.
        assertNull(tap(gallery, 3));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.a11).getVisibility());
        gallery.findViewById(R.id.a2r).performClick();
        Intent subscribe = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // The promo's a2r button opens SubscribeActivity with entrance 19.
        assertEquals(19, subscribe.getIntExtra("extra_entrance", 0));
        AppHost.buyVip(subscribe);
        AppHost.idle(600);
        // After buyVip and a short idle the promo is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.a11).getVisibility());

        // Even with VIP, position 4 starts nothing. The test waits for hy to show and clicks hz
        // before tapping position 3, which now opens the editor.
        assertNull(tap(gallery, 4));
        AppHost.waitFor(() -> gallery.findViewById(R.id.hy).getVisibility() == View.VISIBLE);
        gallery.findViewById(R.id.hz).performClick();
        Intent intent = tap(gallery, 3);
        assertEquals(TimeMachineActivity.class.getName(), intent.getComponent().getClassName());
        TimeMachineActivity activity = open(intent);
        assertTrue(((GPUImageView) activity.findViewById(R.id.jq)).getFilter() instanceof TimeMachineFilter);
        activity.findViewById(R.id.y2).performClick();
        AppHost.waitFor(activity::isFinishing);
    }

    @Test
    public void ownPhotoSaveNeedsVip_flatPhotoHasNoFaceModel() throws Exception {
        PhotoSourceBean face = new PhotoSourceBean();
        face.setPath(AppHost.addPhoto("face.jpg", 400, 500, false, 2000).getPath());
        TimeMachineActivity activity = open(new Intent(app, TimeMachineActivity.class).putExtra("res_bean", face));
        // The own photo's save button is enabled, but clicking it opens SubscribeActivity with
        // entrance 14, shows toast jl and leaves the screen open.
        assertTrue(activity.findViewById(R.id.y2).isEnabled());
        activity.findViewById(R.id.y2).performClick();
        Intent subscribe = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(14, subscribe.getIntExtra("extra_entrance", 0));
        assertEquals(app.getString(R.string.jl), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        PhotoSourceBean flat = new PhotoSourceBean();
        flat.setPath(AppHost.addPhoto("flat.jpg", 400, 500, true, 1000).getPath());
        activity = open(new Intent(app, TimeMachineActivity.class).putExtra("res_bean", flat));
        // Toast ef appears as soon as this photo loads. The save button is then disabled and
        // dimmed to 0.6, and the preview has no TimeMachineFilter.
        assertEquals(app.getString(R.string.ef), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.y2).isEnabled());
        assertEquals(0.6f, activity.findViewById(R.id.y2).getAlpha(), 0.001f);
        assertFalse(((GPUImageView) activity.findViewById(R.id.jq)).getFilter() instanceof TimeMachineFilter);
        // back goes home, to the page the screen names
        activity.onBackPressed();
        // Back starts HomeActivity.
        assertEquals("com.miritix.camera.android.main.HomeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
