/*
 * Chains the shade overlay group ahead of the shade multi-pass filter and turns on both progress
 * controls. Output targets given to the chain are forwarded to the multi-pass stage, which binds
 * them in its final pass.
 */
package com.miritix.camera.android.artfilter.effects.shade;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

/**
 * Two-part chain: the shade overlay stage is the adjustable filter, and the multi-pass stage draws
 * the chain's final output.
 */
public class ShadeChainFilter extends ArtFilter {

    private final ShadeMultiPassFilter multiPassStage;
    private final ShadeOverlayFilter shadeStage;

    public ShadeChainFilter(Context context) {
        shadeStage = new ShadeOverlayFilter(context);
        addFilter(shadeStage);
        setAdjustableFilter(shadeStage);
        // The starting values are 50 and 49, against 52 and 49 in the tone overlay chain.
        setProgress(50);
        setSecondaryProgress(49);
        multiPassStage = new ShadeMultiPassFilter(context);
        addFilter(multiPassStage);
    }

    @Override
    public void setLastOutputFramebufferId(int lastOutputFramebuffer) {
        super.setLastOutputFramebufferId(lastOutputFramebuffer);
        // The final field is assigned in the constructor, so after construction every call reaches
        // the multi-pass stage.
        multiPassStage.setLastOutputFramebufferId(lastOutputFramebuffer);
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public boolean hasSecondaryProgress() {
        return true;
    }
}
