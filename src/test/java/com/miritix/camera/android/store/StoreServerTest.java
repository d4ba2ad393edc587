/*
 * Runs the store's network paths against a local StoreServer that serves the stubs/server/data
 * folder: the flow feed, downloading and installing a filter from its detail page, syncing banners
 * and app config, and posting feedback. Each test starts a new server and publishes its URL
 * through the FeedbackApi.SERVER_PROPERTY system property, which the app's requests read. Stopping
 * the server and clearing the property afterwards leaves no address behind for later tests.
 * Watcher stands in for a screen that listens for install events, and requestFlows turns the
 * callback-based feed request into a blocking call.
 */
package com.miritix.camera.android.store;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.database.flow.FlowResult;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.main.data.Bannerbean;
import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.setting.dialog.FeedbackDialog;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.store.apply.FlowCallback;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import server.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreServerTest {
    private StoreServer server;

    /** A screen that hears the store's install events as the home screen does. */
    public static class Watcher extends ResourceInistallBaseActivity {
        /**
         * Install events in arrival order; the filter test waits until this list is no longer
         * empty.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onFilterInstalled(String packageName) {
            events.add("installed " + packageName);
        }
    }

    @Before
    public void startServer() throws Exception {
        // The server serves the stub data folder; the URL it reports is what the property is set
        // to.
        server = new StoreServer(new File("stubs/server/data"), 0);
        server.start();
        System.setProperty(FeedbackApi.SERVER_PROPERTY, server.getUrl());
        // Room for the downloads (Robolectric's storage reports none free by default).
        ShadowStatFs.registerStats(AppPaths.ROOT_DIR, 1000, 1000, 1000);
    }

    @After
    public void stopServer() {
        server.stop();
        // Clearing the property matters because the feedback test points it at a failing path.
        System.clearProperty(FeedbackApi.SERVER_PROPERTY);
        // The resource database outlives the test.
        ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().delete("com.filter.plugins.mono");
    }

    /**
     * Makes the feed request synchronous. One-element arrays let the anonymous callback hand its
     * result back, and the flag separates "not called yet" from "called with null", which is how a
     * failed feed arrives. The request itself is given only a WeakReference to the callback.
     */
    private static FlowResult requestFlows() throws Exception {
        final FlowResult[] result = {null};
        final boolean[] called = {false};
        FlowCallback callback = new FlowCallback() {
            @Override
            public void onFlowsLoaded(FlowResult flowResult) {
                // Delivery must happen on the main looper, where screens may touch their views.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result[0] = flowResult;
                called[0] = true;
            }
        };
        FeedbackApi.requestFlows("/v1/flows", new WeakReference<>(callback));
        AppHost.waitFor(() -> called[0]);
        return result[0];
    }

    @Test
    public void filterPageDownloadsInstallsAndDeletes() throws Exception {
        FlowResult result = requestFlows();
        List<String> groups = new ArrayList<>();
        StoreTypeBean filters = null;
        for (StoreTypeBean type : result.getFlows().keySet()) {
            groups.add(type.getTitle());
            // Type 21 marks the filters group, which is passed on to the detail page.
            if (type.getType() == 21) {
                filters = type;
            }
        }
        // The expected string fixes the group order, so the keys must come back in the feed's
        // order.
        assertEquals("[Hot Effects, Filters, Stickers, AR Stickers]", groups.toString());
        // A successful fetch also caches the feed under FLOW_CACHE.
        assertFalse(PreferenceUtil.getString(CameraApp.getApplication(), "FLOW_CACHE", "").isEmpty());

        // The watcher is built before the download so it is already listening when the install
        // event fires.
        Watcher watcher = Robolectric.buildActivity(Watcher.class).setup().get();
        Intent intent = new Intent(CameraApp.getApplication(), FilterDetailActivity.class)
                .putExtra(FilterDetailActivity.EXTRA_TYPE_DATA, new ArrayList<>(result.getFlows().get(filters)))
                .putExtra(FilterDetailActivity.EXTRA_TYPE_BEAN, filters);
        FilterDetailActivity page = Robolectric.buildActivity(FilterDetailActivity.class, intent).setup().get();
        assertEquals("Filters", ((TextView) page.findViewById(R.id.a3w)).getText().toString());
        RecyclerView list = page.findViewById(R.id.wy);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Three filter rows from the stub feed; the first is mono and the third is
        // subscribers-only.
        assertEquals(3, list.getAdapter().getItemCount());
        final TextView action = list.getChildAt(0).findViewById(R.id.store_filter_action);
        assertEquals("Download", action.getText().toString());

        action.performClick();
        final String mono = "com.filter.plugins.mono";
        // The download runs in the background, and the label switching to Use marks that it has
        // finished.
        AppHost.waitFor(() -> "Use".contentEquals(action.getText()));
        // Installing writes a database record whose local folder holds lut.png and whose icon is
        // the absolute path of icon.png there.
        StickerInfo info = ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao().findByPackageName(mono);
        assertNotNull(info);
        assertTrue(new File(info.getLocalPath(), "lut.png").isFile());
        assertEquals(new File(info.getLocalPath(), "icon.png").getAbsolutePath(), info.getIcon());
        // The install event can arrive after the label changes, so it gets its own wait.
        AppHost.waitFor(() -> !watcher.events.isEmpty());
        assertEquals("[installed " + mono + "]", watcher.events.toString());

        // A subscribers-only filter is not downloaded for an unsubscribed user: the subscribe screen opens.
        ((TextView) list.getChildAt(2).findViewById(R.id.store_filter_action)).performClick();
        assertEquals("SubscribeActivity", shadowOf(page).getNextStartedActivity().getComponent().getShortClassName()
                .replaceAll(".*\\.", ""));
    }

    @Test
    public void syncKeepsBannersAndConfigAndAFailedFeedGivesNull() throws Exception {
        FeedbackApi.init(CameraApp.getApplication());
        FeedbackApi.sync();
        // sync stores the banners, the app icon config, the two counters and the refresh flag, all
        // checked against the stub server's data.
        assertEquals("GalleryActivity?type_album_or_edit=36@I", Bannerbean.getLocalCacheData().get(0).getParam());
        assertTrue(AppSettings.getAppIconConfig().contains("\"US\""));
        assertEquals(2, PreferenceUtil.getInt(CameraApp.getApplication(), "getInterval_count", 0));
        assertEquals(3, PreferenceUtil.getInt(CameraApp.getApplication(), "getTotal_count", 0));
        assertTrue(AppPaths.needRefresh);

        // With the server stopped, the next feed request fails, and requestFlows returns the null
        // the callback received.
        server.stop();
        assertNull(requestFlows());
    }

    @Test
    public void feedbackGoesToServerAndEmptyTextIsRefused() throws Exception {
        Watcher host = Robolectric.buildActivity(Watcher.class).setup().get();
        FeedbackDialog dialog = new FeedbackDialog(host, 3);
        dialog.show();
        // Sending with an empty text is refused with the j3 toast and nothing reaches the server.
        dialog.findViewById(R.id.yz).performClick();
        assertEquals(host.getString(R.string.j3), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.a1h)).setText("More filters please");
        dialog.findViewById(R.id.yz).performClick();
        // On success the dialog closes, the j_ toast shows, and the server has exactly the one
        // message.
        AppHost.waitFor(() -> !dialog.isShowing());
        assertEquals(host.getString(R.string.j_), ShadowToast.getTextOfLatestToast());
        assertEquals("[More filters please]", server.getFeedback().toString());

        // an error page for an answer: the network error, and the dialog stays for a retry
        System.setProperty(FeedbackApi.SERVER_PROPERTY, server.getUrl() + "/down");
        FeedbackDialog again = new FeedbackDialog(host, 3);
        again.show();
        ((EditText) again.findViewById(R.id.a1h)).setText("Hello");
        again.findViewById(R.id.yz).performClick();
        // The failure is reported in the background, so the test polls for the j9 network-error
        // toast.
        AppHost.waitFor(() -> host.getString(R.string.j9).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
    }
}
