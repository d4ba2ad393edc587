package com.miritix.camera.android.artfilter.multistage;

import android.content.Context;

import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

/**
 * Lays the pencil texture over the combined edge pass.
 */
public class LookupOverlayFilter extends TextureOverlayFilter {

    public LookupOverlayFilter(Context context, int drawableId) {
        super(context, drawableId);
    }
}
