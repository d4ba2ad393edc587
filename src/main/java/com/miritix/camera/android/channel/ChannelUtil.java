package com.miritix.camera.android.channel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.miritix.camera.android.application.CameraApp;

/**
 * Build information of the installed app.
 */
public class ChannelUtil {

    /**
     * The version name, e.g. "1.0"; "" if the package can't be read.
     */
    public static String getVersionInfo() {
        Context context = CameraApp.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
