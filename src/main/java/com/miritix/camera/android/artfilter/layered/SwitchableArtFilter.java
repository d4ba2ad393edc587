/*
 * Picks GlowArtFilter when GPUImageFilter.isSupportGLExtensions is set and GlowEdgeArtFilter
 * otherwise, once, at construction. The delegate is not added with addFilter. Instead, init, size
 * change, draw, destroy and the output target are forwarded to it directly, and the base versions
 * are not called. Progress goes to the delegate as the adjustable filter, starting at 70.
 * Secondary progress is always reported as unavailable.
 */
package com.miritix.camera.android.artfilter.layered;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * Art filter that delegates to one of two implementations depending on GL extension
 * support.
 */
public class SwitchableArtFilter extends ArtFilter {

	ArtFilter delegate;

	public SwitchableArtFilter(Context context, int drawableId) {
		// The flag is read only here, so a later change does not switch the delegate.
		if (GPUImageFilter.isSupportGLExtensions) {
			delegate = new GlowArtFilter(context, drawableId);
		} else {
			delegate = new GlowEdgeArtFilter(context, drawableId);
		}
		setAdjustableFilter(delegate);
		setProgress(70);
	}

	@Override
	public void onInit() {
		delegate.onInit();
	}

	@Override
	public void onInitialized() {
		delegate.onInitialized();
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		delegate.onOutputSizeChanged(width, height);
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer,
			FloatBuffer textureBuffer) {
		delegate.onDraw(textureId, cubeBuffer, textureBuffer);
	}

	@Override
	public boolean hasProgress() {
		// Progress support is whatever the chosen delegate reports; both delegates shown here
		// return true.
		return delegate.hasProgress();
	}

	@Override
	public void onDestroy() {
		// The null checks cover a delegate that has not been assigned; the constructor always
		// assigns one of the two.
		if (delegate != null) {
			delegate.onDestroy();
		}
	}

	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		if (delegate != null) {
			delegate.setLastOutputFramebufferId(framebuffer);
		}
	}

	@Override
	public boolean hasSecondaryProgress() {
		return false;
	}

}
