package com.miritix.camera.android.filter.shader;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

/**
 * An off-screen target with an RGBA texture. bind draws into it, unbind returns to the target
 * bound before.
 */
public class FrameBuffer {

    private static final FrameBuffer FACTORY = new FrameBuffer(0, 0);

    private final int[] frameBuffer = {-1};
    private final int[] texture = {-1};
    private final int[] previous = new int[1];
    private final int[] previousViewport = new int[4];
    private final int width, height;

    private FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static FrameBuffer getInstance() {
        return FACTORY;
    }

    /**
     * A new frame buffer of the size; needs the GL thread.
     */
    public FrameBuffer create(int width, int height) {
        FrameBuffer buffer = new FrameBuffer(width, height);
        OpenGlUtils.bindFrameBufferToTexture(width, height, buffer.frameBuffer, buffer.texture);
        return buffer;
    }

    public void bind() {
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3]);
    }

    public int getTextureId() {
        return texture[0];
    }

    public void release() {
        OpenGlUtils.deleteFramebuffers(frameBuffer, texture);
    }
}
