/*
 * Chains the tone overlay group ahead of the multi-pass filter and turns on both progress
 * controls. Output targets given to the chain are also forwarded to the multi-pass stage.
 */
package com.miritix.camera.android.artfilter.effects.overlay;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

/**
 * Two-part chain: the tone overlay stage is the adjustable filter, and the multi-pass stage draws
 * the chain's final output.
 */
public class OverlayChainFilter extends ArtFilter {

    private MultiPassArtFilter multiPassStage;
    private ToneOverlayFilter overlayStage;

    @Override
    public void setLastOutputFramebufferId(int lastOutputFramebuffer) {
        super.setLastOutputFramebufferId(lastOutputFramebuffer);
        // The field is assigned last in the constructor, so it can still be null if this runs
        // before that.
        if (multiPassStage != null) {
            multiPassStage.setLastOutputFramebufferId(lastOutputFramebuffer);
        }
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public boolean hasSecondaryProgress() {
        return true;
    }

    public OverlayChainFilter(Context context) {
        overlayStage = new ToneOverlayFilter(context);
        addFilter(overlayStage);
        setAdjustableFilter(overlayStage);
        // The starting values are set after the overlay is chosen as the adjustable filter and
        // before the multi-pass stage is added.
        setProgress(52);
        setSecondaryProgress(49);
        multiPassStage = new MultiPassArtFilter(context);
        addFilter(multiPassStage);
    }
}
