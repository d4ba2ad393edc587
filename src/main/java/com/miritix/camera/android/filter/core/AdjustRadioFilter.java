/*
 * Crops the full-frame texture coordinates so the camera image fills the output without
 * stretching, then draws with those coordinates instead of the ones passed in. Whenever the camera
 * size changes, resetSqureBuffer compares the camera and output aspect ratios, rewrites four
 * entries of the static TEXTURE_SQUARE array and copies the whole array into the direct buffer
 * that onDraw uses.
 */
package com.miritix.camera.android.filter.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class AdjustRadioFilter extends GPUImageFilter {
    /**
     * Static and mutable, because resetSqureBuffer edits it in place. Every instance therefore
     * shares the last crop written.
     */
    public static final float TEXTURE_SQUARE[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Direct, native-order buffer holding the cropped coordinates that onDraw passes on.
     * changeSize refills it from TEXTURE_SQUARE.
     */
    private FloatBuffer mSqureGLTextureBuffer;
    private final FloatBuffer mOldSqureGLTextureBuffer;

    private void changeSize() {
        mSqureGLTextureBuffer.clear();
        mSqureGLTextureBuffer.put(TEXTURE_SQUARE).position(0);
    }

    public AdjustRadioFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        mSqureGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_SQUARE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mSqureGLTextureBuffer.put(TEXTURE_SQUARE).position(0);
        changeSize();

        mOldSqureGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_SQUARE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mOldSqureGLTextureBuffer.put(TEXTURE_SQUARE).position(0);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
    }

    @Override
    public void onCameraSizeChanged(int width, int height) {
        super.onCameraSizeChanged(width, height);
        resetSqureBuffer(getOutputWidth(), getOutputHeight());
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer,
                          FloatBuffer textureBuffer) {
        // 使用裁剪后的纹理坐标绘制
        super.onDraw(textureId, cubeBuffer, mSqureGLTextureBuffer);
    }

    public void resetSqureBuffer(int width, int height) {
        // 保存当前值
        mOldSqureGLTextureBuffer.put(mSqureGLTextureBuffer).position(0);

        // 重绘，每次size发生变化
        float screenPreviewRadio = mCameraHeight * 1.0f / mCameraWidth;
        float screenRadio = width * 1.0f / height;
        // Example with a 1280x720 camera, ratio 0.5625. A 1080x2400 output (0.45) takes this
        // branch: previewOutHeight is 1350, so the right-hand vertices get x = 1 - 270/1350 = 0.8.
        if (screenPreviewRadio > screenRadio) {
            float previewOutHeight = (float) height * mCameraHeight / mCameraWidth;
            TEXTURE_SQUARE[1] = 0.0f;
            TEXTURE_SQUARE[3] = 0.0f;
            TEXTURE_SQUARE[2] = 1.0f - ((previewOutHeight - width) * 1.0f
                    / previewOutHeight);
            TEXTURE_SQUARE[6] = TEXTURE_SQUARE[2];
        } else if (screenPreviewRadio < screenRadio) {
            // On a 1080x1080 output (ratio 1), previewWidth is 1920. The first two vertices then
            // get y = 840/1920 = 0.4375.
            float previewWidth = (float) width * mCameraWidth / mCameraHeight;
            TEXTURE_SQUARE[1] = TEXTURE_SQUARE[3] = ((previewWidth - height) * 1.0f)
                    / previewWidth;
            TEXTURE_SQUARE[2] = 1.0f;
            TEXTURE_SQUARE[6] = 1.0f;
        } else {
            TEXTURE_SQUARE[1] = 0.0f;
            TEXTURE_SQUARE[3] = 0.0f;
            TEXTURE_SQUARE[2] = 1.0f;
            TEXTURE_SQUARE[6] = 1.0f;
        }
        changeSize();
    }
}
