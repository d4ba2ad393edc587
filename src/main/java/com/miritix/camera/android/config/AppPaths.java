package com.miritix.camera.android.config;

import android.os.Environment;

import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's folders, and the state screens hand on to each other.
 */
public class AppPaths {

    /** The app's working folder on external storage, ending with a separator. */
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "MiritixCamera" + File.separator;

    /** Where the app saves its photos and videos. */
    public static String photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .getAbsolutePath() + File.separator + "MiritixCamera";

    /** The photos the gallery hands to the full-screen preview. */
    public static ArrayList<PhotoSourceBean> photoCache;

    /** Set when the preview reloads the saved photos from photoDir. */
    public static boolean needReload = false;

    /** Set when the home page should check the rating prompt again. */
    public static boolean needRefresh = false;
}
