/*
 * Builds a plain-text share of the app, its name followed by its store page link for this package,
 * and hands it to the system chooser titled with the app name. One lazily made shared instance
 * serves every caller.
 */
package com.miritix.camera.android.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.miritix.camera.android.R;

/**
 * Shares the app: its name and store link as text, through the system share sheet.
 */
public class ShareManager {

    private static ShareManager instance;

    /**
     * Synchronized so that two threads asking at once still get the same instance.
     */
    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, appName + " https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        try {
            // When no activity can take the chooser, the failure is only printed and nothing is
            // shown.
            activity.startActivity(Intent.createChooser(intent, appName));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
