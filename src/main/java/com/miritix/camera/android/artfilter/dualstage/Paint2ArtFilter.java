/*
 * Wraps two stages added in order: ArtFilterChain, which is also the adjustable filter, then
 * EdgeBlendFilter. The output-framebuffer id goes only to the second stage, so only its last pass
 * writes to that target.
 */
package com.miritix.camera.android.artfilter.dualstage;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

public class Paint2ArtFilter extends ArtFilter {

    private final ArtFilterChain firstStageFilter;
    private final EdgeBlendFilter secondStageFilter;

    public Paint2ArtFilter(Context context) {
        firstStageFilter = new ArtFilterChain(context);
        addFilter(firstStageFilter);
        setAdjustableFilter(firstStageFilter);
        setProgress(60);
        setSecondaryProgress(49);

        secondStageFilter = new EdgeBlendFilter(context);
        addFilter(secondStageFilter);
    }

    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        super.setLastOutputFramebufferId(framebufferId);
        secondStageFilter.setLastOutputFramebufferId(framebufferId);
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public boolean hasSecondaryProgress() {
        // Unlike SketchArtFilter, this filter has a secondary progress too.
        return true;
    }

}
