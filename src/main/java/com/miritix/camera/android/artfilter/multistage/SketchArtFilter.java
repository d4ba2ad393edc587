/*
 * Renders a sketch-style image in four GL passes per frame, each of the first three into its own
 * offscreen target. The source texture goes through PreprocessFilterGroup into the first
 * framebuffer and, separately, through ToneFilter into the second. OverlayBlendFilter then
 * combines those two textures into the third, and a plain GPUImageFilter copies the third texture
 * into the framebuffer set by setLastOutputFramebufferId, or into the default framebuffer
 * 0. The three framebuffer/texture pairs are allocated in onOutputSizeChanged, so that call must
 * come before onDraw, and onDestroy releases them.
 */
package com.miritix.camera.android.artfilter.multistage;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class SketchArtFilter extends ArtFilter {

    /**
     * Each id array holds one GL name. It is -1 until onOutputSizeChanged allocates it and null
     * after onDestroy. The first pair receives the preprocessing result, the second the tone
     * result and the third the blend.
     */
    private int[] firstFramebufferIds = new int[] {
            -1
    };
    private int[] firstTextureIds = new int[] {
            -1
    };
    private int[] secondFramebufferIds = new int[] {
            -1
    };
    private int[] secondTextureIds = new int[] {
            -1
    };
    private int[] thirdFramebufferIds = new int[] {
            -1
    };
    private int[] thirdTextureIds = new int[] {
            -1
    };
    /**
     * None of these sub-filters is passed to addFilter, so this class forwards every init, resize,
     * draw and destroy call to them itself.
     */
    private PreprocessFilterGroup preprocessChain;
    private ToneFilter toneFilter;
    private OverlayBlendFilter overlayFilter;
    private GPUImageFilter outputFilter;

    public SketchArtFilter(Context context) {
        preprocessChain = new PreprocessFilterGroup(context);
        toneFilter = new ToneFilter(context);
        setAdjustableFilter(toneFilter);
        setProgress(60);
        overlayFilter = new OverlayBlendFilter(context);
        outputFilter = new GPUImageFilter();
    }

    @Override
    public void onInit() {
        super.onInit();
        preprocessChain.onInit();
        toneFilter.onInit();
        overlayFilter.onInit();
        outputFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        preprocessChain.onInitialized();
        toneFilter.onInitialized();
        overlayFilter.onInitialized();
        outputFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        preprocessChain.onOutputSizeChanged(width, height);
        toneFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);
        outputFilter.onOutputSizeChanged(width, height);

        // Allocates a width×height framebuffer with a colour texture for each pair and fills
        // element 0 of each one-element array. onDraw reads those elements, so a resize must
        // precede the first draw.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebufferIds, firstTextureIds);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebufferIds, secondTextureIds);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebufferIds, thirdTextureIds);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // After onDestroy the arrays are null, so any later draw returns here without touching GL.
        if (firstFramebufferIds == null || secondFramebufferIds == null
                || thirdFramebufferIds == null)
            return;

        // Pass 1: preprocessing chain renders into the first framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The array itself is passed, not its id. It travels through PreprocessFilterGroup to
        // LookupBlendFilter, whose final pass binds element 0, so the chain's result lands in the
        // first texture.
        preprocessChain.setOutputFramebuffer(firstFramebufferIds);
        preprocessChain.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2: tone filter on the source texture
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads the same source textureId as pass 1, not the preprocessed result, so the two
        // passes are independent of each other.
        toneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 3: blend both intermediate results
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The blend takes the preprocessed image (first texture) as its main input and the tone
        // image (second texture) as its second input. This filter's rotation and flip settings are
        // applied to the second input.
        overlayFilter.setTexture2(secondTextureIds[0], mRotation, mFlipHorizontal, mFlipVertical);
        overlayFilter.onDraw(firstTextureIds[0], cubeBuffer, textureBuffer);

        // -1 means no target was supplied, so the final copy goes to the default framebuffer 0.
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        outputFilter.onDraw(thirdTextureIds[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        mLastOutputFramebufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (preprocessChain != null) {
            preprocessChain.onDestroy();
        }

        if (toneFilter != null) {
            toneFilter.onDestroy();
        }

        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }

        if (outputFilter != null) {
            outputFilter.onDestroy();
        }

        // Each array is deleted and then nulled, so a second onDestroy skips these steps.
        if (firstTextureIds != null) {
            GLES20.glDeleteTextures(firstTextureIds.length, firstTextureIds, 0);
            firstTextureIds = null;
        }

        if (firstFramebufferIds != null) {
            GLES20.glDeleteFramebuffers(firstFramebufferIds.length, firstFramebufferIds, 0);
            firstFramebufferIds = null;
        }

        if (secondTextureIds != null) {
            GLES20.glDeleteTextures(secondTextureIds.length, secondTextureIds, 0);
            secondTextureIds = null;
        }

        if (secondFramebufferIds != null) {
            GLES20.glDeleteFramebuffers(secondFramebufferIds.length, secondFramebufferIds, 0);
            secondFramebufferIds = null;
        }

        if (thirdTextureIds != null) {
            GLES20.glDeleteTextures(thirdTextureIds.length, thirdTextureIds, 0);
            thirdTextureIds = null;
        }

        if (thirdFramebufferIds != null) {
            GLES20.glDeleteFramebuffers(thirdFramebufferIds.length, thirdFramebufferIds, 0);
            thirdFramebufferIds = null;
        }
    }

    /**
     * Returns fixed flags: a primary progress but no secondary one. Paint2ArtFilter returns true
     * for both.
     */
    @Override
    public boolean hasProgress() {
        return true;
    }

    @Override
    public boolean hasSecondaryProgress() {
        return false;
    }
}
