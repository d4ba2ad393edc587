/*
 * Renders one image through four child filters using three offscreen framebuffer/texture pairs.
 * Stage one and stage two each draw the input texture into their own framebuffer. Stage three
 * reads the second texture, with the first texture as its second input, and writes into the third
 * framebuffer. The overlay filter then draws the third texture into the externally supplied
 * framebuffer, or into the default framebuffer 0 when none was set. The offscreen pairs are
 * created only in onOutputSizeChanged, so onDraw relies on a size having been set first.
 */
package com.miritix.camera.android.artfilter.effect.cartoon;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TextureOverlayFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class MultiPassArtFilter extends FramebufferArtFilter {
    private FilterGroup stageOneFilter;
    private GradientFilter stageTwoFilter;
    private TwoInputGaussianFilter stageThreeFilter;
    private TextureOverlayFilter overlayFilter;

    /**
     * Each one-element array holds a GL name, with -1 marking a slot not yet allocated; onDestroy
     * checks for -1 before deleting and writes -1 back afterwards.
     */
    private int[] firstFramebuffer = {-1};
    private int[] firstTexture = {-1};
    private int[] secondFramebuffer = {-1};
    private int[] secondTexture = {-1};
    private int[] thirdFramebuffer = {-1};
    private int[] thirdTexture = {-1};
    /**
     * onDraw never calls super.onDraw, so every visible pixel comes from the four child filters
     * built below, not from these passthrough shaders.
     */
    public MultiPassArtFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);

        stageOneFilter = SupportAwareFilterFactory.createFilter(context, 1.0f);
        stageTwoFilter = new GradientFilter(context,-4.0f,1.0f);
        stageThreeFilter = new TwoInputGaussianFilter(context);

        overlayFilter = new TextureOverlayFilter(context, R.drawable.o_);
        // The overlay, the last filter drawn in onDraw, is registered as the adjustable filter.
        setAdjustableFilter(overlayFilter);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The children are plain fields rather than added filters, so each lifecycle call is
        // forwarded to them by hand, after the superclass.
        stageOneFilter.onInit();
        stageTwoFilter.onInit();
        stageThreeFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        stageOneFilter.onInitialized();
        stageTwoFilter.onInitialized();
        stageThreeFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int outputWidth, final int outputHeight) {
        super.onOutputSizeChanged(outputWidth, outputHeight);
        // Every pass renders at the full output size, so every child and every offscreen target is
        // given the same width and height.
        stageOneFilter.onOutputSizeChanged(outputWidth, outputHeight);
        stageTwoFilter.onOutputSizeChanged(outputWidth, outputHeight);
        stageThreeFilter.onOutputSizeChanged(outputWidth, outputHeight);
        overlayFilter.onOutputSizeChanged(outputWidth, outputHeight);

        // Only the first target is created with the isSupportGLExtensions flag; the other two use
        // the overload without it.
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, firstFramebuffer, firstTexture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, secondFramebuffer, secondTexture);
        OpenGlUtils.bindFrameBufferToTexture(outputWidth, outputHeight, thirdFramebuffer, thirdTexture);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // first pass: input into the first framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffer[0]);
        // Each pass sets the viewport and clears to transparent black, so nothing from an earlier
        // frame remains in its target.
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage one is a FilterGroup and is handed firstFramebuffer as its target explicitly; the
        // single-pass children just draw into whatever framebuffer is currently bound.
        stageOneFilter.setLastOutputFramebufferId(firstFramebuffer[0]);
        stageOneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // Unbinding after each pass leaves framebuffer 0 bound between passes.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // second pass: input into the second framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffer[0]);
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage two samples the original input texture, not stage one's result, so the outputs of
        // passes one and two do not depend on each other.
        stageTwoFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // third pass: combine both results into the third framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebuffer[0]);
        // The first pass result becomes the second input, with the current rotation and flips; the
        // second pass result is the primary input; output goes into thirdFramebuffer, which is
        // still bound.
        stageThreeFilter.setTexture2(firstTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        stageThreeFilter.onDraw(secondTexture[0], cubeBuffer, textureBuffer);
        // A value of -1 means setLastOutputFramebufferId was never called, so the final draw falls
        // back to the default framebuffer 0.
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glViewport(0,0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        // The overlay reads the combined third-pass texture and writes the final pixels of the
        // frame.
        overlayFilter.onDraw(thirdTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        // Only stored here; onDraw binds it just before the overlay draw.
        mLastOutputFramebufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        // Child filters are released first, then every framebuffer and texture whose slot is not
        // -1. Resetting each slot to -1 makes a repeated onDestroy skip the GL deletes.
        super.onDestroy();
        if(stageOneFilter != null){
            stageOneFilter.onDestroy();
        }
        if (stageTwoFilter!= null) {
            stageTwoFilter.onDestroy();
        }
        if (stageThreeFilter != null) {
            stageThreeFilter.onDestroy();
        }
        if(overlayFilter != null){
            overlayFilter.onDestroy();
        }

        if(firstFramebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(firstFramebuffer.length, firstFramebuffer, 0);
            firstFramebuffer[0] = -1;
        }
        if(secondFramebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(secondFramebuffer.length, secondFramebuffer, 0);
            secondFramebuffer[0] = -1;
        }
        if(thirdFramebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(thirdFramebuffer.length, thirdFramebuffer, 0);
            thirdFramebuffer[0] = -1;
        }

        if(firstTexture[0] != -1){
            GLES20.glDeleteTextures(firstTexture.length,firstTexture, 0);
            firstTexture[0] = -1;
        }
        if(secondTexture[0] != -1){
            GLES20.glDeleteTextures(secondTexture.length,secondTexture, 0);
            secondTexture[0] = -1;
        }
        if(thirdTexture[0] != -1){
            GLES20.glDeleteTextures(thirdTexture.length,thirdTexture, 0);
            thirdTexture[0] = -1;
        }
    }
}
