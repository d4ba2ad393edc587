/*
 * Opens PhotoEditActivity the way the gallery does, on a 120x160 photo added before each test. The
 * hair test, in mode 3, hits a locked colour, paints by hand, confirms, and saves to
 * BigPhotoActivity. The filter test, in mode 5, opens the mono filter by package name twice:
 * before ResourceStore installs its zip, and after. tearDown deletes that package's row so the
 * next test starts without it installed.
 */
package com.miritix.camera.android.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.GalleryActivityTest;
import com.miritix.camera.android.store.ResourceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoEditActivityTest.AndroidDecode.class)
public class PhotoEditActivityTest {

    /** Android's decodeResource gives null for an id with no resource (the hair strip's "none" row); Robolectric's throws. */
    @Implements(BitmapFactory.class)
    public static class AndroidDecode extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
            try {
                // Only NotFoundException is turned into null; any other failure still propagates.
                return ShadowBitmapFactory.decodeResource(res, id, options);
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }
    }

    /**
     * The one package name used for the zip path, the install and the database row deleted in
     * tearDown.
     */
    private static final String MONO = "com.filter.plugins.mono";
    @Rule
    public final AppHost host = GalleryActivityTest.host();
    private File photo;

    @Before
    public void setUp() throws Exception {
        photo = AppHost.addPhoto("e.jpg", 120, 160, false, 1000000L);
    }

    @After
    public void tearDown() {
        // The resource database outlives the test.
        ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().delete(MONO);
    }

    /** The editor as the gallery opens it in the given mode, once the photo is loaded. */
    private static PhotoEditActivity open(int mode, Intent extras) throws Exception {
        GalleryActivity gallery = GalleryActivityTest.open(mode, extras);
        // laidOut gives the j9 list a layout so its items exist; the last item is tapped.
        GalleryActivityTest.tap(gallery, GalleryActivityTest.laidOut(gallery, R.id.j9).getAdapter().getItemCount() - 1);
        final PhotoEditActivity edit = Robolectric.buildActivity(PhotoEditActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        // Passes once edit_loading is GONE or INVISIBLE.
        AppHost.waitFor(() -> edit.findViewById(R.id.edit_loading).getVisibility() != View.VISIBLE);
        return edit;
    }

    private static Bitmap shown(Activity activity) {
        // Throws if edit_photo holds no BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.edit_photo)).getDrawable()).getBitmap();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void hairToolPaintsColourAndSaves() throws Exception {
        // The beauty entry opens the hair editor at once.
        final PhotoEditActivity edit = open(3, new Intent());
        // The tools row stays GONE while the hair editor is open and is VISIBLE again after the
        // two confirms below.
        assertEquals(View.GONE, edit.findViewById(R.id.edit_tools).getVisibility());
        Bitmap before = shown(edit);
        // Looked up inside edit_editor_content, so only the nz view in that panel is waited on.
        final View loading = edit.findViewById(R.id.edit_editor_content).findViewById(R.id.nz);
        AppHost.waitFor(() -> loading.getVisibility() == View.GONE);

        // A locked colour (row 2 on) opens the subscribe screen for an unpaid user.
        RecyclerView colours = edit.findViewById(R.id.kj);
        // A 2000px width lays out enough rows for position 2 to have a view holder;
        // findViewHolderForAdapterPosition gives null for a position not laid out.
        colours.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        colours.layout(0, 0, 2000, 200);
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.kh).performClick();
        // The regex drops everything up to the last dot, so only the class's simple name is
        // compared.
        assertEquals("SubscribeActivity", shadowOf(edit).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));

        // The model finds no hair here: paint it by hand with the pencil, in the free first colour.
        edit.findViewById(R.id.kk).performClick();
        // Sized 600x800 so the drag from (100, 400) to (500, 400) runs across its middle.
        View hair = edit.findViewById(R.id.kn);
        hair.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        hair.layout(0, 0, 600, 800);
        touch(hair, MotionEvent.ACTION_DOWN, 100, 400);
        touch(hair, MotionEvent.ACTION_MOVE, 500, 400);
        touch(hair, MotionEvent.ACTION_UP, 500, 400);
        // An enabled undo shows the stroke was recorded.
        assertTrue(edit.findViewById(R.id.edit_undo).isEnabled());
        // Both confirm clicks are needed before the tools row comes back.
        edit.findViewById(R.id.edit_confirm).performClick();
        edit.findViewById(R.id.edit_confirm).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_tools).getVisibility());

        // The tinted photo, in the free first colour, replaces the shown one.
        assertNotSame(before, shown(edit));
        // A new bitmap of the same height: the photo was tinted, not resized.
        assertEquals(before.getHeight(), shown(edit).getHeight());
        String events = ShadowLog.getLogsForTag("AnalyticsSdk").toString();
        // The editor's analytics go to the AnalyticsSdk log tag; the event must name HairUsed and
        // 17black.
        assertTrue(events, events.contains("HairUsed") && events.contains("17black"));

        edit.findViewById(R.id.edit_save).performClick();
        AppHost.waitFor(edit::isFinishing);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), next.getComponent().getClassName());
        // The editor starts the viewer with index -1; the default of 0 would fail this check.
        assertEquals(-1, next.getIntExtra("index", 0));
        // After the save, AppPaths.photoDir holds two files.
        assertEquals(2, new File(AppPaths.photoDir).list().length);
    }

    @Test
    public void installedStoreFilterIsAppliedAndAMissingOneIsNot() throws Exception {
        Bitmap plain = shown(open(5, new Intent().putExtra("res_type", 0).putExtra("res_package_name", MONO)));
        Bitmap original = BitmapFactory.decodeFile(photo.getAbsolutePath());
        // With the filter not installed, the shown bitmap is pixel for pixel the decoded file.
        assertTrue(plain.sameAs(original));

        // Installed as the store installs a download.
        File zip = ResourceStore.getDownloadFile(MONO);
        zip.getParentFile().mkdirs();
        // REPLACE_EXISTING keeps the copy from failing when the zip is already at the download
        // path from an earlier run.
        Files.copy(new File("stubs/server/data/files/" + MONO + ".zip").toPath(), zip.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Flow flow = new Flow();
        flow.setId(7);
        flow.setPackageName(MONO);
        // install works from the zip at getDownloadFile(MONO) and the flow's id and package name.
        ResourceStore.install(flow);

        Bitmap filtered = shown(open(5, new Intent().putExtra("res_type", 0).putExtra("res_package_name", MONO)));
        assertEquals(original.getWidth(), filtered.getWidth());
        // Same width as the photo but different pixels, so the installed filter was applied.
        assertFalse(filtered.sameAs(original));
    }
}
