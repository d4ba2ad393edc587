package com.miritix.camera.android.ad;

import mobi.android.nad.m;

/**
 * Told when the start-page ad has loaded.
 */
public interface AdLoadListener {
    void onAdLoaded(m ad);
}
