package com.miritix.camera.android.artfilter.effects.shade;

import android.content.Context;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * Groups the shade, texture overlay, unsharp-mask and tone stages, with the texture overlay as the
 * adjustable filter.
 */
public class ShadeOverlayFilter extends ArtFilter {

    private final ShadeFilter shadeStage;
    private final TextureOverlayFilter textureOverlayStage;
    private final UnsharpMaskArtFilter unsharpMaskStage;
    private final ToneFilter toneStage;

    public ShadeOverlayFilter(Context context) {
        shadeStage = new ShadeFilter(context);
        textureOverlayStage = new TextureOverlayFilter(context, R.drawable.p4);
        unsharpMaskStage = new UnsharpMaskArtFilter(context, 2.0f, 0.0f, 1);
        toneStage = new ToneFilter(context);
        // The adjustable filter is set before any stage is added. The overlay is then added second
        // of the four, after the shade stage.
        setAdjustableFilter(textureOverlayStage);
        addFilter(shadeStage);
        addFilter(textureOverlayStage);
        addFilter(unsharpMaskStage);
        addFilter(toneStage);
    }
}
