/*
 * Builds an art filter from three offscreen passes and a final copy. The input frame runs through
 * ChainedLayerFilter into fbo1 and through a texture overlay into fbo2. A two-texture mix combines
 * them into fbo3, and a pass-through filter copies fbo3's texture into the framebuffer set by
 * setLastOutputFramebufferId, or into the default one. The overlay is also registered with
 * setAdjustableFilter with its starting progress values, and every child and framebuffer pair
 * follows this filter's init, resize and destroy calls.
 */
package com.miritix.camera.android.artfilter.layered2;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.effect.mix.TwoTextureMixFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class WatercolorArtFilter extends ArtFilter {

    private final ChainedLayerFilter chainFilter;
    private final TextureOverlayFilter overlayFilter;
    private final TwoTextureMixFilter blendFilter;
    /**
     * One-element GL name arrays, -1 until onOutputSizeChanged allocates them. fbo1 is also handed
     * to the chained filter as its output target.
     */
    private int[] fbo1 = {-1};
    private int[] tex1 = {-1};
    private int[] fbo2 = {-1};
    private int[] tex2 = {-1};
    private int[] fbo3 = {-1};
    private int[] tex3 = {-1};
    /**
     * A plain GPUImageFilter, used only in the last step to copy tex3 into the final target.
     */
    private GPUImageFilter passthroughFilter;

    @Override
    public boolean hasProgress() {
        return true;
    }

    public WatercolorArtFilter(Context context) {

        chainFilter = new ChainedLayerFilter(context);

        overlayFilter = new TextureOverlayFilter(context, R.drawable.p5);
        // The same overlay instance is the adjustable filter and also draws the second pass of
        // onDraw. Progress starts at 62 and secondary progress at 49.
        setAdjustableFilter(overlayFilter);
        setProgress(62);
        setSecondaryProgress(49);

//        两张图混合
        blendFilter = new TwoTextureMixFilter(context);

        passthroughFilter = new GPUImageFilter();
    }

    @Override
    public void onInit() {
        super.onInit();
        chainFilter.onInit();
        overlayFilter.onInit();
        blendFilter.onInit();
        passthroughFilter.onInit();
    }


    @Override
    public void onInitialized() {
        super.onInitialized();
        chainFilter.onInitialized();
        overlayFilter.onInitialized();
        blendFilter.onInitialized();
        passthroughFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        chainFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        passthroughFilter.onOutputSizeChanged(width, height);

        // The three offscreen targets are sized to the output. onDraw reads them, so a size change
        // must come before the first draw.
        OpenGlUtils.bindFrameBufferToTexture(width, height, fbo1, tex1);
        OpenGlUtils.bindFrameBufferToTexture(width, height, fbo2, tex2);
        OpenGlUtils.bindFrameBufferToTexture(width, height, fbo3, tex3);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        if (fbo1 == null || fbo2 == null || fbo3 == null) {
            return;
        }

        // Pass 1: the chained layer filter into fbo1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo1[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Keeps the chained filter's last pass aimed at fbo1, matching the binding above, so tex1
        // ends up holding the chain's result.
        chainFilter.setOutputFramebuffer(fbo1);
        chainFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2: the texture overlay into fbo2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo2[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Draws from the original textureId, so the overlay branch does not see the chain's
        // output.
        overlayFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 3: tex1 and tex2 mixed into fbo3
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo3[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // tex2 goes in as the second texture, with this filter's rotation and flip flags, and tex1
        // as the main input of the mix.
        blendFilter.setTexture2(tex2[0], mRotation, mFlipHorizontal, mFlipVertical);
        blendFilter.onDraw(tex1[0], cubeBuffer, textureBuffer);
        // -1 means no target was set, so the copy goes to the default framebuffer 0; after
        // setLastOutputFramebufferId(5), for example, it goes to framebuffer 5.
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Last pass: tex3 copied into the output
        passthroughFilter.onDraw(tex3[0], cubeBuffer, textureBuffer);
    }

    //    onDraw 最后一步绘制到这个fbo中
    @Override
    public void setLastOutputFramebufferId(int lastOutputFramebufferId) {
        this.mLastOutputFramebufferId = lastOutputFramebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chainFilter != null) {
            chainFilter.onDestroy();
        }
        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }
        if (blendFilter != null) {
            blendFilter.onDestroy();
        }

        if (passthroughFilter != null) {
            passthroughFilter.onDestroy();
        }

        // Deletes only the names still allocated and resets each to -1, so a second destroy frees
        // no GL objects.
        if (fbo1[0] != -1) {
            GLES20.glDeleteFramebuffers(fbo1.length, fbo1, 0);
            fbo1[0] = -1;
        }
        if (fbo2[0] != -1) {
            GLES20.glDeleteFramebuffers(fbo2.length, fbo2, 0);
            fbo2[0] = -1;
        }

        if (fbo3[0] != -1) {
            GLES20.glDeleteFramebuffers(fbo3.length, fbo3, 0);
            fbo3[0] = -1;
        }

        if (tex1[0] != -1) {
            GLES20.glDeleteTextures(tex1.length, tex1, 0);
            tex1[0] = -1;
        }
        if (tex2[0] != -1) {
            GLES20.glDeleteTextures(tex2.length, tex2, 0);
            tex2[0] = -1;
        }
        if (tex3[0] != -1) {
            GLES20.glDeleteTextures(tex3.length, tex3, 0);
            tex3[0] = -1;
        }
    }

    @Override
    public boolean hasSecondaryProgress() {
        return true;
    }
}
