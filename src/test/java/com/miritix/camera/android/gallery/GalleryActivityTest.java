/*
 * Tests the gallery screen, started in a mode given by the type_album_or_edit extra, and checks
 * where a tap leads: the preview, an editor, a feature screen, a result for the caller, or
 * nothing. Each test starts with three 64x48 photos, g0 oldest and g2 newest. The grid lists them
 * newest first, after a camera tile in modes that have one. The static helpers host, open, laidOut
 * and tap are also used by BigPhotoActivityTest, and savedSize reads what a screen saved.
 */
package com.miritix.camera.android.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.image.source.PhotoSourceBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    @Rule
    public final AppHost host = host();
    private final List<File> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 3; i++) {
            photos.add(AppHost.addPhoto("g" + i + ".jpg", 64, 48, true, 1000000L * (i + 1)));
        }
    }

    /** The host, with storage and camera granted. */
    public static AppHost host() {
        return new AppHost(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** The size of the photo a screen saved (IMG_...) into the app's folder. */
    public static BitmapFactory.Options savedSize() {
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With several IMG_ files, each decode overwrites the bounds, so the last one listed wins;
        // with none, outWidth and outHeight keep their initial 0.
        for (File file : new File(AppPaths.photoDir).listFiles()) {
            if (file.getName().startsWith("IMG_")) {
                BitmapFactory.decodeFile(file.getAbsolutePath(), size);
            }
        }
        return size;
    }

    /** The gallery in the given mode (extras as its launchers put them), once its queries are in. */
    public static GalleryActivity open(int mode, Intent extras) throws Exception {
        // The mode is put after the extras, so it overrides any type_album_or_edit the extras
        // carry.
        Intent intent = new Intent(CameraApp.getApplication(), GalleryActivity.class).putExtras(extras)
                .putExtra("type_album_or_edit", mode);
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        // The queries are in once this view stops showing; the extra idle lets the grid update
        // that follows run.
        AppHost.waitFor(() -> gallery.findViewById(R.id.nz).getVisibility() != View.VISIBLE);
        AppHost.idle(100);
        return gallery;
    }

    public static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A RecyclerView builds no view holders before measure and layout; the exact 1080x1920
        // pass gives it a size to place cells in.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static void tap(Activity activity, int position) {
        // Layout runs again on each tap, so the holders reflect the adapter's latest contents;
        // position is the adapter position.
        laidOut(activity, R.id.j9).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.j4)
                .performClick();
    }

    private static Intent next(Activity activity) {
        // Each started intent is handed out once; null means nothing was started since the last
        // call.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void albumsGridCameraTileAndPreview() throws Exception {
        GalleryActivity gallery = open(0, new Intent());
        // The camera tile first, then the photos, newest first.
        RecyclerView grid = laidOut(gallery, R.id.j9);
        // Four cells: the camera tile plus three photos.
        assertEquals(4, grid.getAdapter().getItemCount());

        gallery.findViewById(R.id.j7).performClick();
        RecyclerView albums = laidOut(gallery, R.id.ak);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // The recent album on top, then the photo folder, each with its count.
        assertEquals(2, albums.getAdapter().getItemCount());

        tap(gallery, 0);
        Intent camera = next(gallery);
        assertEquals("com.miritix.camera.android.main.HomeActivity", camera.getComponent().getClassName());
        assertEquals(0, camera.getIntExtra("fuction_id", -1));

        tap(gallery, 3);
        Intent preview = next(gallery);
        assertEquals(BigPhotoActivity.class.getName(), preview.getComponent().getClassName());
        // Cell 3 holds the third photo, g0, at index 2 of the three-entry photoCache.
        assertEquals(2, preview.getIntExtra("index", -9));
        assertEquals(3, AppPaths.photoCache.size());
        assertEquals(photos.get(0).getAbsolutePath(),
                AppPaths.photoCache.get(2).getPath());
    }

    @Test
    public void multiSelectSharesAndDeletes() throws Exception {
        GalleryActivity gallery = open(0, new Intent());
        // Nothing selected: delete does nothing.
        gallery.findViewById(R.id.mo).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.yu).getVisibility());
        // In select mode with nothing chosen, delete opens no dialog.
        gallery.findViewById(R.id.mm).performClick();
        assertNull(gallery.getSupportFragmentManager().findFragmentByTag(""));

        // Cells 1 and 2 are g2 and g1, the two newest, which the delete below removes.
        tap(gallery, 1);
        tap(gallery, 2);
        assertTrue(((TextView) gallery.findViewById(R.id.a3r)).getText().toString().startsWith("2 "));
        gallery.findViewById(R.id.mq).performClick();
        Intent share = next(gallery).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        AppHost.idle(600);
        gallery.findViewById(R.id.mm).performClick();
        AppHost.idle(100);
        DeleteDialogFragment dialog = (DeleteDialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("");
        dialog.getDialog().findViewById(R.id.a3j).performClick();
        // Four cells minus two deleted photos leaves two: the camera tile and g0.
        AppHost.waitFor(() -> laidOut(gallery, R.id.j9).getAdapter().getItemCount() == 2);
        // The two newest are gone from the disk; select mode is left.
        assertFalse(photos.get(2).exists());
        assertFalse(photos.get(1).exists());
        assertTrue(photos.get(0).exists());
        assertEquals(View.GONE, gallery.findViewById(R.id.yu).getVisibility());
    }

    @Test
    public void modesRouteToTheirScreens() throws Exception {
        // Editing modes: no camera tile in a restricted mode (5); the store resource goes along.
        GalleryActivity gallery = open(5, new Intent().putExtra("res_type", 0)
                .putExtra("res_package_name", "com.filter.plugins.mono"));
        // Mode 5 has no camera tile, so there are three cells and cell 0 is g2, the newest.
        assertEquals(3, laidOut(gallery, R.id.j9).getAdapter().getItemCount());
        tap(gallery, 0);
        Intent edit = next(gallery);
        assertEquals("com.miritix.camera.android.edit.PhotoEditActivity", edit.getComponent().getClassName());
        // The mode reaches the editor as from, together with the store package name.
        assertEquals(5, edit.getIntExtra("from", 0));
        assertEquals("com.filter.plugins.mono", edit.getStringExtra("res_package_name"));
        assertEquals(photos.get(2).getAbsolutePath(), ((PhotoSourceBean) edit.getSerializableExtra("res_bean")).getPath());

        String[][] routes = {{"36", "artfilter.ArtFilterActivity"}, {"32", "livewallpaper.WallpaperActivity"},
                {"37", "cutout.ui.CutoutActivity"}};
        for (String[] route : routes) {
            gallery = open(Integer.parseInt(route[0]), new Intent());
            tap(gallery, 1);
            assertEquals(route[1], next(gallery).getComponent().getClassName()
                    .replace("com.miritix.camera.android.", ""));
            // The wallpaper pick closes the gallery.
            assertEquals(route[0].equals("32"), gallery.isFinishing());
        }

        // Pickers answer the caller: 31 one photo for the collage, 38 a background.
        gallery = open(31, new Intent());
        // Mode 31 has no camera tile either: cell 0 is g2, returned as a PhotoSourceBean under
        // EXTRA_SUBJECT.
        tap(gallery, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(photos.get(2).getAbsolutePath(), ((PhotoSourceBean) shadowOf(gallery).getResultIntent()
                .getSerializableExtra(Intent.EXTRA_SUBJECT)).getPath());
        gallery = open(38, new Intent());
        tap(gallery, 1);
        // The background pick answers with the custom result code 11002 and closes.
        assertEquals(11002, shadowOf(gallery).getResultCode());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void faceModesDetectBeforeTheirScreens() throws Exception {
        // Face swap: a photo without a face shows the no-face overlay and opens nothing.
        final GalleryActivity swap = open(40, new Intent());
        // All photos here are added with true, as flat.jpg is in FaceSwapTest, so detection finds
        // no face.
        tap(swap, 0);
        AppHost.waitFor(() -> swap.findViewById(R.id.hy).getVisibility() == View.VISIBLE);
        assertNull(next(swap));

        // Time machine: the samples open it at once; an own photo shows the subscribe video first.
        GalleryActivity aging = open(35, new Intent());
        tap(aging, 0);
        // The regex strips everything up to the last dot, leaving the bare class name.
        assertEquals("TimeMachineActivity", next(aging).getComponent().getShortClassName().replaceAll(".*\\.", ""));
        tap(aging, 3);
        assertEquals(View.VISIBLE, aging.findViewById(R.id.a11).getVisibility());
        assertNull(next(aging));
    }

    @Test
    public void collagePicksAtMostNineAndStarts() throws Exception {
        for (int i = 3; i < 10; i++) {
            // g3 to g9 bring the total to ten, one more than the collage limit.
            AppHost.addPhoto("g" + i + ".jpg", 64, 48, true, 1000000L * (i + 1));
        }
        GalleryActivity gallery = open(30, new Intent());
        // Starting with nothing picked only shows a toast.
        gallery.findViewById(R.id.ed).performClick();
        assertEquals(gallery.getString(R.string.bj), ShadowToast.getTextOfLatestToast());
        assertNull(next(gallery));

        for (int i = 0; i < 10; i++) {
            // Ten taps is one past the limit, so a toast follows and the counter stays at 9.
            tap(gallery, i);
        }
        assertEquals(gallery.getString(R.string.bh), ShadowToast.getTextOfLatestToast());
        assertEquals("9", ((TextView) gallery.findViewById(R.id.eb)).getText().toString());
        AppHost.idle(600);
        gallery.findViewById(R.id.ed).performClick();
        Intent collage = next(gallery);
        assertEquals("com.miritix.camera.android.collage.PhotoCollageActivity", collage.getComponent().getClassName());
        // The nine picks reach the collage as a serialized list under collage_photos.
        assertEquals(9, ((ArrayList<?>) collage.getSerializableExtra("collage_photos")).size());
    }
}
