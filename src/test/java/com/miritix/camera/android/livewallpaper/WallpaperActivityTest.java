/*
 * Drives the wallpaper flow on Robolectric. It first checks that the WallpaperDialog's gallery
 * button starts GalleryActivity with type_album_or_edit 32 and that its camera button starts a
 * screen with fuction_id 32. It then opens a photo added through AppHost in WallpaperActivity and
 * sets it as the wallpaper. The Wallpapers shadow replaces WallpaperManager.setBitmap, so the
 * chosen bitmap lands in a static field the test can read. The open helper needs a photo to exist
 * first, because it waits for the screen's loading view to stop being visible.
 */
package com.miritix.camera.android.livewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.gallery.GalleryActivityTest;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.livewallpaper.view.WallpaperDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperActivityTest.Wallpapers.class)
public class WallpaperActivityTest {

    /** Robolectric's own WallpaperManager shadow needs an SDK 36 class and fails to load on SDK 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static so the test can read it without reaching the shadow instance. It keeps the last
         * bitmap set until the next call overwrites it, including across tests in the same JVM.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            // Only records the bitmap; nothing is written as a real wallpaper.
            wallpaper = bitmap;
        }
    }

    /**
     * The host rule is taken from GalleryActivityTest.host() rather than built here.
     */
    @Rule
    public final AppHost host = GalleryActivityTest.host();

    private static WallpaperActivity open(Activity caller, PhotoSourceBean bean) throws Exception {
        // Robolectric only records the started intent. It is read back from the caller's shadow
        // and handed to buildActivity, which creates and sets up the actual screen.
        WallpaperActivity.startWallPaperActivity(caller, bean, 1);
        final WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // Returns only after loading is over, so callers get a screen with its photo in place.
        AppHost.waitFor(() -> screen.findViewById(R.id.wallpaper_loading).getVisibility() != View.VISIBLE);
        return screen;
    }

    @Test
    public void dialogRoutesAndThePhotoBecomesTheWallpaper() throws Exception {
        // A bare Activity is enough as a caller, since only the intents it records are inspected.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WallpaperDialog dialog = new WallpaperDialog(home);
        dialog.show();
        dialog.findViewById(R.id.wallpaper_gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(32, gallery.getIntExtra("type_album_or_edit", 0));
        // A new dialog is built and shown for the camera button instead of reusing the first one.
        dialog = new WallpaperDialog(home);
        dialog.show();
        dialog.findViewById(R.id.wallpaper_camera).performClick();
        assertEquals(32, shadowOf(home).getNextStartedActivity().getIntExtra("fuction_id", 0));

        // The photo is 90 wide. The width checked at the end ties the bitmap given to setBitmap to
        // this photo.
        AppHost.addPhoto("w.jpg", 90, 160, true, 1000L);
        final WallpaperActivity screen = open(home,
                PhotoSourceBean.getRecentPhotosOrVideoes(CameraApp.getApplication(), false).get(0));
        screen.findViewById(R.id.wallpaper_set).performClick();
        // Waiting for the loading view to be GONE ensures that setBitmap and the done toast have
        // both happened before they are asserted.
        AppHost.waitFor(() -> screen.findViewById(R.id.wallpaper_loading).getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.wallpaper_done), ShadowToast.getTextOfLatestToast());
        assertEquals(90, Wallpapers.wallpaper.getWidth());
    }
}
