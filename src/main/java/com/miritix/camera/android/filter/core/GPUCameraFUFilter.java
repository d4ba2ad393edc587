/*
 * Runs each camera frame through three GPU passes, with FUManager processing the frame in between.
 * Pass one rotates and flips the camera texture into an offscreen texture with width and height
 * swapped. FUManager.onDrawFrame takes that texture plus the frame's NV21 bytes and returns a
 * processed texture, which pass two re-rotates into a second offscreen texture. Pass three draws
 * that texture into the base framebuffer with crop coordinates. onCameraViewSizeChanged must run
 * before drawing, since it sets the camera size, expected frame length, crop and rotations;
 * setCameraData supplies each frame's bytes.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.beauty.listener.BeautyLevelListener;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Utils;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.faceunity.FUManager;
import com.miritix.camera.faceunity.FURenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GPUCameraFUFilter extends GPUImageFilter implements FURenderer.TrackingStatusListener {

    /**
     * Each id array holds one GL name, which is -1 until onOutputSizeChanged creates it and again
     * after destroyFramebuffers. Pair 1 takes pass one's output and pair 2 takes pass two's.
     */
    private int[] frameBufferId1 = new int[]{-1};
    private int[] textureId1 = new int[]{-1};

    private int[] frameBufferId2 = new int[]{-1};
    private int[] textureId2 = new int[]{-1};

    private int[] frameBufferId3 = new int[]{-1};
    private int[] textureId3 = new int[]{-1};
    /**
     * Scratch array for the incoming eight texture coordinates before they are rotated and flipped
     * for a pass.
     */
    private float[] cacheBuffer = new float[8];
    protected FloatBuffer mRotationGLTextureBuffer;
    protected FloatBuffer mSqureGLTextureBuffer;
    protected FloatBuffer mOldSqureGLTextureBuffer;

    /**
     * These are defaults for passes one and two; onCameraViewSizeChanged overwrites every rotation
     * and flip field.
     */
    private int rotation1 = 90;
    private int rotation2 = 270;
    boolean flipH2 = false;
    boolean flipV2 = false;
    private boolean flipH = false;
    boolean flipV = false;
    private BeautyLevelListener mFaceCheckStateListener;

    private int mCameraWidth, mCameraHeight;
    private int mRecordWidth, mRecordHeight;
    /**
     * Expected NV21 frame length in bytes; onDraw skips frames of any other length.
     */
    private int mPreviewFormatSize;

    /**
     * Static and edited in place by resetSqureBuffer. All instances share the latest crop, and a
     * new instance's buffer starts from it.
     */
    public static final float TEXTURE_SQUARE[] = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private void changeSize() {
        mSqureGLTextureBuffer.clear();
        mSqureGLTextureBuffer.put(TEXTURE_SQUARE).position(0);
    }

    public FUManager mFUManager;

    public GPUCameraFUFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);

        FURenderer.Builder builder = new FURenderer.Builder(CameraApp.getApplication())
                .setMaxFaces(4)
                .setInputTextureType(0)
                .setCreateEglContext(false)
                .setNeedReadBackImage(false)
                .setOnTrackingStatusChangedListener(this)
                .setCallback(null);

        // Created from this object's hashCode and the builder, then enabled immediately.
        mFUManager = FUManager.create(hashCode(), builder);
        mFUManager.setEnabled(true);

        mRotationGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_SQUARE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mSqureGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_SQUARE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Fills the crop buffer from the static array, which may already hold a crop left by
        // another instance.
        changeSize();

        mOldSqureGLTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_SQUARE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        mOldSqureGLTextureBuffer.put(TEXTURE_SQUARE).position(0);
    }

    public byte[] mCameraNV21Byte;
    public void setCameraData(byte[] data) {
        mCameraNV21Byte = data;
    }

    public com.miritix.camera.faceunity.FURenderer getFURenderer() {
        return mFUManager.getRenderer();
    }

    public FUManager getFUManager() {
        return mFUManager;
    }

    public void switchCamera(int cameraFacing, int cameraOrientation) {
        mFUManager.switchCamera(cameraFacing, cameraOrientation);
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    public void onCameraViewSizeChanged(int width, int height,
                                        int outputWidth, int outputHeight,
                                        int degree, int pixelSize) {
        this.mCameraWidth = width;
        this.mCameraHeight = height;
        // Bytes per frame from bits per pixel: a 1280x720 preview at 12 bits gives 1280*720*12/8 =
        // 1382400.
        this.mPreviewFormatSize = Math.round(mCameraWidth * mCameraHeight * pixelSize / 8.0f);

        // Must run after the camera size fields are set, since the crop is computed from them.
        resetSqureBuffer(outputWidth, outputHeight);

        // 根据角度设置纹理旋转与翻转
        if (degree == 0) {
            // Degree 0 rotates both passes by 270 with a vertical flip. Any other value falls to
            // the else branch.
            rotation1 = 270;
            rotation2 = 270;
            flipV = true;
            flipH = false;
            flipV2 = true;
            flipH2 = false;
        } else {
            rotation1 = 90;
            rotation2 = 270;
            flipH2 = false;
            flipV2 = false;
            flipH = false;
            flipV = false;
        }
    }

    public void resetSqureBuffer(int width, int height) {
        // 保存当前值
        mOldSqureGLTextureBuffer.put(mSqureGLTextureBuffer).position(0);

        // 重绘，每次size发生变化横竖屏的问题
        float screenPreviewRadio = mCameraHeight * 1.0f / mCameraWidth;
        float screenRadio = width * 1.0f / height;

        // With a 1280x720 camera (0.5625) and a 1080x2160 output (0.5), this branch applies.
        // previewWidth is 1215, so the right-hand vertices get x = 1 - 135/1215, about 0.889.
        if (screenPreviewRadio > screenRadio) {
            float previewWidth = (float) height * mCameraHeight / mCameraWidth;
            TEXTURE_SQUARE[1] = 0.0f;
            TEXTURE_SQUARE[3] = 0.0f;
            TEXTURE_SQUARE[2] = 1.0f - (previewWidth - width) * 1.0f / previewWidth;
            TEXTURE_SQUARE[6] = TEXTURE_SQUARE[2];
        } else if (screenPreviewRadio < screenRadio) {
            // On a 1080x1200 output (0.9), previewOutHeight is 1920. The first two vertices then
            // get y = 720/1920 = 0.375.
            float previewOutHeight = (float) width * mCameraWidth / mCameraHeight;
            TEXTURE_SQUARE[1] = TEXTURE_SQUARE[3] = (previewOutHeight - height) * 1.0f / previewOutHeight;
            TEXTURE_SQUARE[2] = 1.0f;
            TEXTURE_SQUARE[6] = 1.0f;
        } else {
            TEXTURE_SQUARE[1] = 0.0f;
            TEXTURE_SQUARE[3] = 0.0f;
            TEXTURE_SQUARE[2] = 1.0f;
            TEXTURE_SQUARE[6] = 1.0f;
        }

        // Recording keeps the camera width as its height and takes the output's aspect ratio. For
        // example, a 1280x720 camera on a 1080x1920 output gives 720x1280.
        mRecordHeight = mCameraWidth;
        mRecordWidth = (int) (mRecordHeight * screenRadio);

        changeSize();
    }

    public int getRecordHeight() {
        return mRecordHeight;
    }

    public int getRecordWidth() {
        return mRecordWidth;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        mFUManager.onSurfaceChanged();
        // Pass one's target gets height and width swapped, matching the swapped viewport that
        // onDraw sets for it.
        OpenGlUtils.bindFrameBufferToTexture(height, width, frameBufferId1, textureId1);

        OpenGlUtils.bindFrameBufferToTexture(width, height, frameBufferId2, textureId2);

        OpenGlUtils.bindFrameBufferToTexture(width, height, frameBufferId3, textureId3);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Nothing is drawn, not even pass three, while no frame is set or its length differs from
        // mPreviewFormatSize.
        if (previewDataIsAvaible(mCameraNV21Byte)) {
            //第1步骤
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId1[0]);
            GLES20.glViewport(0, 0, mOutputHeight, mOutputWidth);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            //处理横竖屏
            textureBuffer.position(0);
            // Reading the caller's coordinates and then resetting position leaves the caller's
            // buffer as it was. The buffer must hold at least eight floats.
            textureBuffer.get(cacheBuffer);
            textureBuffer.position(0);
            Utils.getRotationTextureCoord(cacheBuffer, flipH, flipV, rotation1, Utils.VERTEX_MODE.ABDC);
            mRotationGLTextureBuffer.put(cacheBuffer).position(0);
            //绘制
            super.onDraw(textureId, cubeBuffer, mRotationGLTextureBuffer);
            //美颜处理
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Restored to the output size before FUManager runs. Pass two sets no viewport of its
            // own and draws with this one.
            GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);

            // Takes the NV21 bytes and the pass-one texture, and returns the texture that pass two
            // draws.
            int processTextureId = mFUManager.onDrawFrame(
                    mCameraNV21Byte,
                    textureId1[0],
                    mCameraWidth,
                    mCameraHeight
            );

            //美颜之后第2步骤，不添加滤镜，默认不变
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId2[0]);
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            //处理横竖屏
            textureBuffer.position(0);
            textureBuffer.get(cacheBuffer);
            textureBuffer.position(0);
            Utils.getRotationTextureCoord(cacheBuffer, flipH2, flipV2, rotation2, Utils.VERTEX_MODE.ABDC);
            mRotationGLTextureBuffer.put(cacheBuffer).position(0);
            // Renders the processed texture with rotation2 and the second flip pair into frame
            // buffer 2.
            super.onDraw(processTextureId, cubeBuffer, mRotationGLTextureBuffer);
            // 恢复缓存
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferBaseId);
            // frameBufferBaseId is inherited. This last pass uses the crop coordinates from
            // resetSqureBuffer instead of a per-pass rotation.
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            //绘制经过美颜后的试图
            super.onDraw(textureId2[0], cubeBuffer, mSqureGLTextureBuffer);
        }
    }

    @Override
    public void getDrawBitmap() {
        // Reads the currently bound framebuffer at output size into an ARGB_8888 bitmap. The
        // bitmap is logged, not returned.
        int w = getOutputWidth();
        int h = getOutputHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        IntBuffer pixels = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        bitmap.copyPixelsFromBuffer(pixels);

        LogUtils.debug("TAG", "------------------------getDrawBitmap:" + bitmap);
    }

    private boolean previewDataIsAvaible(byte[] data) {
        if (null == data) {
            return false;
        }
        if (data.length != mPreviewFormatSize) {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFramebuffers();
    }

    private void destroyFramebuffers() {
        // Each name is deleted only if it was created, and is then reset to -1, so a repeated call
        // deletes nothing.
        if (frameBufferId1[0] != -1) {
            GLES20.glDeleteFramebuffers(frameBufferId1.length, frameBufferId1, 0);
            frameBufferId1[0] = -1;
        }

        if (frameBufferId2[0] != -1) {
            GLES20.glDeleteFramebuffers(frameBufferId2.length, frameBufferId2, 0);
            frameBufferId2[0] = -1;
        }
        if (frameBufferId3[0] != -1) {
            GLES20.glDeleteFramebuffers(frameBufferId3.length, frameBufferId3, 0);
            frameBufferId3[0] = -1;
        }
        if (textureId1[0] != -1) {
            GLES20.glDeleteTextures(textureId1.length, textureId1, 0);
            textureId1[0] = -1;
        }
        if (textureId2[0] != -1) {
            GLES20.glDeleteTextures(textureId2.length, textureId2, 0);
            textureId2[0] = -1;
        }
        if (textureId3[0] != -1) {
            GLES20.glDeleteTextures(textureId3.length, textureId3, 0);
            textureId3[0] = -1;
        }
    }

    @Override
    public void onTrackingStatusChanged(int status) {
        if (mFaceCheckStateListener != null) {
            // Any positive tracking status is passed on as true, and zero or less as false. With
            // no listener set, the status is dropped.
            mFaceCheckStateListener.onTrackingStatus(status > 0);
        }
    }

    public void setFaceDetectStateListener(BeautyLevelListener listener) {
        mFaceCheckStateListener = listener;
    }
}
