/*
 * Chains four filters in addFilter order: RadiusSpacingArtFilter, TextureOverlayFilter with
 * drawable o6, UnsharpMaskArtFilter, and LookupTextureFilter with drawable o9. The adjustable
 * filter is the texture overlay, which is second in the chain rather than first. Paint2ArtFilter
 * uses this chain as its first stage.
 */
package com.miritix.camera.android.artfilter.dualstage;

import android.content.Context;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.RadiusSpacingArtFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

public class ArtFilterChain extends ArtFilter {

    private final RadiusSpacingArtFilter radiusSpacingFilter;
    private final TextureOverlayFilter textureFilter;
    private final UnsharpMaskArtFilter unsharpMaskFilter;
    private final LookupTextureFilter lookupFilter;

    public ArtFilterChain(Context context) {
        radiusSpacingFilter = new RadiusSpacingArtFilter(context, 2f, 3.0f);
        textureFilter = new TextureOverlayFilter(context, R.drawable.o6);
        unsharpMaskFilter = new UnsharpMaskArtFilter(context, 2.0f, 0.03f, 1);
        lookupFilter = new LookupTextureFilter(context, R.drawable.o9);

        setAdjustableFilter(textureFilter);
        addFilter(radiusSpacingFilter);
        addFilter(textureFilter);
        addFilter(unsharpMaskFilter);
        addFilter(lookupFilter);
    }

}
