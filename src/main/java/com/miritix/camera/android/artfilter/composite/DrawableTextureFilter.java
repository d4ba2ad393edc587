package com.miritix.camera.android.artfilter.composite;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

/**
 * Lays the stroke drawable over the first edge pass of the pipeline.
 */
public class DrawableTextureFilter extends TextureOverlayFilter {

    public DrawableTextureFilter(Context context, int drawableId) {
        super(context, drawableId);
    }
}
