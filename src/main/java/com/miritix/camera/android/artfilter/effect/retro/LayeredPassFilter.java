/*
 * Renders in two steps. First, the grouped filter draws the input through its passes and ends in
 * this class's own offscreen framebuffer. Then the blend filter combines that offscreen texture
 * with the original input and draws into the output framebuffer. The offscreen pair is created in
 * onOutputSizeChanged and shared with the group at that point, so a size must be set before
 * onDraw.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class LayeredPassFilter extends FramebufferArtFilter {
    /**
     * One-element GL name arrays, -1 until allocated. The framebuffer array itself is handed to
     * the group, so both sides read the same slot.
     */
    private int[] firstFramebuffer = {-1};
    private int[] firstTexture = {-1};
    private GroupedArtFilter groupFilter;
    private RetroBlendFilter blendFilter;

    public LayeredPassFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        // Both children are plain fields, so every lifecycle call below is forwarded to them by
        // hand.
        groupFilter = new GroupedArtFilter(context);
        blendFilter = new RetroBlendFilter(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        groupFilter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        groupFilter.onInitialized();
        blendFilter.onInitialized();
    }


    @Override
    public void onOutputSizeChanged(final int outputWidth, final int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        groupFilter.onOutputSizeChanged(outputWidth, outputHeight);
        blendFilter.onOutputSizeChanged(outputWidth, outputHeight);
        // Passing the array rather than its value means the group's last pass reads
        // firstFramebuffer[0] at draw time, so it follows any reallocation made here on a later
        // resize.
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, firstFramebuffer, firstTexture);
        if (groupFilter != null) {
            // the group renders its last pass into this framebuffer
            groupFilter.setOutputFramebuffer(firstFramebuffer);
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // The group ends by writing into firstFramebuffer, so firstTexture holds its result once
        // this returns.
        groupFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // The original input becomes the blend's second texture, with this filter's rotation and
        // flips.
        blendFilter.setTexture2(textureId, mRotation, mFlipHorizontal, mFlipVertical);
        // A value of -1 means no output framebuffer was supplied, so the blend draws to the
        // default framebuffer 0.
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        blendFilter.onDraw(firstTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        // Only stored here; onDraw binds it before the blend draw.
        mLastOutputFramebufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        // Children are released first, then the offscreen pair; resetting the slots to -1 lets a
        // repeated call skip the deletes.
        super.onDestroy();
        if (groupFilter != null) {
            groupFilter.onDestroy();
        }
        if (blendFilter != null) {
            blendFilter.onDestroy();
        }
        if (firstFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffer.length, firstFramebuffer, 0);
            firstFramebuffer[0] = -1;
        }
        if (firstTexture[0] != -1) {
            GLES20.glDeleteTextures(firstTexture.length,firstTexture, 0);
            firstTexture[0] = -1;
        }
    }
}
