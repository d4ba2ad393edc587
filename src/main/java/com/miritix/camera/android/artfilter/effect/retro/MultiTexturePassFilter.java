/*
 * Renders one image through five child filters, using four offscreen framebuffer/texture pairs
 * plus a fifth framebuffer owned by the caller. The mask pass and the contrast pass each read the
 * input texture into their own targets. The soft-light pass combines those two results, and the
 * vignette pass reads that combined result. The overlay pass then writes the final image into the
 * framebuffer array given to setOutputFramebuffer. The offscreen pairs are created in
 * onOutputSizeChanged, and onDraw reads outputFramebuffer[0] directly, so both setup steps must
 * happen before the first draw.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class MultiTexturePassFilter extends GPUImageFilter {

    private FilterGroup maskFilter;
    private GradientFilter contrastFilter;
    private TwoInputGaussianFilter softLightFilter;
    private RetroVignetteFilter vignetteFilter;
    private BitmapOverlayFilter overlayFilter;

    /**
     * GL names held in one-element arrays, with -1 meaning not allocated. Pass N writes
     * framebufferN, and later passes read textureN.
     */
    private int[] framebuffer1 = {-1};
    private int[] texture1 = {-1};
    private int[] framebuffer2 = {-1};
    private int[] texture2 = {-1};
    private int[] framebuffer3 = {-1};
    private int[] texture3 = {-1};
    private int[] framebuffer4 = {-1};
    private int[] texture4 = {-1};
    public MultiTexturePassFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);

        maskFilter = SupportAwareFilterFactory.createFilter(context, 2.0f);
        contrastFilter = new GradientFilter(context,-4.0f,1.0f);
        softLightFilter = new TwoInputGaussianFilter(context);

        vignetteFilter = new RetroVignetteFilter(context);

        overlayFilter = new BitmapOverlayFilter(context);
    }

    // framebuffer that receives the final pass
    private int[] outputFramebuffer;
    /**
     * Stores the caller's array itself, not its first element, so onDraw sees whatever id the
     * owner has most recently placed in framebuffers[0].
     */
    public void setOutputFramebuffer(int[] framebuffers) {
        outputFramebuffer = framebuffers;
    }

    @Override
    public void onInit() {
        // The children are plain fields rather than added filters, so each lifecycle call is
        // forwarded to all five by hand, in draw order.
        super.onInit();
        maskFilter.onInit();
        contrastFilter.onInit();
        softLightFilter.onInit();
        vignetteFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        maskFilter.onInitialized();
        contrastFilter.onInitialized();
        softLightFilter.onInitialized();
        vignetteFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int outputWidth, final int outputHeight) {
        // All passes render at output size, so every child and every offscreen target gets the
        // same dimensions; only framebuffer1 is created with the isSupportGLExtensions flag.
        super.onOutputSizeChanged(outputWidth, outputHeight);
        maskFilter.onOutputSizeChanged(outputWidth, outputHeight);
        contrastFilter.onOutputSizeChanged(outputWidth, outputHeight);
        softLightFilter.onOutputSizeChanged(outputWidth, outputHeight);
        vignetteFilter.onOutputSizeChanged(outputWidth, outputHeight);
        overlayFilter.onOutputSizeChanged(outputWidth, outputHeight);

        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, framebuffer1, texture1, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, framebuffer2, texture2);
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, framebuffer3, texture3);
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, framebuffer4, texture4);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // first pass: input into framebuffer1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer1[0]);
        // Each pass clears its target to transparent black so that nothing from the previous frame
        // survives.
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The mask filter is a FilterGroup and is given its target id explicitly; the single-pass
        // children just draw into the currently bound framebuffer.
        maskFilter.setLastOutputFramebufferId(framebuffer1[0]);
        maskFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // Unbinding between passes leaves framebuffer 0 bound whenever no pass is active.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // second pass: input into framebuffer2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer2[0]);
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Like the first pass, this reads the original input, so passes one and two do not depend
        // on each other.
        contrastFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // third pass: combine both results into framebuffer3
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer3[0]);
        // No viewport call here: the full-size viewport set for pass two is still in effect.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // texture1, the mask result, is the second input, with the current rotation and flips;
        // texture2, the contrast result, is the primary input.
        softLightFilter.setTexture2(texture1[0], mRotation, mFlipHorizontal, mFlipVertical);
        softLightFilter.onDraw(texture2[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // fourth pass: into framebuffer4
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer4[0]);
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // The vignette reads the soft-light result from texture3 and writes into framebuffer4.
        vignetteFilter.onDraw(texture3[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // last pass: into the framebuffer set from outside
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        // outputFramebuffer[0] is read at draw time, so the owner's latest id is used; the overlay
        // then writes the final pixels from texture4.
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        overlayFilter.onDraw(texture4[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        // Children are released first, then the four offscreen pairs, each slot reset to -1 so a
        // repeated call skips the deletes. The output framebuffer belongs to the caller and is
        // left alone.
        super.onDestroy();
        if(maskFilter != null){
            maskFilter.onDestroy();
        }
        if (contrastFilter!= null) {
            contrastFilter.onDestroy();
        }
        if(softLightFilter != null){
            softLightFilter.onDestroy();
        }
        if(vignetteFilter != null){
            vignetteFilter.onDestroy();
        }
        if(overlayFilter != null){
            overlayFilter.onDestroy();
        }

        if(framebuffer1[0] != -1){
            GLES20.glDeleteFramebuffers(framebuffer1.length, framebuffer1, 0);
            framebuffer1[0] = -1;
        }
        if(framebuffer2[0] != -1){
            GLES20.glDeleteFramebuffers(framebuffer2.length, framebuffer2, 0);
            framebuffer2[0] = -1;
        }
        if(framebuffer3[0] != -1){
            GLES20.glDeleteFramebuffers(framebuffer3.length, framebuffer3, 0);
            framebuffer3[0] = -1;
        }
        if(framebuffer4[0] != -1){
            GLES20.glDeleteFramebuffers(framebuffer4.length, framebuffer4, 0);
            framebuffer4[0] = -1;
        }

        if(texture1[0] != -1){
            GLES20.glDeleteTextures(texture1.length,texture1, 0);
            texture1[0] = -1;
        }
        if(texture2[0] != -1){
            GLES20.glDeleteTextures(texture2.length,texture2, 0);
            texture2[0] = -1;
        }
        if(texture3[0] != -1){
            GLES20.glDeleteTextures(texture3.length,texture3, 0);
            texture3[0] = -1;
        }
        if(texture4[0] != -1){
            GLES20.glDeleteTextures(texture4.length,texture4, 0);
            texture4[0] = -1;
        }
    }
}
