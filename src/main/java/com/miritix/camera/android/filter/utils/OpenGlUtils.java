package com.miritix.camera.android.filter.utils;

import android.opengl.GLES20;

/**
 * GPUImage's texture and program helpers (loadTexture, loadProgram, NO_TEXTURE), plus the
 * framebuffer set-up the multi-pass filters use.
 */
public class OpenGlUtils extends jp.co.cyberagent.android.gpuimage.util.OpenGlUtils {

    /**
     * GL_HALF_FLOAT_OES from the OES_texture_half_float extension.
     */
    private static final int GL_HALF_FLOAT_OES = 0x8D61;

    public static void bindFrameBufferToTexture(int width, int height, int[] frameBuffers,
                                                int[] frameBufferTextures) {
        bindFrameBufferToTexture(width, height, frameBuffers, frameBufferTextures, false);
    }

    /**
     * Makes a framebuffer with a width x height RGBA texture as its colour attachment and writes
     * both names into element 0 of the arrays. Names already there (anything but -1) are deleted
     * first, so the call can repeat on every size change. With useExtension the texture holds
     * half floats, which keeps precision between passes where the context supports it.
     */
    public static void bindFrameBufferToTexture(int width, int height, int[] frameBuffers,
                                                int[] frameBufferTextures, boolean useExtension) {
        if (frameBuffers[0] != NO_TEXTURE) {
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            frameBuffers[0] = NO_TEXTURE;
        }
        if (frameBufferTextures[0] != NO_TEXTURE) {
            GLES20.glDeleteTextures(1, frameBufferTextures, 0);
            frameBufferTextures[0] = NO_TEXTURE;
        }
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        GLES20.glGenTextures(1, frameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, useExtension ? GL_HALF_FLOAT_OES : GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTextures[0], 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Deletes the given framebuffer textures and framebuffers; either array may be null.
     */
    public static void deleteFramebuffers(int[] frameBuffers, int[] frameBufferTextures) {
        if (frameBufferTextures != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
        }
    }
}
