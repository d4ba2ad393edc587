package com.miritix.camera.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class HintUtil {

    /**
     * Opens the app's store listing in the store app, or in the browser when there is none.
     */
    public static void openRatePage(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                context.startActivity(intent);
            } catch (Throwable ex) {

            }
        }
    }
}
