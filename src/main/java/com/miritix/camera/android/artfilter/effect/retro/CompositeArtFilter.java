/*
 * Chains a texture overlay using drawable o_, then RetroColorFilter, then RetroFinishFilter, in
 * the order they are added. The overlay, first in the chain, is set as the adjustable filter before
 * any filter is added.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;

public class CompositeArtFilter extends ArtFilter {
	private final TextureOverlayFilter baseFilter;
	private final RetroColorFilter secondFilter;
	private final RetroFinishFilter thirdFilter;

	public CompositeArtFilter(Context context) {
		baseFilter = new TextureOverlayFilter(context, R.drawable.o_);
		secondFilter = new RetroColorFilter(context);
		thirdFilter = new RetroFinishFilter(context);
		setAdjustableFilter(baseFilter);
		addFilter(baseFilter);
		addFilter(secondFilter);
		addFilter(thirdFilter);
	}

}
