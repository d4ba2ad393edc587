/*
 * Renders one frame as four GPU passes into a framebuffer supplied by the caller. The input
 * texture goes through two independent branches: a filter group from the support-aware factory
 * writes into stage 1, and a gradient filter writes into stage 2. A two-input Gaussian filter
 * combines both results into stage 3, and a texture-overlay filter draws stage 3 into the caller's
 * framebuffer. The four child filters follow this filter's init, resize and destroy calls, and the
 * intermediate framebuffer/texture pairs are sized in onOutputSizeChanged and freed in onDestroy.
 */
package com.miritix.camera.android.artfilter.layered2;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class LayeredArtFilter extends GPUImageFilter {
    private final FilterGroup firstFilter;
    private final GradientFilter secondFilter;
    private final TwoInputGaussianFilter thirdFilter;
    private final LayeredTextureFilter overlayFilter;
    /**
     * Target of the last pass, set through setOutputFramebuffer; only index 0 is read. It must be
     * set before onDraw, because a null array makes onDraw throw NullPointerException.
     */
    private int[] outputFramebuffer;

    public LayeredArtFilter(Context context) {
        // Pass-through shaders that sample inputImageTexture at the interpolated coordinate;
        // onDraw draws only through the child filters, never with this program.
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        firstFilter = SupportAwareFilterFactory.createFilter(context, 2.0F);
        secondFilter = new GradientFilter(context, -4.0F, 1.0f);
        thirdFilter = new TwoInputGaussianFilter(context);
        overlayFilter = new LayeredTextureFilter(context, R.drawable.pb);
    }

    public void setOutputFramebuffer(int[] outputFramebuffer) {
        this.outputFramebuffer = outputFramebuffer;
    }

    @Override
    public void onInit() {
        super.onInit();
        firstFilter.onInit();
        secondFilter.onInit();
        thirdFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        firstFilter.onInitialized();
        secondFilter.onInitialized();
        thirdFilter.onInitialized();
        overlayFilter.onInitialized();
    }


    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        firstFilter.onOutputSizeChanged(width, height);
        secondFilter.onOutputSizeChanged(width, height);
        thirdFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);

        // Allocates the three intermediate framebuffers, each with a texture of the output size
        // attached; only stage 1 also receives isSupportGLExtensions. onDraw binds these, so a
        // size change must come before the first draw.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1Fbo, stage1Texture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2Fbo, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Fbo, stage3Texture);

    }

    /**
     * Each array holds one GL name. -1 marks a name not yet allocated or already deleted, and
     * onDestroy checks for it so a repeated destroy deletes nothing.
     */
    private int[] stage1Fbo = {-1};
    private int[] stage1Texture = {-1};
    private int[] stage2Fbo = {-1};
    private int[] stage2Texture = {-1};
    private int[] stage3Fbo = {-1};
    private int[] stage3Texture = {-1};

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass 1: the smoothing group into stage 1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Fbo[0]);
        // Sets the viewport, then clears colour and depth to transparent black so stage 1 holds
        // only this frame's output.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The group is also given the stage 1 id as its explicit target, in addition to the
        // binding above.
        firstFilter.setLastOutputFramebufferId(stage1Fbo[0]);
        firstFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // Unbinding after each pass leaves the default framebuffer bound between stages.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2: the gradient into stage 2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Fbo[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Reads the original textureId, not stage 1, so stages 1 and 2 are independent branches
        // over the same input.
        secondFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 3: stages 1 and 2 blended into stage 3
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Fbo[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Stage 1 goes in as the second texture, with this filter's rotation and flip flags, and
        // stage 2 is the main input of the draw.
        thirdFilter.setTexture2(stage1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        thirdFilter.onDraw(stage2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Last pass: the overlay into the caller's framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        // The last pass writes into the caller's framebuffer, for example fbo1 of
        // WatercolorArtFilter through ChainedLayerFilter, rather than into one owned here, so
        // onDestroy never deletes it.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        overlayFilter.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (firstFilter != null) {
            firstFilter.onDestroy();
        }
        if (secondFilter != null) {
            secondFilter.onDestroy();
        }
        if (thirdFilter != null) {
            thirdFilter.onDestroy();
        }
        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }

        // Children are destroyed first. Then each framebuffer and texture still allocated is
        // deleted and its slot reset to -1; the caller's output framebuffer is left untouched.
        if (stage1Fbo[0] != -1) {
            GLES20.glDeleteFramebuffers(stage1Fbo.length, stage1Fbo, 0);
            stage1Fbo[0] = -1;
        }
        if (stage2Fbo[0] != -1) {
            GLES20.glDeleteFramebuffers(stage2Fbo.length, stage2Fbo, 0);
            stage2Fbo[0] = -1;
        }

        if (stage3Fbo[0] != -1) {
            GLES20.glDeleteFramebuffers(stage3Fbo.length, stage3Fbo, 0);
            stage3Fbo[0] = -1;
        }

        if (stage1Texture[0] != -1) {
            GLES20.glDeleteTextures(stage1Texture.length, stage1Texture, 0);
            stage1Texture[0] = -1;
        }
        if (stage2Texture[0] != -1) {
            GLES20.glDeleteTextures(stage2Texture.length, stage2Texture, 0);
            stage2Texture[0] = -1;
        }
        if (stage3Texture[0] != -1) {
            GLES20.glDeleteTextures(stage3Texture.length, stage3Texture, 0);
            stage3Texture[0] = -1;
        }
    }
}
