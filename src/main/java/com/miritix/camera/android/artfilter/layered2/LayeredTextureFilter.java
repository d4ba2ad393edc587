package com.miritix.camera.android.artfilter.layered2;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

/**
 * Lays the watercolour texture over the combined edge pass.
 */
public class LayeredTextureFilter extends TextureOverlayFilter {

    public LayeredTextureFilter(Context context, int drawableId) {
        super(context, drawableId);
    }
}
