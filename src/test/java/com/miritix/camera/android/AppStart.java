package com.miritix.camera.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.main.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): starts the app as its host does, under Robolectric, and prints the screen
 * on top. Not a test, so the test run leaves it out; run it with
 * mvn -q test -Dtest=AppStart [-Dfuction_id=0]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost().start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(CameraApp.getApplication(), HomeActivity.class);
        // The entry HomeActivity reads: -Dfuction_id=0 opens the camera page (as the gallery's camera tile does).
        String function = System.getProperty("fuction_id");
        if (function != null) {
            launcher.putExtra("fuction_id", Integer.parseInt(function));
        }
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, launcher).setup();
        Activity top = controller.get();
        AppHost.idle(500);
        // The first start shows the subscribe popup over the home page; the user closes it with back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top: " + dialog.getClass().getName());
            print(dialog.getWindow().getDecorView(), top.getResources(), "  ");
            dialog.onBackPressed();
            AppHost.idle(500);
        }
        while (AppHost.answerPermissions(top, true)) {
            System.out.println("Permissions asked and granted");
            AppHost.idle(500);
        }
        AppHost.idle(1500);
        // Robolectric draws no frames, and scrolls (the pager's to its page) move only as frames are drawn.
        View decor = top.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            decor.draw(frame);
            AppHost.idle(20);
        }
        System.out.println("On top: " + top.getClass().getName());
        print(top.getWindow().getDecorView(), top.getResources(), "");
        host.stop();
    }

    private static void print(View view, Resources res, String indent) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? res.getResourceEntryName(view.getId()) : null;
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        boolean shown = id != null || (text != null && !text.isEmpty());
        if (shown) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "")
                    + (text != null && !text.isEmpty() ? " \"" + text + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), res, shown ? indent + "  " : indent);
            }
        }
    }
}
