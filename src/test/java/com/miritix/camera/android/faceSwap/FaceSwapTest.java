/*
 * Drives face swap end to end under Robolectric: photos are added through AppHost, the gallery is
 * opened in mode 40, a tap runs face detection, and the intent that starts is fed to a built
 * FaceSwapActivity. The tap helper waits out the detection and returns the started screen. The
 * draw helper stands in for the GL thread by calling the renderer's surface callbacks directly.
 * The preset test checks recorded textures, the VIP lock around saving, and the size of the
 * written photo.
 */
package com.miritix.camera.android.faceSwap;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.GlesRecorder;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.faceSwap.filter.FaceSwapFilter;
import com.miritix.camera.android.filter.image.GPUImageView;
import com.miritix.camera.android.filter.renderer.BaseRenderer;
import com.miritix.camera.android.filter.renderer.GPUImageBase;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Face swap: the gallery's face detection (mode 40), the presets, the VIP lock and the save. */
@RunWith(RobolectricTestRunner.class)
public class FaceSwapTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    /** Taps the grid's photo and returns the screen the gallery starts (null: none). */
    static Intent tap(GalleryActivity gallery, int position) throws Exception {
        // The click starts detection instead of a screen, which is why the loading check and the
        // wait come before anything is read.
        AppHost.item((RecyclerView) gallery.findViewById(R.id.j9), position).findViewById(R.id.j4).performClick();
        // the face-swap loading shows until the detection's answer
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.i0).getVisibility());
        AppHost.waitFor(() -> gallery.findViewById(R.id.i0).getVisibility() == View.GONE);
        // Robolectric hands out each started intent once, so null here means the tap opened
        // nothing, as for a photo with no face.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Draws a frame as the GL thread would (Robolectric's GLSurfaceView never gets a surface). */
    static void draw(GPUImageView view) throws Exception {
        // mRenderer is read by reflection because this test sits outside GPUImageBase's package;
        // GPUImageViewTest, which is in that package, reads it directly.
        Field field = GPUImageBase.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        BaseRenderer renderer = (BaseRenderer) field.get(view.getGPUImage());
        // Each call replays the whole sequence on a 540x720 surface, so a second draw runs
        // onSurfaceCreated again as well as drawing a new frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 540, 720);
        renderer.onDrawFrame(null);
        AppHost.idle(50);
    }

    @Test
    public void galleryOpensSwapWithTheFacesPoints_flatPhotoShowsNoFace() throws Exception {
        // With 2000 against 1000 the face photo is the newer one, so it takes position 0 and
        // flat.jpg, added with true, takes position 1.
        File face = AppHost.addPhoto("face.jpg", 400, 500, false, 2000);
        AppHost.addPhoto("flat.jpg", 400, 500, true, 1000);
        GalleryActivity gallery = AppHost.gallery(40);

        // The flat photo starts nothing but raises the overlay checked next, and its close button
        // must hide it again.
        assertNull(tap(gallery, 1));
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.hy).getVisibility());
        gallery.findViewById(R.id.hz).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.hy).getVisibility());

        Intent swap = tap(gallery, 0);
        assertEquals(FaceSwapActivity.class.getName(), swap.getComponent().getClassName());
        assertEquals(face.getPath(), ((PhotoSourceBean) swap.getSerializableExtra("res_bean")).getPath());
        float[] points = swap.getFloatArrayExtra(FaceSwapActivity.EXTRA_FACE_DATA);
        // The floats are x,y pairs, so 162 of them are 81 points; point n has its x at 2n and its
        // y at 2n+1, which makes index 13 the chin's y and 0 < x < 200 the left half of the
        // 400-wide photo.
        assertEquals(162, points.length);
        // point 0 is the face's left edge, 6 the chin: inside the photo, the chin below it
        assertTrue(points[0] > 0 && points[0] < 200 && points[13] > points[1]);
    }

    @Test
    public void subscribingWithNoFaceFilterHidesTheHint() throws Exception {
        AppHost.addPhoto("face.jpg", 400, 500, false, 1000);
        Intent intent = tap(AppHost.gallery(40), 0);
        // Dropping the points before the activity is built is what leaves it without a face
        // filter, the case subSuccess must still handle.
        intent.removeExtra(FaceSwapActivity.EXTRA_FACE_DATA);
        FaceSwapActivity swap = Robolectric.buildActivity(FaceSwapActivity.class, intent).setup().get();
        swap.subSuccess();
        assertEquals(View.GONE, swap.findViewById(R.id.a4d).getVisibility());
    }

    @Test
    @Config(shadows = GlesRecorder.class)
    public void presetsSwapLockedBlurred_vipUnlocksAndSavesThePreset() throws Exception {
        AppHost.addPhoto("face.jpg", 400, 500, false, 1000);
        Intent intent = tap(AppHost.gallery(40), 0);
        final FaceSwapActivity swap = Robolectric.buildActivity(FaceSwapActivity.class, intent).setup().get();
        final GPUImageView preview = swap.findViewById(R.id.jq);
        // The filter is swapped in after setup returns, so the test waits for it before the first
        // frame.
        AppHost.waitFor(() -> preview.getFilter() instanceof FaceSwapFilter);
        draw(preview);
        // a further frame leaves no texture behind
        int textures = GlesRecorder.textures.size();
        draw(preview);
        assertEquals(textures, GlesRecorder.textures.size());
        assertEquals(View.GONE, swap.findViewById(R.id.nz).getVisibility());
        assertEquals(View.VISIBLE, swap.findViewById(R.id.a4d).getVisibility());

        RecyclerView presets = swap.findViewById(R.id.i2);
        assertEquals(8, presets.getAdapter().getItemCount());
        // Choosing a preset shows again the view the first frames hid, and moves the marker from
        // item 0 to item 5.
        AppHost.item(presets, 5).findViewById(R.id.a2f).performClick();
        assertEquals(View.VISIBLE, swap.findViewById(R.id.nz).getVisibility());
        assertEquals(View.VISIBLE, AppHost.item(presets, 5).findViewById(R.id.a2j).getVisibility());
        assertEquals(View.GONE, AppHost.item(presets, 0).findViewById(R.id.a2j).getVisibility());
        // Only a drawn frame applies the preset, which is what hides that view again.
        draw(preview);
        assertEquals(View.GONE, swap.findViewById(R.id.nz).getVisibility());

        // locked: save asks to subscribe, back goes home
        swap.findViewById(R.id.y2).performClick();
        // With the preset still locked, the save click leads to the subscribe screen; this intent
        // is kept so buyVip can complete the purchase later.
        Intent subscribe = shadowOf(app).getNextStartedActivity();
        assertEquals(SubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(21, subscribe.getIntExtra("extra_entrance", 0));
        assertEquals(app.getString(R.string.jl), ShadowToast.getTextOfLatestToast());
        swap.onBackPressed();
        assertEquals("com.miritix.camera.android.main.HomeActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AppHost.buyVip(subscribe);
        // Buying VIP through the kept intent unlocks the preset and hides the hint; from then on,
        // back asks before leaving.
        assertEquals(View.GONE, swap.findViewById(R.id.a4d).getVisibility());
        swap.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        swap.findViewById(R.id.y2).performClick();
        // The save ends by finishing the activity, so that is the signal that the file is written
        // and the preview started.
        AppHost.waitFor(swap::isFinishing);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), opened.getComponent().getClassName());
        // Index -1 is the extra BigPhotoActivityTest sets for a screen opened after saving: from
        // the app's folder, at the first page.
        assertEquals(-1, opened.getIntExtra("index", 0));
        // the saved swap has the size of the "Sweet" preset photo (width made even)
        // the newest photo is the saved one (photoDir outlives a test)
        File[] files = new File(AppPaths.photoDir).listFiles((dir, name) -> name.startsWith("IMG_"));
        java.util.Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(files[0].getPath(), saved);
        BitmapFactory.Options preset = new BitmapFactory.Options();
        preset.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(app.getResources(), R.drawable.ol, preset);
        // & ~1 clears the lowest bit, so a 721-wide preset gives 720 and a 720-wide one stays 720.
        assertEquals(preset.outWidth & ~1, saved.outWidth);
        assertEquals(preset.outHeight, saved.outHeight);
        assertTrue(ShadowLog.getLogsForTag("AnalyticsSdk").toString().contains("Sweet"));
    }
}
