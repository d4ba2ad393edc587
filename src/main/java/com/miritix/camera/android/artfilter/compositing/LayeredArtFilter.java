/*
 * Renders each frame in four GL steps. The input is smoothed into the pass1 framebuffer, and the
 * gradient filter draws the same input into pass2. The two-input filter combines pass2 with pass1
 * into pass3, and the overlay filter draws pass3 into the framebuffer set through
 * setLastOutputFramebufferId, or into framebuffer 0 when that id is -1. The child filters are not
 * added through a base list: every lifecycle call (init, initialized, size change, destroy) is
 * forwarded by hand, so a new child must be added to each of them.
 */
package com.miritix.camera.android.artfilter.compositing;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * Multi-pass art filter: three off-screen framebuffer passes followed by an overlay pass
 * into the output framebuffer.
 */
public class LayeredArtFilter extends FramebufferArtFilter {

	/**
	 * Each GL handle sits in a one-element array so the GL and OpenGlUtils calls can fill or read
	 * it in place; -1 means not allocated, which onDestroy checks before deleting.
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
	private OverlayFilter overlayFilter;
	
	public LayeredArtFilter(Context context) {
		super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
		smoothFilter = SupportAwareFilterFactory.createFilter(context, 2.0f);
		gradientFilter = new GradientFilter(context, -4.0f, 1.0f);
		blendFilter = new TwoInputGaussianFilter(context);
		overlayFilter = new OverlayFilter(context);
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
		
		// The three pass targets are sized to the output, so the full-output viewport used in
		// onDraw covers each texture exactly. Only pass1 is created with the isSupportGLExtensions
		// flag; the other two use the overload without it.
		OpenGlUtils.bindFrameBufferToTexture(width, height, pass1Buffer, pass1Texture, isSupportGLExtensions);
		OpenGlUtils.bindFrameBufferToTexture(width, height, pass2Buffer, pass2Texture);
		OpenGlUtils.bindFrameBufferToTexture(width, height, pass3Buffer, pass3Texture);
	}
	
	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// Pass 1 clears pass1 to transparent black, then draws the smoothing group with pass1 also
		// given as its output framebuffer id, so the group's target matches this binding.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass1Buffer[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		smoothFilter.setLastOutputFramebufferId(pass1Buffer[0]);
		smoothFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		// Binding 0 after each pass leaves no off-screen target bound between passes.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
		// second pass
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass2Buffer[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The gradient pass reads the original input texture, not pass1, so passes 1 and 2 do not
		// depend on each other.
		gradientFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		
		// third pass, blending the results of the first two
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, pass3Buffer[0]);
		// Pass 3 sets no viewport and does no clear, so the viewport from pass 2, which has the
		// same size, remains in use. The smoothed pass1 texture is the second input and the
		// gradient result is the primary one, both using the current rotation and flips.
		blendFilter.setTexture2(pass1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
		blendFilter.onDraw(pass2Texture[0], cubeBuffer, textureBuffer);
		
		// A target id of -1 means none was set, so the final draw goes to the default framebuffer
		// 0.
		if (mLastOutputFramebufferId != -1) {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
			
		} else {
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		}
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		overlayFilter.onDraw(pass3Texture[0], cubeBuffer, textureBuffer);
		
	}
	
	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		// Only stores the id that onDraw reads for its final binding.
		mLastOutputFramebufferId = framebuffer;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Children are destroyed before the pass buffers and textures are released.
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
		
		if(overlayFilter != null){
			overlayFilter.onDestroy();
		}
		
		// Each handle is deleted only if it was allocated and is then reset to -1, so a repeated
		// onDestroy skips the delete.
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
