package com.miritix.camera.android.main.base;

import android.support.v4.app.Fragment;

/**
 * The home pager's host, as its pages see it: they turn paging between home and camera on and off.
 */
public interface HomeCallback {

    /**
     * Lets the pager page again; the host may first ask for the camera permissions.
     */
    void enableScroll(Fragment fragment);

    void unEnableScroll();
}
