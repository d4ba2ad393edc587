package com.miritix.camera.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.android.vending.billing.InAppBillingService;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.AppPaths;
import com.miritix.camera.android.feature.toggle.FeatureToggle;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.subscribe.billing.PurchaseManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device gives the app, set up under Robolectric: the server stand-in on a free port, the
 * media-store stand-in, room on the storage, billing; and the user's answers to the app's permission
 * requests and purchases. As a test's rule, it is started before each test and stopped after it.
 */
public class AppHost extends ExternalResource {
    private final String[] granted;
    private StoreServer server;
    private MediaProvider media;
    private static ShadowActivity.PermissionsRequest answered;

    /** A host on which the given permissions are granted from the start. */
    public AppHost(String... granted) {
        this.granted = granted;
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public AppHost start() throws Exception {
        server = new StoreServer(new File("stubs/server/data"), 0);
        server.start();
        System.setProperty(FeedbackApi.SERVER_PROPERTY, server.getUrl());
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Robolectric's storage reports no free room by default.
        ShadowStatFs.registerStats(AppPaths.ROOT_DIR, 1000, 1000, 1000);
        ShadowStatFs.registerStats(AppPaths.photoDir, 1000, 1000, 1000);
        // The screens' hint and loading animations run for ever: frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
        // A device with OpenGL ES 2.0, as the camera needs (Robolectric reports none).
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) CameraApp.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
        // A user who has not subscribed.
        FeatureToggle.setVip(false);
        shadowOf(CameraApp.getApplication()).grantPermissions(granted);
        // The app's photo folder outlives each test's media store.
        File[] files = new File(AppPaths.photoDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return this;
    }

    public void stop() {
        server.stop();
        media.shutdown();
        System.clearProperty(FeedbackApi.SERVER_PROPERTY);
        FeatureToggle.setVip(false);
    }

    /** Answers the activity's last permission request as a user would: all granted, or all refused. */
    public static boolean answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(CameraApp.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * Runs the main looper, and the services the app started as Android would (FileDownloader's):
     * both its clock and the real one pass at least millis, however slow the machine.
     */
    public static void idle(long millis) throws Exception {
        for (long passed = 0; passed <= millis; passed += 20) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(0);
        }
    }

    private static void runServices() {
        Intent service;
        while ((service = shadowOf(CameraApp.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent() != null && service.getComponent().getClassName()
                    .equals(FileDownloadService.SharedMainProcessService.class.getName())) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create()
                        .startCommand(0, 1);
            }
        }
    }

    /** Writes a photo of the given size (a face-like oval on a ground, or one flat colour) and adds it to the media store. */
    public static File addPhoto(String name, int width, int height, boolean flat, long dateTaken) throws Exception {
        File dir = new File(AppPaths.photoDir);
        dir.mkdirs();
        File file = new File(dir, name);
        // Pixel by pixel: Robolectric's default (legacy) graphics runs no Canvas drawing.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x - width * 0.5f) / (width * 0.2f);
                float dy = (y - height * 0.5f) / (height * 0.25f);
                pixels[y * width + x] = !flat && dx * dx + dy * dy <= 1 ? Color.rgb(230, 190, 160) : Color.rgb(70, 110, 160);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        CameraApp.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** The gallery opened in the given mode, its photo grid loaded and laid out. */
    public static com.miritix.camera.android.gallery.GalleryActivity gallery(int mode) throws Exception {
        Intent intent = new Intent(CameraApp.getApplication(), com.miritix.camera.android.gallery.GalleryActivity.class)
                .putExtra("type_album_or_edit", mode);
        final Activity gallery = Robolectric.buildActivity(com.miritix.camera.android.gallery.GalleryActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gallery.findViewById(R.id.nz).getVisibility() != android.view.View.VISIBLE;
            }
        });
        return (com.miritix.camera.android.gallery.GalleryActivity) gallery;
    }

    /** The list's item at position, after a layout pass of the list (Robolectric lays out nothing by itself). */
    public static android.view.View item(android.support.v7.widget.RecyclerView list, int position) {
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Billing for the app to bind from now on: the stand-in (unpaid), or paid (PaidBilling). */
    public static void billing(boolean paid) {
        shadowOf(CameraApp.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"),
                paid ? new PaidBilling() : Robolectric.setupService(InAppBillingService.class).onBind(null));
    }

    /** Runs billing's purchase screen for the purchase the host started, and gives its answer. */
    public static Instrumentation.ActivityResult purchaseScreen(Activity host) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(host).getLastIntentSenderRequest();
        assertEquals(PurchaseManager.REQUEST_CODE_PURCHASE, request.requestCode);
        request.send();
        Intent intent = shadowOf(CameraApp.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).create().get();
        return new Instrumentation.ActivityResult(shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The user buys VIP on the subscribe screen the intent opens, billing set to paid. */
    public static void buyVip(Intent subscribe) throws Exception {
        billing(true);
        Activity screen = Robolectric.buildActivity(com.miritix.camera.android.subscribe.ui.SubscribeActivity.class, subscribe).setup().get();
        idle(100);
        screen.findViewById(R.id.nw).performClick();
        screen.findViewById(R.id.ns).performClick();
        Instrumentation.ActivityResult answer = purchaseScreen(screen);
        shadowOf(screen).callOnActivityResult(PurchaseManager.REQUEST_CODE_PURCHASE, answer.getResultCode(),
                answer.getResultData());
        idle(100);
    }
}
