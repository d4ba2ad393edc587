package com.miritix.camera.android.ad;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.LogUtils;

import mobi.android.nad.a_2;
import mobi.android.nad.l;
import mobi.android.nad.m;

/**
 * Holds the start-page ad (slot 05001): loads one ad at a time and keeps it until it is shown.
 */
public class AdManager {

    private static final String START_PAGE_SLOT = "05001";

    private static AdManager instance;

    private m ad;
    private boolean loading = false;
    private AdLoadListener adLoadListener;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public boolean isAdReady() {
        return ad != null;
    }

    public boolean isLoading() {
        return loading;
    }

    public m getAd() {
        return ad;
    }

    /**
     * The ad is used up once shown.
     */
    public void onAdShown() {
        ad = null;
    }

    /**
     * The listener is told of the next ad that loads; null stops that.
     */
    public void setAdLoadListener(AdLoadListener listener) {
        adLoadListener = listener;
    }

    /**
     * Starts loading an ad, unless one is ready or already loading.
     */
    public void loadAd() {
        if (loading || ad != null) {
            return;
        }
        loading = true;
        // Layout 0: the SDK's own layout for the native ad.
        l loader = new l(CameraApp.getApplication(), START_PAGE_SLOT, 0);
        loader.a(new l.a_2() {
            @Override
            public void onAdLoaded(m loadedAd) {
                loading = false;
                ad = loadedAd;
                if (adLoadListener != null) {
                    adLoadListener.onAdLoaded(loadedAd);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onError(a_2 error) {
                loading = false;
                LogUtils.debug("AdManager", "start page ad failed: " + error);
            }
        });
        loader.a(1);
    }
}
