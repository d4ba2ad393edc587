/*
 * Draws a textured triangle mesh from caller-supplied buffers: the list holds interleaved vertex
 * floats at index 0 and 16-bit triangle indices at index 1. The constructor compiles a
 * pass-through program and creates two GL buffer objects. Each drawWithTexture call re-uploads
 * both client buffers in full, re-points the attributes and draws. updateBuffers swaps in new
 * client buffers for the next draw.
 */
package com.miritix.camera.android.faceSwap.filter.render;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class MeshDrawer {
	/**
	 * Multiplier for the vertex stride: 1 * 5 floats * 4 bytes = 20 bytes per vertex, with 3
	 * position floats followed by 2 texture floats at byte offset 12.
	 */
	private final int sizeUnit  = 1;
	private int vertexBufferId;
	private int indexBufferId;
	protected int  positionLocation;
	private int  texCoordLocation;
	private int  textureUniformLocation;
	private ShortBuffer indexData;
	private FloatBuffer vertexData;
	private final int programId;

	public MeshDrawer(ArrayList<Buffer> buffers) {
		String vertexShaderText = "attribute vec4 position;\n" +
				"attribute vec2 inputTextureCoordinate;\n" +
				"varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    gl_Position.y = -position.y;\n" +
                "   textureCoordinate=inputTextureCoordinate;\n " +
				"}";
		String fragmentShaderText =  "varying highp vec2 textureCoordinate;\n" +
				"\n" +
				" uniform sampler2D inputImageTexture;\n" +
				" \n" +
                " void main()\n" +
                " {\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                " }";

		programId = OpenGlUtils.loadProgram(vertexShaderText, fragmentShaderText);
		indexData = (ShortBuffer) buffers.get(1);
		vertexData = (FloatBuffer) buffers.get(0);
		initBuffers();
	}
	/**
	 * Replaces a client buffer only when one is already held, using the same index layout as the
	 * constructor. clear() resets the old buffer's position and limit, not its contents, and
	 * nothing is uploaded here.
	 */
	public void updateBuffers(ArrayList<Buffer> buffers){
		if(vertexData != null){
			vertexData.clear();
			vertexData = (FloatBuffer) buffers.get(0);
		}

		if(indexData != null){
			indexData.clear();
			indexData = (ShortBuffer) buffers.get(1);
		}
	}

	/**
	 * Looks up the attribute and uniform locations and generates the vertex and index buffer
	 * names. drawWithTexture rebinds both buffers and re-issues the attribute pointers on every
	 * call.
	 */
	public void initBuffers() {
		positionLocation = GLES20.glGetAttribLocation(programId, "position");
		texCoordLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
		textureUniformLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		int buffers[] = new int[1];
		GLES20.glGenBuffers(1, buffers, 0);
		vertexBufferId = buffers[0];
		int buffers1[] = new int[1];
		GLES20.glGenBuffers(1, buffers1, 0);
		indexBufferId = buffers1[0];

		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, sizeUnit * 5 * 4, 0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, sizeUnit * 5 * 4, 3 * 4);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glLineWidth(3.0f);
	}

	public void drawWithTexture(int textureId) {
		GLES20.glUseProgram(programId);

		// NO_TEXTURE skips binding, so unit 5 keeps whatever texture it already holds.
		if (textureId != OpenGlUtils.NO_TEXTURE) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(textureUniformLocation, 5);
		}
		GLES20.glEnableVertexAttribArray(positionLocation);
		GLES20.glEnableVertexAttribArray(texCoordLocation);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		// The upload size is the capacity in bytes: floats take 4 bytes and shorts 2, so a
		// 500-float vertex buffer uploads 2000 bytes.
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * vertexData.capacity(), vertexData, GLES20.GL_STATIC_DRAW);

		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 2 * indexData.capacity(), indexData, GLES20.GL_STATIC_DRAW);

		GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, sizeUnit * 5 * 4, 0);
		GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, sizeUnit * 5 * 4, 3 * 4);

		// Draws a fixed 2400 indices, which is 800 triangles, whatever the index buffer's
		// capacity.
		GLES20.glDrawElements(GLES20.GL_TRIANGLES, 2400, GLES20.GL_UNSIGNED_SHORT, 0);
		GLES20.glDisableVertexAttribArray(positionLocation);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glDisableVertexAttribArray(texCoordLocation);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

}
