/*
 * Composites two textures in one pass: wherever the second texture's sample is fully opaque it is
 * drawn, and everywhere else the first texture shows through. The first texture's coordinates come
 * from each vertex's clip-space position, while the second uses the per-vertex texture attribute,
 * so the second image can follow arbitrary geometry.
 */
package com.miritix.camera.android.faceSwap.filter.render;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

public class AlphaBlendFilter extends GPUImageFilter
{
	
	private int texture2Location;

	public AlphaBlendFilter()
	{
		// The two y steps reduce to (position.y + 1) / 2, so clip corner (-1,-1) samples (0,0) and
		// (1,1) samples (1,1). gl_Position.y is negated afterwards, which flips the output
		// vertically.
		super("attribute vec4 position;\n" +
				"attribute vec4 inputTextureCoordinate;\n" +
				" \n" +
				"varying vec2 textureCoordinate;\n" +
				"varying vec2 textureCoordinate2;\n" +
				" \n" +
				"void main()\n" +
				"{\n" +
				"    gl_Position = position;\n" +
				"    textureCoordinate.x = (gl_Position.x + 1.0) / 2.0;\n" +
                "     textureCoordinate.y = (-gl_Position.y + 1.0) / 2.0;\n" +
                "     textureCoordinate.y = 1.0-textureCoordinate.y;\n" +
                "     gl_Position.y = -position.y;\n" +
				"    textureCoordinate2 = inputTextureCoordinate.xy;\n" +
				"}",
                "varying highp vec2 textureCoordinate;\n" +
				"varying highp vec2 textureCoordinate2;\n" +
				" \n" +
				" uniform sampler2D inputImageTexture;\n" +
				" uniform sampler2D input2ImageTexture;\n" +
				" \n" +
				" void main()\n" +
				" {\n" +
				"     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
				"     lowp vec4 texture2Color = texture2D(input2ImageTexture, textureCoordinate2);\n" +
				"     if (texture2Color.a < 1.0){" +
				"           gl_FragColor = textureColor;\n" +
				"      } else {" +
				"            gl_FragColor = texture2Color;\n" +
				"      }\n" +
				" }");
	}
	
	@Override
	public void onInit()
	{
		super.onInit();
		texture2Location = GLES20.glGetUniformLocation(mGLProgId, "input2ImageTexture");
	}
	

	public void setSecondTexture(final int textureId)
	{
		runOnDraw(new Runnable()
		{
			
			@Override
			public void run()
			{
				// The second image uses texture unit 2, and the sampler uniform is set to that
				// same index.
				GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
				GLES20.glUniform1i(texture2Location, 2);
			}
		});
	}
}
