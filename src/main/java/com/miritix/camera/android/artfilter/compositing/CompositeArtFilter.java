/*
 * Chains a SmoothFilter ahead of a LayeredArtFilter through the ArtFilter base and makes the
 * smoothing stage the one the progress controls adjust, starting at primary 50 and secondary 49.
 * The output framebuffer id given to this filter is also passed to the layered stage, because that
 * stage chooses its own final draw target from it.
 */
package com.miritix.camera.android.artfilter.compositing;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

/**
 * Art filter chaining a {@link SmoothFilter} and a {@link LayeredArtFilter}.
 */
public class CompositeArtFilter extends ArtFilter {

	private final SmoothFilter smoothFilter;
	private final LayeredArtFilter layeredFilter;
	
	public CompositeArtFilter(Context context) {
		smoothFilter = new SmoothFilter(context);
		addFilter(smoothFilter);

		layeredFilter = new LayeredArtFilter(context);
		addFilter(layeredFilter);
		
		setAdjustableFilter(smoothFilter);
		setProgress(50);
		setSecondaryProgress(49);
	}

	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		super.setLastOutputFramebufferId(framebuffer);
		// Forwards the target only once the layered stage exists; while the field is still
		// unassigned, only the base records the id.
		if (layeredFilter != null) {
			layeredFilter.setLastOutputFramebufferId(framebuffer);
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

}
