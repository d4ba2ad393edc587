/*
 * Registers three passes with the parent ArtFilter in a fixed order: a texture overlay built from
 * a bundled drawable with fixed parameters, then ShadowFilter, then GlowFilter.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

public class LayeredArtFilter extends ArtFilter {
    private final TextureOverlayFilter overlayFilter;
    private final ShadowFilter shadowFilter;
    private final GlowFilter glowFilter;
    public LayeredArtFilter(final Context context) {

        overlayFilter = new TextureOverlayFilter(context, R.drawable.o_, 0.0F, 0.8f, 0.15f);

        shadowFilter = new ShadowFilter(context);
        glowFilter = new GlowFilter(context);
        addFilter(overlayFilter);
        addFilter(shadowFilter);
        addFilter(glowFilter);
    }
}
