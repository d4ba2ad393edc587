package com.miritix.camera.android.store.apply;

import com.miritix.camera.android.database.entity.Flow;
import com.miritix.camera.android.main.data.Bannerbean;

/**
 * Hears the home page's feed items and banners.
 */
public interface BannerListener {

    /**
     * A downloaded flow was tapped.
     */
    void onApply(Flow flow);

    /**
     * The banners came from the server, on the UI thread.
     */
    void onBannerLoaded(Bannerbean bannerbean);
}
