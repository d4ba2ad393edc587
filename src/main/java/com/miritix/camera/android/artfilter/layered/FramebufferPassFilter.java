/*
 * Runs a four-step GL pipeline per frame. The input is smoothed into pass1 and drawn through a
 * gradient filter into pass2, and a two-input filter combines pass2 with pass1 into pass3. An
 * OverlayTextureFilter then draws pass3 into the framebuffer set by setLastOutputFramebufferId, or
 * into framebuffer 0 when that id is -1. The overlay image comes from drawableId, and the overlay
 * is the progress-adjusted stage. Child lifecycle calls are forwarded by hand in each override,
 * and the pass targets are rebuilt on every output size change and freed in onDestroy.
 */
package com.miritix.camera.android.artfilter.layered;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class FramebufferPassFilter extends FramebufferArtFilter {

	/**
	 * One-element arrays let the GL and OpenGlUtils calls write and read each handle in place; -1
	 * marks a handle that has not been allocated.
	 */
	private int[] pass1Buffer = new int[] { -1 };
	private int[] pass1Texture = new int[] { -1 };
	private int[] pass2Buffer = new int[] { -1 };
	private int[] pass2Texture = new int[] { -1 };
	private int[] pass3Buffer = new int[] { -1 };
	private int[] pass3Texture = new int[] { -1 };
	
	private FilterGroup smoothFilter;
	private GradientFilter gradientFilter;
	private TwoInputGaussianFilter blendFilter;
	private OverlayTextureFilter overlayFilter;
	
	public FramebufferPassFilter(Context context, int drawableId) {
		super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
		smoothFilter = SupportAwareFilterFactory.createFilter(context, 2.0f);
		gradientFilter = new GradientFilter(context, -4.0f, 1.0f);
		blendFilter = new TwoInputGaussianFilter(context);
		// drawableId is passed on unchanged; OverlayTextureFilter uses it to pick the overlay
		// image.
		overlayFilter = new OverlayTextureFilter(context,drawableId);
		// Progress changes therefore go to the overlay, whose setProgress sets its brightness
		// uniform.
		setAdjustableFilter(overlayFilter);
	}
	
	@Override
	public void onInit() {
		super.onInit();
		smoothFilter.onInit();
		gradientFilter.onInit();
		blendFilter.onInit();
		overlayFilter.onInit();
	}
	
	@Override
	public void onInitialized() {
		super.onInitialized();
		smoothFilter.onInitialized();
		gradientFilter.onInitialized();
		blendFilter.onInitialized();
		overlayFilter.onInitialized();
	}
	
	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		
		smoothFilter.onOutputSizeChanged(width, height);
		gradientFilter.onOutputSizeChanged(width, height);
		blendFilter.onOutputSizeChanged(width, height);
		overlayFilter.onOutputSizeChanged(width, height);
		
		// Only pass1 uses the overload with isSupportGLExtensions; each target matches the output
		// size used by the viewport calls in onDraw.
		OpenGlUtils.bindFrameBufferToTexture(width, height, pass1Buffer, pass1Texture, isSupportGLExtensions);
		OpenGlUtils.bindFrameBufferToTexture(width, height, pass2Buffer, pass2Texture);
		OpenGlUtils.bindFrameBufferToTexture(width, height, pass3Buffer, pass3Texture);
	}
	
	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
	    // Three off-screen passes; the third blends the first two, and the overlay pass
	    // draws its result to the output framebuffer
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass1Buffer[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The smoothing group is also told that pass1 is its output framebuffer, matching the
		// binding made just above.
		smoothFilter.setLastOutputFramebufferId(pass1Buffer[0]);
		smoothFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass2Buffer[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Like pass 1, this pass reads the original input texture, so the two results can be
		// blended independently.
		gradientFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass3Buffer[0]);
		// Unlike the LayeredArtFilter version, pass 3 sets its own viewport and clears pass3
		// before blending.
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// pass1 (smoothed) is the second input and pass2 (gradient) the primary one, with the
		// current rotation and flip state applied to the second.
		blendFilter.setTexture2(pass1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
		blendFilter.onDraw(pass2Texture[0], cubeBuffer, textureBuffer);
		
		// -1 means no external target, so the default framebuffer 0 receives the final draw.
		if (mLastOutputFramebufferId != -1) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
			
		} else {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		}
		// The viewport from pass 3, which has the output size, remains in effect for this draw.
		overlayFilter.onDraw(pass3Texture[0], cubeBuffer, textureBuffer);
		
	}
	
	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		// Stores the target used by onDraw's final binding; nothing else is updated.
		mLastOutputFramebufferId = framebuffer;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (smoothFilter != null) {
			smoothFilter.onDestroy();
		}
		if (gradientFilter != null) {
			gradientFilter.onDestroy();
		}
		if(blendFilter != null)
		{
			blendFilter.onDestroy();
		}
		if (overlayFilter != null) {
			overlayFilter.onDestroy();
		}
		
		// Each handle is deleted only if allocated and then reset to -1, so calling onDestroy
		// twice deletes nothing the second time.
		if (pass1Buffer[0] != -1) {
			GLES20.glDeleteFramebuffers(pass1Buffer.length, pass1Buffer, 0);
			pass1Buffer[0] = -1;
		}
		
		if (pass2Buffer[0] != -1) {
			GLES20.glDeleteFramebuffers(pass2Buffer.length, pass2Buffer, 0);
			pass2Buffer[0] = -1;
		}
		
		if (pass3Buffer[0] != -1) {
			GLES20.glDeleteFramebuffers(pass3Buffer.length, pass3Buffer, 0);
			pass3Buffer[0] = -1;
		}
		
		if (pass1Texture[0] != -1) {
			GLES20.glDeleteTextures(pass1Texture.length, pass1Texture, 0);
			pass1Texture[0] = -1;
		}
		
		if (pass2Texture[0] != -1) {
			GLES20.glDeleteTextures(pass2Texture.length, pass2Texture, 0);
			pass2Texture[0] = -1;
		}
		
		if (pass3Texture[0] != -1) {
			GLES20.glDeleteTextures(pass3Texture.length, pass3Texture, 0);
			pass3Texture[0] = -1;
		}
	}

}
