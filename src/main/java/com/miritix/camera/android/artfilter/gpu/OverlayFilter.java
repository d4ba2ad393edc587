package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

/**
 * Lays the coal texture over the combined edge pass.
 */
public class OverlayFilter extends TextureOverlayFilter {

    public OverlayFilter(Context context, int drawableId) {
        super(context, drawableId);
    }
}
