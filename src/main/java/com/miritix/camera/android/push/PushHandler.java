package com.miritix.camera.android.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritix.camera.android.log.LogUtils;

/**
 * Opens the screen a push message or a banner links to. A link names one of the app's activities
 * and one extra: "<Activity>?<extra>=<value>@<type>", e.g. "GalleryActivity?type_album_or_edit=36@I";
 * the type is I (int), J (long), Z (boolean) or anything else for a string. A push message carries
 * its link under the extra EXTRA_PARAM.
 */
public class PushHandler {
    private static final String TAG = "PushHandler";

    public static final String EXTRA_PARAM = "param";
    /** The request code a pushed screen is started with. */
    public static final int PUSH_REQUEST_CODE = 10002;

    private static PushHandler instance;

    public static synchronized PushHandler getInstance() {
        if (instance == null) {
            instance = new PushHandler();
        }
        return instance;
    }

    /**
     * Opens the screen the push extras link to; false when they hold no link or it leads nowhere.
     */
    public boolean handle(Activity activity, Bundle extras) {
        if (extras == null || TextUtils.isEmpty(extras.getString(EXTRA_PARAM))) {
            return false;
        }
        return handleAction(activity, extras.getString(EXTRA_PARAM), PUSH_REQUEST_CODE);
    }

    /**
     * Starts the activity the link names, for a result, with the link's extra; true when it did.
     */
    public boolean handleAction(Activity activity, String param, int requestCode) {
        if (activity == null || TextUtils.isEmpty(param)) {
            return false;
        }
        int query = param.indexOf('?');
        String name = query < 0 ? param : param.substring(0, query);
        String className = findActivity(activity, name);
        if (className == null) {
            LogUtils.info(TAG, "no screen for " + param);
            return false;
        }
        Intent intent = new Intent().setComponent(new ComponentName(activity, className));
        int equals = param.indexOf('=', query);
        if (query >= 0 && equals > query) {
            String key = param.substring(query + 1, equals);
            int at = param.lastIndexOf('@');
            String value = at > equals ? param.substring(equals + 1, at) : param.substring(equals + 1);
            String type = at > equals ? param.substring(at + 1) : "";
            try {
                if ("I".equals(type)) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else if ("J".equals(type)) {
                    intent.putExtra(key, Long.parseLong(value));
                } else if ("Z".equals(type)) {
                    intent.putExtra(key, Boolean.parseBoolean(value));
                } else {
                    intent.putExtra(key, value);
                }
            } catch (NumberFormatException e) {
                LogUtils.info(TAG, "bad value in " + param);
                return false;
            }
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /**
     * The app's activity whose class has the simple name, or null.
     */
    private static String findActivity(Activity activity, String simpleName) {
        if (TextUtils.isEmpty(simpleName)) {
            return null;
        }
        try {
            ActivityInfo[] activities = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (ActivityInfo info : activities) {
                    if (info.name.endsWith("." + simpleName)) {
                        return info.name;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.info(TAG, "own package not found");
        }
        return null;
    }
}
