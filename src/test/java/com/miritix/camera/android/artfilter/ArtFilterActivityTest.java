/*
 * Runs ArtFilterActivity from start to finish under Robolectric. A plain caller activity starts it
 * with the newest gallery photo. The test picks a free effect, then a locked one, saves, and
 * checks the analytics log, the next screen and the saved image size. The host rule and the
 * saved-size reader come from GalleryActivityTest.
 */
package com.miritix.camera.android.artfilter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.gallery.GalleryActivityTest;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.thumb.FilterThumbAdapter;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArtFilterActivityTest {

    @Rule
    public final AppHost host = GalleryActivityTest.host();

    private static void pick(Activity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.art_strip);
        // A RecyclerView that has not been laid out binds no holders, so
        // findViewHolderForAdapterPosition would return null. A 4000-pixel exact width gives the
        // strip room to lay out its thumbnails.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 300);
        // The click goes to view b0 inside the item, not to the item view itself.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.b0).performClick();
    }

    @Test
    public void effectPickedLockedOneRefusedAndSavedAtFullSize() throws Exception {
        AppHost.addPhoto("a.jpg", 200, 150, false, 1000L);
        // get(0) throws if the query returns no photos, so the photo added above has to be found.
        PhotoSourceBean bean = PhotoSourceBean.getRecentPhotosOrVideoes(CameraApp.getApplication(), false).get(0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtFilterActivity.startArtFilterActivity(caller, bean, 1);
        final ArtFilterActivity art = Robolectric.buildActivity(ArtFilterActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        AppHost.waitFor(() -> art.findViewById(R.id.art_loading).getVisibility() != View.VISIBLE);

        pick(art, 1);
        // A premium effect: the subscribe screen, the free one stays chosen.
        pick(art, 3);
        // The package is stripped from the short class name so only SubscribeActivity is compared.
        assertEquals("SubscribeActivity", shadowOf(art).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
        AppHost.idle(600);

        // Clearing the log first means only events from the save are checked.
        ShadowLog.clear();
        art.findViewById(R.id.art_save).performClick();
        AppHost.waitFor(art::isFinishing);
        String events = ShadowLog.getLogsForTag("AnalyticsSdk").toString();
        // The log must name effect 1 and not effect 3, so the refused premium pick did not replace
        // the free one.
        assertTrue(events, events.contains("ArtFilterSave") && events.contains(FilterThumbAdapter.filterNames[1]));
        assertFalse(events.contains(FilterThumbAdapter.filterNames[3]));
        Intent next = shadowOf(art).getNextStartedActivity();
        assertEquals(BigPhotoActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options size = GalleryActivityTest.savedSize();
        // 200 by 150 matches the photo added at the start, so the save kept full size.
        assertEquals(200, size.outWidth);
        assertEquals(150, size.outHeight);
    }
}
