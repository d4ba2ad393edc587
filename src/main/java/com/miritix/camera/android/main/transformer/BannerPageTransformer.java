package com.miritix.camera.android.main.transformer;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The banner in the middle is shown whole; its neighbours, partly visible at the sides, are a
 * little lower, down to MIN_SCALE one page away.
 */
public class BannerPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        page.setScaleY(1f - distance * (1f - MIN_SCALE));
    }
}
