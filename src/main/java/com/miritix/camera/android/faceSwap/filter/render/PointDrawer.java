/*
 * Renders the face mesh textured with a face image, once for each face in a flat array of landmark
 * coordinates. Each face contributes 81 (x, y) pixel points. drawPoints normalises them by the
 * frame size, packs them into an interleaved position/texture-coordinate vertex buffer, uploads it
 * and draws triangles indexed by FaceMeshData's mesh. The program and GL buffers are created once
 * in the constructor, which throws if the shader program cannot be built.
 */
package com.miritix.camera.android.faceSwap.filter.render;

import android.opengl.GLES20;

import com.miritix.camera.android.faceSwap.data.FaceMeshData;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class PointDrawer {
	private int programId;
	private int positionHandle;
	private int texCoordHandle;
	private int textureHandle;
	private int indexBufferId;
	private int vertexBufferId;
	/**
	 * Staging area for one face's 81 x/y pairs (162 floats), which are copied into pointData
	 * before the vertices are built.
	 */
	private final FloatBuffer inputBuffer =FloatBuffer.allocate(81*2);
	private ShortBuffer indexBuffer = FaceMeshData.meshIndexBuffer();
    private float[]  pointData = new float[81*2];
    private final FloatBuffer vertexBuffer;
  	private final int pointCount = 81;
	public PointDrawer() {
		// 5 floats per point: x, y, z position followed by u, v texture coordinates.
		ByteBuffer buffer = ByteBuffer.allocateDirect(pointCount*5 * Float.SIZE / 8);
		buffer.order(ByteOrder.nativeOrder());
		vertexBuffer = buffer.asFloatBuffer();
		initProgram();
	}

	private void initProgram() {
		String vertexShaderCode =  "attribute highp vec4 position;\n" +
       		"attribute highp vec2 textureCoord;\n" +
		    "varying highp vec2 textureCoordinate;\n" +
			"void main() {\n" +
			"    gl_Position = position;\n" +
			"    textureCoordinate = textureCoord;\n" +
			"}";
		   String fragmentShaderCode = "varying highp vec2 textureCoordinate;\n" +
				   	"uniform sampler2D inputImageTexture;\n" +
		            "void main() {\n" +
		            "    gl_FragColor =  texture2D(inputImageTexture, textureCoordinate);\n" +
		            "}";
	    programId = OpenGlUtils.loadProgram(vertexShaderCode, fragmentShaderCode);
		positionHandle = GLES20.glGetAttribLocation(programId, "position");
		texCoordHandle = GLES20.glGetAttribLocation(programId, "textureCoord");
	    textureHandle = GLES20.glGetUniformLocation(programId, "inputImageTexture");
	    // A program id of 0 or less means loading failed. Buffers are generated only for a valid
	    // program; otherwise construction ends with the exception below.
	    if(programId > 0){
		  GLES20.glUseProgram(programId);
       	  int buffers[] = new int[1];
		  GLES20.glGenBuffers(1, buffers, 0);
		  vertexBufferId = buffers[0];
		  int buffers2[] = new int[1];
		  GLES20.glGenBuffers(1, buffers2, 0);
		  indexBufferId = buffers2[0];
		  GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		  GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 5 * Float.SIZE / 8,0);
		  GLES20.glEnableVertexAttribArray(positionHandle);
		  GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 5 * Float.SIZE / 8,(3) * (Float.SIZE / 8));
		  GLES20.glEnableVertexAttribArray(texCoordHandle);
		  GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER,indexBufferId);
		  GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		  GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		  GLES20.glLineWidth(3.0f);
		}else{
		  throw new  RuntimeException("Error creating point drawing program");
		}
	}
	public void drawPoints(final float[] points, int width, int height, int faceTex){
		   if(points==null) return;
	       GLES20.glEnable(GLES20.GL_BLEND);
		   // GL_ONE with GL_ONE_MINUS_SRC_ALPHA adds the source colour unscaled and keeps the
		   // destination in proportion to the missing source alpha, the usual blend for
		   // premultiplied-alpha textures.
		   GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		   GLES20.glUseProgram(programId);
		   GLES20.glEnableVertexAttribArray(positionHandle);
		   GLES20.glEnableVertexAttribArray(texCoordHandle);
		   // Integer division drops any partial face: 324 floats give 2 faces, and 200 floats give
		   // 1 face and leave 38 floats unused.
		   int facesCount = points.length / (2*pointCount);
		   for (int i = 0; i < facesCount; i++) {
			 inputBuffer.position(0);
			 inputBuffer.put(points, i * pointCount * 2, pointCount * 2);
             System.arraycopy(inputBuffer.array(), 0, pointData, 0, pointCount*2);
             vertexBuffer.clear();
			  for (int j = 0; j < pointCount; j++) {
			    // Pixel coordinates become 0..1 texture coordinates and then -1..1 clip
			    // coordinates; with width 1080, x = 540 gives u = 0.5 and clip x = 0. Both come
			    // from one normalisation, so the face texture is sampled at the same
			    // frame-relative spot where the vertex lands.
			    final float x = pointData[j * 2] / width;
				final float y = pointData[j * 2 + 1] / height;
				vertexBuffer.put((2f * x - 1f));
			    vertexBuffer.put((2f * y - 1f));
				vertexBuffer.put(1f);
				vertexBuffer.put(x);
				vertexBuffer.put(y);
			 }
		   vertexBuffer.position(0);
		   indexBuffer.position(0);
           GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
		   GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, faceTex);
		   GLES20.glUniform1i(textureHandle, 4);
		   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
           // The vertex data changes for every face, hence GL_STREAM_DRAW. 4 * capacity uploads
           // all 405 floats, which is 1620 bytes.
           GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 4 * vertexBuffer.capacity(), vertexBuffer, GLES20.GL_STREAM_DRAW);
           GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
           GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 2 * indexBuffer.capacity(),indexBuffer, GLES20.GL_STATIC_DRAW);
		   GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT,false, 5 * 4, 0);
		   GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT,false, 5 * 4, 3 * 4);
		   // length / 3 * 3 rounds the index count down to whole triangles, so 100 indices draw
		   // 99.
		   GLES20.glDrawElements(GLES20.GL_TRIANGLES, FaceMeshData.meshIndices.length/3*3,GLES20.GL_UNSIGNED_SHORT, 0);
		   GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		   GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
           GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		  }
		 // These are disabled once, after all faces have been drawn.
		 GLES20.glDisableVertexAttribArray(positionHandle);
		 GLES20.glDisableVertexAttribArray(texCoordHandle);
		 GLES20.glUseProgram(0);
		 GLES20.glDisable(GLES20.GL_BLEND);
     }

}
