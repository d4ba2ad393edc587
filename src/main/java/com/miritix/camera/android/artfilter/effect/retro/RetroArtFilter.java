/*
 * Builds the retro effect from two stages: a composite filter, registered first and set as the
 * adjustable filter, and a layered pass filter registered after it. The caller's output
 * framebuffer is forwarded only to the layered stage, which binds it before its final blend draw.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

public class RetroArtFilter extends ArtFilter {
	private final LayeredPassFilter overlayStage;
	private final CompositeArtFilter stageFilter;

	public RetroArtFilter(Context context) {
		stageFilter = new CompositeArtFilter(context);
		addFilter(stageFilter);
		setAdjustableFilter(stageFilter);
		setProgress(49);
		setSecondaryProgress(50);
		overlayStage = new LayeredPassFilter(context);
		addFilter(overlayStage);
	}

	@Override
	public void setLastOutputFramebufferId(int framebufferId) {
		super.setLastOutputFramebufferId(framebufferId);
		overlayStage.setLastOutputFramebufferId(framebufferId);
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
