/*
 * Builds a sketch-style image in four passes. A pencil filter group draws the source into
 * framebuffer1, and a gradient filter draws the same source into framebuffer2. A two-input
 * Gaussian filter then reads texture2, with texture1 as its second input, into framebuffer3.
 * Finally an overlay filter draws texture3 into the caller's framebuffer. setOutputFramebuffer
 * must be called before onDraw, since the last pass binds its first element. onOutputSizeChanged
 * allocates the three intermediate targets at output size, and onDestroy deletes them and resets
 * each name to -1.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class MultiPassArtFilter extends GPUImageFilter {

    private FilterGroup pencilFilter;
    private GradientFilter gradientFilter;
    private TwoInputGaussianFilter sketchFilter;
    private final OverlayFilter overlayFilter;

    private int[] framebuffer1 = {-1};
    private int[] texture1 = {-1};
    private int[] framebuffer2 = {-1};
    private int[] texture2 = {-1};
    private int[] framebuffer3 = {-1};
    private int[] texture3 = {-1};

    /**
     * The caller sets this array and this class does not own it: onDestroy leaves it alone, and
     * only element 0 is read.
     */
    private int[] outputFramebuffer;

    public MultiPassArtFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);

        pencilFilter = SupportAwareFilterFactory.createFilter(context, 2.0F);
        gradientFilter = new GradientFilter(context, -4.0F, 1.0F);
        sketchFilter = new TwoInputGaussianFilter(context);
        overlayFilter = new OverlayFilter(context, R.drawable.oa);
    }

    public void setOutputFramebuffer(int[] fb) {
        outputFramebuffer = fb;
    }

    @Override
    public void onInit() {
        super.onInit();
        pencilFilter.onInit();
        gradientFilter.onInit();
        sketchFilter.onInit();
        overlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        pencilFilter.onInitialized();
        gradientFilter.onInitialized();
        sketchFilter.onInitialized();
        overlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        pencilFilter.onOutputSizeChanged(width, height);
        gradientFilter.onOutputSizeChanged(width, height);
        sketchFilter.onOutputSizeChanged(width, height);
        overlayFilter.onOutputSizeChanged(width, height);

        // Only the pencil target passes isSupportGLExtensions, a flag from the superclass; the
        // other two targets use the overload without it.
        OpenGlUtils.bindFrameBufferToTexture(
                width, height, framebuffer1, texture1, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer2, texture2);
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer3, texture3);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // pencil
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer1[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The group is given framebuffer1, the target just bound and cleared, as its last output
        // framebuffer.
        pencilFilter.setLastOutputFramebufferId(framebuffer1[0]);
        pencilFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // gradient
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer2[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The gradient pass also reads the original textureId, not the pencil result; the two
        // results are only combined in the sketch pass.
        gradientFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // sketch
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer3[0]);
        // There is no glViewport call here: the viewport from the gradient pass still applies, and
        // framebuffer3 has the same size.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // texture1 (pencil) is the second input and texture2 (gradient) is the main one; swapping
        // these two textures changes which image each input of the Gaussian filter sees.
        sketchFilter.setTexture2(texture1[0], mRotation, mFlipHorizontal, mFlipVertical);
        sketchFilter.onDraw(texture2[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // overlay into the output framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        overlayFilter.onDraw(texture3[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pencilFilter != null) {
            pencilFilter.onDestroy();
        }
        if (gradientFilter != null) {
            gradientFilter.onDestroy();
        }
        if (sketchFilter != null) {
            sketchFilter.onDestroy();
        }
        if (overlayFilter != null) {
            overlayFilter.onDestroy();
        }
        // Names are reset to -1 instead of nulling the arrays, so a later onOutputSizeChanged can
        // fill the same arrays again and a repeated onDestroy deletes nothing twice.
        if (framebuffer1[0] != -1) {
            GLES20.glDeleteFramebuffers(framebuffer1.length, framebuffer1, 0);
            framebuffer1[0] = -1;
        }
        if (framebuffer2[0] != -1) {
            GLES20.glDeleteFramebuffers(framebuffer2.length, framebuffer2, 0);
            framebuffer2[0] = -1;
        }
        if (framebuffer3[0] != -1) {
            GLES20.glDeleteFramebuffers(framebuffer3.length, framebuffer3, 0);
            framebuffer3[0] = -1;
        }
        if (texture1[0] != -1) {
            GLES20.glDeleteTextures(texture1.length, texture1, 0);
            texture1[0] = -1;
        }
        if (texture2[0] != -1) {
            GLES20.glDeleteTextures(texture2.length, texture2, 0);
            texture2[0] = -1;
        }
        if (texture3[0] != -1) {
            GLES20.glDeleteTextures(texture3.length, texture3, 0);
            texture3[0] = -1;
        }
    }
}
