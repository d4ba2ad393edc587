/*
 * Draws its input through a fragment shader loaded from an asset, with a second texture taken from
 * a drawable and a brightness uniform. The drawable is decoded in the constructor, while the GL
 * texture is created later on the draw thread through runOnDraw, on texture unit 3.
 * onDrawArraysPre binds that unit and the brightness value on every draw. setProgress maps the
 * slider into brightness, which starts at 0.06.
 */
package com.miritix.camera.android.artfilter.layered;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class OverlayTextureFilter extends FramebufferArtFilter {

	/**
	 * Static, so the shader asset is read once per class load with the application context and
	 * shared by every instance.
	 */
	private static String shaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter6/filter7.glsl");
	private int inputTexture2Location;
	private int brightnessLocation;
	private Bitmap overlayBitmap;
	public int overlayTextureId = -1;
	private float brightness = 0.06f;
	
	public OverlayTextureFilter(Context context,int drawableId) {
		super(NO_FILTER_VERTEX_SHADER, shaderSource);
		// drawableId 7 selects o8, 8 selects o3, and any other value falls back to o4.
		int resId = R.drawable.o4;
		if(drawableId == 7){
			resId = R.drawable.o8;
		}else if(drawableId == 8){
			resId = R.drawable.o3;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId);
		
		setOverlayBitmap(bitmap);
	}

	@Override
	public void onInit() {
		super.onInit();
		inputTexture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
	}

	@Override
	protected void onDrawArraysPre() {
		super.onDrawArraysPre();
		// Unit 3 matches the unit made active when the overlay texture was uploaded.
		int textureSlot=3;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0+textureSlot);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTextureId);
		GLES20.glUniform1i(inputTexture2Location, textureSlot);
		GLES20.glUniform1f(brightnessLocation,brightness);
	}

	public void setOverlayBitmap(final Bitmap bitmap) {
		// A recycled bitmap is ignored and leaves the current one in place; null clears the field
		// and schedules no upload.
		if (bitmap != null && bitmap.isRecycled()) {
			return;
		}
		overlayBitmap = bitmap;
		if (overlayBitmap == null) {
			return;
		}

		runOnDraw(new Runnable() {
			@Override
			public void run() {
				// The upload runs only while no texture exists, so a bitmap set after the first
				// upload does not replace it. The recycled check repeats because the bitmap can be
				// recycled between scheduling and running.
				if (overlayTextureId == -1) {
					if (bitmap.isRecycled()) {
						return;
					}
					GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
					overlayTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
				}
			}
		});
	}
	
	@Override
	public void setProgress(int progress) {
		// Brightness gets the value that mapProgress returns for the range -0.05 to 0.1.
		brightness = mapProgress(progress, -0.05f, 0.1f);
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// the overlay filter must render to the externally provided target, if any
		if (mLastOutputFramebufferId != -1) {
			// With no target set, whatever framebuffer the caller bound stays in use.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
		}
		
		super.onDraw(textureId, cubeBuffer, textureBuffer);
	}
	
	@Override
	public void setLastOutputFramebufferId(int framebuffer) {
		mLastOutputFramebufferId = framebuffer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
			overlayBitmap = null;
		}
		// The id is reset so that a later upload task sees -1 and creates a new texture.
		GLES20.glDeleteTextures(1, new int[] { overlayTextureId }, 0);
		overlayTextureId = -1;
	}
	@Override
	public float getEffectScale() {
		return 1.4f;
	}
}
