package com.miritix.camera.android.artfilter.effects.overlay;

import android.content.Context;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;
import com.miritix.camera.android.artfilter.postprocess.UnsharpMaskArtFilter;

/**
 * Groups the gradient, texture overlay, unsharp-mask and grain stages, with the texture overlay as
 * the adjustable filter.
 */
public class ToneOverlayFilter extends ArtFilter {

    private TextureOverlayFilter textureOverlayStage;
    private GradientFilter gradientStage;
    private UnsharpMaskArtFilter unsharpMaskStage;
    private GrainFilter grainStage;

    public ToneOverlayFilter(Context context) {
        gradientStage = new GradientFilter(context, -4.0f, 1.0f);
        textureOverlayStage = new TextureOverlayFilter(context, R.drawable.o_);
        unsharpMaskStage = new UnsharpMaskArtFilter(context, 2.0f, 0.0f, 1);
        grainStage = new GrainFilter(context);
        // The adjustable filter is set before any stage is added. The overlay is then added second
        // of the four, after the gradient.
        setAdjustableFilter(textureOverlayStage);
        addFilter(gradientStage);
        addFilter(textureOverlayStage);
        addFilter(unsharpMaskStage);
        addFilter(grainStage);
    }
}
