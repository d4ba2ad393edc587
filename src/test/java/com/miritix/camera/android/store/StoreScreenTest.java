/*
 * Walks the store's screens end to end under Robolectric: the store tabs, the filter and AR
 * sticker detail pages, downloading a sticker and using it in the camera's sticker panel, the
 * resource apply dialog, and the rating flow on the about screen. AppHost helpers wait for
 * background work and idle the main looper between steps. Navigation is checked through the
 * intents each screen starts, and only the detail page and the camera are actually built from
 * those intents. The crown sticker's database record is deleted after each test.
 */
package com.miritix.camera.android.store;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.setting.AboutActivity;
import com.miritix.camera.android.setting.dialog.FeedbackDialog;
import com.miritix.camera.android.setting.dialog.RatingDialog;
import com.miritix.camera.android.shoot.widget.CustomPreview;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.store.apply.ResourceActionDialog;
import com.miritix.camera.android.store.detail.ArStickerDetailActivity;
import com.miritix.camera.faceunity.FURenderer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {
    @Rule
    public final AppHost host = new AppHost();

    @After
    public void forgetCrown() {
        // The resource database outlives the test, and the feed's tests want the crown locked.
        ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().delete("com.miritix.camera.android.arsticker.crown");
    }

    private static String name(Intent intent) {
        // Gives the short class name of the started component. The greedy regex strips everything
        // up to the last dot, so "...store.detail.FilterDetailActivity" becomes
        // "FilterDetailActivity".
        return intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Taps the sticker at position on a page of the camera's AR panel (0 downloaded, 1 built-in) once listed. */
    private static void pick(HomeActivity camera, int page, int position) throws Exception {
        ViewGroup pager = camera.findViewById(R.id.camera_sticker_pager);
        // The pager is measured and laid out by hand at 1080 by 600 so that its page children get
        // real positions.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        // The page is chosen by position, not by child index: the child at left 0 is page 0 and
        // the one offset to the right is page 1. For example, if child 0 has a left above 0 and
        // page 1 is wanted, child 0 is taken.
        RecyclerView list = pager.getChildAt((pager.getChildAt(0).getLeft() > 0) == (page == 1) ? 0 : 1).findViewById(R.id.as);
        // The list fills in the background, and clicking before any item exists would find
        // nothing.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 0);
        AppHost.item(list, position).performClick();
        // A short idle lets the pick reach the renderer before the caller reads its sticker path.
        AppHost.idle(50);
    }

    @Test
    public void storeTabsOpenDetailPagesAndApplyDialog() throws Exception {
        Intent entry = new Intent(CameraApp.getApplication(), StoreActvity.class).putExtra(StoreActvity.EXTRA_ENTRANCE, 1);
        StoreActvity store = Robolectric.buildActivity(StoreActvity.class, entry).setup().get();
        ViewGroup tabs = store.findViewById(R.id.store_tabs);
        // The tabs are built after the store's data arrives, so the test polls until all four
        // exist before reading the fourth title.
        AppHost.waitFor(() -> tabs.getChildCount() == 4);
        assertEquals("AR Stickers", ((TextView) tabs.getChildAt(3)).getText().toString());
        RecyclerView list = store.findViewById(R.id.store_list);
        // A filter row opens the filter page; an AR sticker row its detail page; a VIP row, unpaid, subscribe.
        tabs.getChildAt(1).performClick();
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its rows so
        // getChildAt can click them. This is repeated after every tab switch because the new tab's
        // rows replace the old ones.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        assertEquals("FilterDetailActivity", name(shadowOf(store).getNextStartedActivity()));
        list.getChildAt(2).performClick(); // Vintage
        // For this row only the extra_entrance value is checked. A filter-tab row sends 11, while
        // the AR sticker row below sends 3.
        assertEquals(11, shadowOf(store).getNextStartedActivity().getIntExtra("extra_entrance", -1));
        tabs.getChildAt(3).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Clicking a tab marks it selected.
        assertTrue(tabs.getChildAt(3).isSelected());
        list.getChildAt(1).performClick(); // Crown
        Intent subscribe = shadowOf(store).getNextStartedActivity();
        assertEquals("SubscribeActivity", name(subscribe));
        assertEquals(3, subscribe.getIntExtra("extra_entrance", -1));
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals("ArStickerDetailActivity", name(detail));
        // The captured detail intent is replayed into a real ArStickerDetailActivity so its title
        // can be read.
        ArStickerDetailActivity page = Robolectric.buildActivity(ArStickerDetailActivity.class, detail).setup().get();
        assertEquals("Cat Ears", ((TextView) page.findViewById(R.id.v5)).getText().toString());
        // Download, then Use: the camera opens its sticker panel with the installed sticker's file applied.
        page.findViewById(R.id.ge).performClick();
        String catEars = "com.miritix.camera.android.arsticker.catears";
        // The first click starts the download. The test polls until the store reports the package
        // installed, and only then does a second click on the same button act as Use.
        AppHost.waitFor(() -> ResourceStore.isInstalled(catEars));
        page.findViewById(R.id.ge).performClick();
        // Camera, audio and storage permissions are granted before the camera activity is built
        // from the intent that Use started.
        shadowOf(CameraApp.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity camera = Robolectric.buildActivity(HomeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Idling gives the camera time to show its sticker panel and hand the sticker to the
        // renderer.
        AppHost.idle(800);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.w3).getVisibility());
        FURenderer renderer = ((CustomPreview) camera.findViewById(R.id.fl)).getFURenderer();
        // The expected path is sticker.png inside the installed package's resource folder.
        String file = new File(ResourceStore.getResourceDir(catEars), "sticker.png").getPath();
        assertEquals(file, renderer.getStickerPath());
        // Picked in the panel: a built-in sticker goes as its image, the downloaded one as its file.
        pick(camera, 1, 0);
        assertTrue(renderer.getStickerPath().startsWith("android.resource://"));
        pick(camera, 0, 1);
        assertEquals(file, renderer.getStickerPath());
        // Its zip already downloaded: the page installs it, then offers Use.
        String crown = "com.miritix.camera.android.arsticker.crown";
        // A bare Flow carrying only the package name and a download URL, built from the server
        // address in the system property.
        Flow downloaded = new Flow();
        downloaded.setPackageName(crown);
        downloaded.setDownloadUrl(System.getProperty(FeedbackApi.SERVER_PROPERTY) + "/files/" + crown + ".zip");
        // ResourceStore.getDownloadFile names where the page looks for the zip, so copying the
        // stub archive there makes it count as already downloaded.
        Files.copy(new File("stubs/server/data/files/" + crown + ".zip").toPath(), ResourceStore.getDownloadFile(crown).toPath());
        page = Robolectric.buildActivity(ArStickerDetailActivity.class,
                new Intent().putExtra(ArStickerDetailActivity.EXTRA_BEAN_DATA, downloaded)).setup().get();
        page.findViewById(R.id.ge).performClick();
        AppHost.waitFor(() -> ResourceStore.isInstalled(crown));
        // A short idle after the install lets the button and its label update before they are
        // checked.
        AppHost.idle(100);
        assertTrue(page.findViewById(R.id.ge).isEnabled());
        assertEquals(page.getString(R.string.hp), ((TextView) page.findViewById(R.id.gk)).getText().toString());
        // Opened without its sticker, the page closes.
        assertTrue(Robolectric.buildActivity(ArStickerDetailActivity.class).setup().get().isFinishing());

        // The apply dialog: apply opens the camera with the filter, gallery the gallery in its filter mode.
        String mono = "com.filter.plugins.mono";
        // A fresh dialog is built for the gallery path instead of reusing the one already clicked.
        ResourceActionDialog dialog = new ResourceActionDialog(store);
        dialog.showFor(mono, null);
        dialog.findViewById(R.id.cj).performClick();
        // The camera intent carries the resource package under extra_artyle_pkgname.
        assertEquals(mono, shadowOf(store).getNextStartedActivity().getStringExtra("extra_artyle_pkgname"));
        dialog = new ResourceActionDialog(store);
        dialog.showFor(mono, null);
        dialog.findViewById(R.id.gr).performClick();
        Intent gallery = shadowOf(store).getNextStartedActivity();
        // type_album_or_edit 6 and res_package_name send the gallery into its filter mode for this
        // package.
        assertEquals(6, gallery.getIntExtra("type_album_or_edit", -1));
        assertEquals(mono, gallery.getStringExtra("res_package_name"));
    }

    @Test
    public void aboutRatesFiveStarsInStoreAndFewerAsFeedback() throws Exception {
        FeedbackApi.init(CameraApp.getApplication());
        FeedbackApi.sync();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // This button opens a RatingDialog, which is read back as the latest dialog.
        about.findViewById(R.id.zb).performClick();
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.a06).performClick();
        rating.findViewById(R.id.x4).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getData().toString().startsWith("market://details"));
        about.findViewById(R.id.zb).performClick();
        rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // a0a is the lower rating, and submitting it opens the feedback dialog instead of the
        // store.
        rating.findViewById(R.id.a0a).performClick();
        rating.findViewById(R.id.x4).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }
}
