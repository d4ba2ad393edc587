package com.miritix.camera.android.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.GalleryActivityTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoCollageActivityTest {

    @Rule
    public final AppHost host = GalleryActivityTest.host();

    @Before
    public void setUp() throws Exception {
        shadowOf((ConnectivityManager) CameraApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Adds count photos, picks them in the gallery's collage mode and saves their collage; the screen started next. */
    private static Intent saveCollage(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            AppHost.addPhoto("c" + i + ".jpg", 80 + 40 * i, 60, true, 1000L * (i + 1));
        }
        GalleryActivity gallery = GalleryActivityTest.open(30, new Intent());
        for (int i = 0; i < count; i++) {
            GalleryActivityTest.tap(gallery, i);
        }
        // The gallery drops a click on its start button within half a second of the last (ClickUtils), the previous test's too.
        AppHost.idle(500);
        gallery.findViewById(R.id.ed).performClick();
        final PhotoCollageActivity collage = Robolectric.buildActivity(PhotoCollageActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> collage.findViewById(R.id.collage_save).isEnabled());

        collage.findViewById(R.id.collage_save).performClick();
        AppHost.waitFor(collage::isFinishing);
        return shadowOf(collage).getNextStartedActivity();
    }

    @Test
    public void threePickedPhotosSavedAsOneGridAndPreviewed() throws Exception {
        Intent next = saveCollage(3);
        assertEquals(BigPhotoActivity.class.getName(), next.getComponent().getClassName());
        // Two columns, two rows of 540px cells with 6px gaps.
        BitmapFactory.Options size = GalleryActivityTest.savedSize();
        assertEquals(1098, size.outWidth);
        assertEquals(1098, size.outHeight);

        // The preview of the app's photos, reopened from the disk, holds the collage too.
        final BigPhotoActivity preview = Robolectric.buildActivity(BigPhotoActivity.class, next).setup().get();
        AppHost.waitFor(() -> ((TextView) preview.findViewById(R.id.a3i)).getText().toString().endsWith("/4"));
    }

    @Test
    public void onePickedPhotoIsTheWholeCollage() throws Exception {
        saveCollage(1);
        // One 540px cell with 6px gaps.
        BitmapFactory.Options size = GalleryActivityTest.savedSize();
        assertEquals(552, size.outWidth);
        assertEquals(552, size.outHeight);
    }

    @Test
    public void noPhotosClosesTheScreen() {
        Intent empty = new Intent(CameraApp.getApplication(), PhotoCollageActivity.class);
        assertTrue(Robolectric.buildActivity(PhotoCollageActivity.class, empty).setup().get().isFinishing());
    }
}
