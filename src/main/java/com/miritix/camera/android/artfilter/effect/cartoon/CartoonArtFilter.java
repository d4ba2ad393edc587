/*
 * Builds the cartoon effect from two stages added in order: a filter group, then a multi-pass
 * filter that is also the adjustable filter. The caller's output framebuffer is forwarded only to
 * the multi-pass stage, which binds it before its last draw.
 */
package com.miritix.camera.android.artfilter.effect.cartoon;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;

public class CartoonArtFilter extends ArtFilter {
	private final MultiPassArtFilter passFilter;
	private final ArtFilterGroup groupFilter;

	public CartoonArtFilter(Context context) {
		groupFilter = new ArtFilterGroup(context);
		addFilter(groupFilter);
		passFilter = new MultiPassArtFilter(context);
		addFilter(passFilter);
		setAdjustableFilter(passFilter);
		setProgress(50);
		setSecondaryProgress(49);
	}

	@Override
	public void setLastOutputFramebufferId(int framebufferId) {
		super.setLastOutputFramebufferId(framebufferId);
		passFilter.setLastOutputFramebufferId(framebufferId);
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
