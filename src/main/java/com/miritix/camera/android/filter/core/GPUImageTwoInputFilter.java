package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * A filter with a second input texture, sampled as inputImageTexture2 on texture unit 3. The
 * second texture belongs to the caller (usually a framebuffer texture of an earlier pass) and is
 * never deleted here. Its coordinates, attribute inputTextureCoordinate2, follow the rotation and
 * flips given with it.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    private int mFilterSecondTextureCoordinateAttribute = -1;
    protected int mFilterInputTextureUniform2;
    protected int mFilterSourceTexture2 = OpenGlUtils.NO_TEXTURE;

    private final FloatBuffer mTexture2CoordinatesBuffer;
    private Rotation mTexture2Rotation = Rotation.NORMAL;
    private boolean mTexture2FlipHorizontal;
    private boolean mTexture2FlipVertical;

    public GPUImageTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        mTexture2CoordinatesBuffer = createBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
    }

    @Override
    public void onInit() {
        super.onInit();
        mFilterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        updateTextureCoord();
    }

    /**
     * Sets the second input for the next draws. Called on the GL thread, usually right before
     * onDraw.
     */
    public void setTexture2(int textureId, Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mFilterSourceTexture2 = textureId;
        if (rotation != mTexture2Rotation || flipHorizontal != mTexture2FlipHorizontal
                || flipVertical != mTexture2FlipVertical) {
            mTexture2Rotation = rotation;
            mTexture2FlipHorizontal = flipHorizontal;
            mTexture2FlipVertical = flipVertical;
            updateTextureCoord();
        }
    }

    /**
     * Refills the second texture's coordinates from its rotation and flips.
     */
    public void updateTextureCoord() {
        float[] coords = TextureRotationUtil.getRotation(mTexture2Rotation, mTexture2FlipHorizontal,
                mTexture2FlipVertical);
        mTexture2CoordinatesBuffer.clear();
        mTexture2CoordinatesBuffer.put(coords).position(0);
    }

    @Override
    protected void onDrawArraysPre() {
        if (mFilterSecondTextureCoordinateAttribute >= 0) {
            mTexture2CoordinatesBuffer.position(0);
            GLES20.glVertexAttribPointer(mFilterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0,
                    mTexture2CoordinatesBuffer);
            GLES20.glEnableVertexAttribArray(mFilterSecondTextureCoordinateAttribute);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);
        GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
    }
}
