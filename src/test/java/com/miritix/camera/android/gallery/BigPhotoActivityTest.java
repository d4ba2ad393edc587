/*
 * Tests the full-screen photo preview, opened from a gallery tap or as after a save. They cover
 * its page counter, share, edit and camera buttons, page-by-page delete, and the ad page. Each
 * test starts with three 64x48 photos whose times rise with their index, and reads
 * AppPaths.photoCache to see the pages the preview holds.
 */
package com.miritix.camera.android.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BigPhotoActivityTest {

    /**
     * The gallery tests' host, with storage and camera permissions granted.
     */
    @Rule
    public final AppHost host = GalleryActivityTest.host();
    private final List<File> photos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Times of 1000000, 2000000 and 3000000 make b2 the newest and b0 the oldest.
            photos.add(AppHost.addPhoto("b" + i + ".jpg", 64, 48, true, 1000000L * (i + 1)));
        }
    }

    private static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager)
                CameraApp.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Tests that call this expect three pages; the ad-page test leaves the network as it is
        // and sees four.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    /** The preview as the gallery opens it on a tap of the given grid cell. */
    private static BigPhotoActivity openFromGallery(int cell) throws Exception {
        GalleryActivity gallery = GalleryActivityTest.open(0, new Intent());
        // Cell 0 of the grid is the camera tile, so cell n opens photo n-1 of the newest-first
        // list.
        GalleryActivityTest.tap(gallery, cell);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        BigPhotoActivity preview = Robolectric.buildActivity(BigPhotoActivity.class, intent).setup().get();
        AppHost.idle(100);
        return preview;
    }

    private static String counter(BigPhotoActivity preview) {
        return ((TextView) preview.findViewById(R.id.a3i)).getText().toString();
    }

    @Test
    public void sharesEditsAndOpensCamera() throws Exception {
        offline();
        BigPhotoActivity preview = openFromGallery(2);
        // Cell 2 is b1, the second of three, so the counter reads 2/3 and the share and edit below
        // use index 1 and photos.get(1).
        assertEquals("2/3", counter(preview));

        preview.findViewById(R.id.mq).performClick();
        // The share intent arrives wrapped in a chooser, under EXTRA_INTENT.
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(AppPaths.photoCache.get(1).getUri(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        preview.findViewById(R.id.xa).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals("com.miritix.camera.android.edit.PhotoEditActivity", edit.getComponent().getClassName());
        assertEquals(photos.get(1).getAbsolutePath(), ((PhotoSourceBean) edit.getSerializableExtra("res_bean")).getPath());

        preview.findViewById(R.id.ml).performClick();
        assertEquals(1, shadowOf(preview).getNextStartedActivity().getIntExtra("fuction_id", 0));
    }

    @Test
    public void afterASaveOpensOnTheNewerOfTwoPhotosOfOneSecond() throws Exception {
        offline();
        // b3 gets 3000000 like b2, so the two tie on time, and b3 must still come first.
        File newer = AppHost.addPhoto("b3.jpg", 64, 48, true, 3000000L);
        // As a screen opens it after saving (finishAndStaBigAct): from the app's folder, at the first page.
        Intent intent = new Intent(CameraApp.getApplication(), BigPhotoActivity.class).putExtra("index", -1);
        BigPhotoActivity preview = Robolectric.buildActivity(BigPhotoActivity.class, intent).setup().get();
        // There are four photos now, and the preview starts on the first page.
        AppHost.waitFor(() -> counter(preview).equals("1/4"));
        preview.findViewById(R.id.xa).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(newer.getAbsolutePath(), ((PhotoSourceBean) edit.getSerializableExtra("res_bean")).getPath());
    }

    @Test
    public void deleteRemovesThePageAndTheLastOneCloses() throws Exception {
        offline();
        BigPhotoActivity preview = openFromGallery(1);
        // The loop waits on this list shrinking from three to two, then one, then none.
        List<PhotoSourceBean> shown = AppPaths.photoCache;
        for (int left = 2; left >= 0; left--) {
            preview.findViewById(R.id.mm).performClick();
            AppHost.idle(100);
            // The delete dialog is added under the empty tag.
            DeleteDialogFragment dialog = (DeleteDialogFragment) preview.getSupportFragmentManager().findFragmentByTag("");
            dialog.getDialog().findViewById(R.id.a3j).performClick();
            final int size = left;
            AppHost.waitFor(() -> shown.size() == size);
            AppHost.idle(600);
        }
        for (File photo : photos) {
            // Each photo file is gone from disk, not only from the list.
            assertFalse(photo.exists());
        }
        assertTrue(preview.isFinishing());
    }

    @Test
    public void adPageFollowsTheCurrentPageWithoutShareOrEdit() throws Exception {
        BigPhotoActivity preview = openFromGallery(1);
        // Extra idle time lets the ad page be inserted after opening.
        AppHost.idle(200);
        // An empty bean after the current page.
        assertEquals(4, AppPaths.photoCache.size());
        // Index 1 is the page after the opened one (cell 1, index 0), and it has no path.
        assertTrue(AppPaths.photoCache.get(1).getPath() == null || AppPaths.photoCache.get(1).getPath().isEmpty());
        assertEquals("1/4", counter(preview));

        ((ViewPager) preview.findViewById(R.id.a4f)).setCurrentItem(1, false);
        assertEquals("2/4", counter(preview));
        assertFalse(preview.findViewById(R.id.mq).isEnabled());
        assertFalse(preview.findViewById(R.id.mm).isEnabled());
        assertEquals(View.GONE, preview.findViewById(R.id.xa).getVisibility());
    }
}
