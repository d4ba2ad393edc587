/*
 * Renders one input texture through seven offscreen passes and writes the result into a
 * framebuffer supplied by the owner. The passes form two matching branches: a filter group and a
 * gradient pass each render the same source, then a two-input Gaussian pass combines them. A
 * drawable-texture pass between the branches turns the first branch's result into the second
 * branch's source. Every lifecycle call is forwarded to all seven child filters, and six
 * framebuffer/texture pairs carry the intermediate images. setOutputFramebuffer must be given an
 * array, and onOutputSizeChanged must run, before the first onDraw.
 */
package com.miritix.camera.android.artfilter.composite;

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

public class ArtPipelineFilter extends GPUImageFilter {

    /**
     * Held by reference, not copied; onDraw reads element 0 each frame, so an owner that
     * reallocates its framebuffer into the same array is picked up without another call.
     */
    private int[] outputFramebuffer;

    /**
     * The first three filters make up the first branch and the last three the second; the fourth
     * connects them.
     */
    private FilterGroup firstFilter;
    private GradientFilter secondFilter;
    private TwoInputGaussianFilter thirdFilter;
    private DrawableTextureFilter fourthFilter;
    private final FilterGroup fifthFilter;
    private final GradientFilter sixthFilter;
    private final TwoInputGaussianFilter seventhFilter;

    /**
     * Element 0 holds a GL name once allocated; -1 marks nothing allocated, which onDestroy checks
     * before deleting.
     */
    private int[] firstFramebuffer = new int[] {-1};
    private int[] firstTexture = new int[] {-1};
    private int[] secondFramebuffer = new int[] {-1};
    private int[] secondTexture = new int[] {-1};
    private int[] thirdFramebuffer = new int[] {-1};
    private int[] thirdTexture = new int[] {-1};
    private int[] fourthFramebuffer = new int[] {-1};
    private int[] fourthTexture = new int[] {-1};
    private int[] fifthFramebuffer = new int[] {-1};
    private int[] fifthTexture = new int[] {-1};
    private int[] sixthFramebuffer = new int[] {-1};
    private int[] sixthTexture = new int[] {-1};

    private int[] spareFramebuffer = new int[] {-1};
    private int[] spareTexture = new int[] {-1};

    /**
     * Both branches use the same group strength 2.0 and gradient arguments (-4.0, 1.0); they
     * differ only in the blend sigma, 3.0 for the first branch and 2.0 for the second.
     */
    public ArtPipelineFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        firstFilter = SupportAwareFilterFactory.createFilter(context, 2.0F);
        secondFilter = new GradientFilter(context, -4.0f, 1.0f);
        thirdFilter = new TwoInputGaussianFilter(context, 3.0f);
        fourthFilter = new DrawableTextureFilter(context, R.drawable.o5);
        fifthFilter = SupportAwareFilterFactory.createFilter(context, 2.0F);
        sixthFilter = new GradientFilter(context, -4.0f, 1.0f);
        seventhFilter = new TwoInputGaussianFilter(context, 2.0f);
    }

    /**
     * Must be called before onDraw, whose last pass binds outputFramebuffer[0].
     */
    public void setOutputFramebuffer(int[] framebuffer) {
        outputFramebuffer = framebuffer;
    }

    @Override
    public void onInit() {
        // Each child is initialised after the base program, in pass order; onInitialized below
        // follows the same order.
        super.onInit();
        firstFilter.onInit();
        secondFilter.onInit();
        thirdFilter.onInit();
        fourthFilter.onInit();
        fifthFilter.onInit();
        sixthFilter.onInit();
        seventhFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        firstFilter.onInitialized();
        secondFilter.onInitialized();
        thirdFilter.onInitialized();
        fourthFilter.onInitialized();
        fifthFilter.onInitialized();
        sixthFilter.onInitialized();
        seventhFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Children get the full output size; no pass in this chain works at reduced resolution.
        firstFilter.onOutputSizeChanged(width, height);
        secondFilter.onOutputSizeChanged(width, height);
        thirdFilter.onOutputSizeChanged(width, height);
        fourthFilter.onOutputSizeChanged(width, height);
        fifthFilter.onOutputSizeChanged(width, height);
        sixthFilter.onOutputSizeChanged(width, height);
        seventhFilter.onOutputSizeChanged(width, height);

        // All six pairs are sized to the full output; the first and fifth, which receive the
        // filter-group outputs, are allocated with the inherited isSupportGLExtensions flag, the
        // others with the default overload.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebuffer, firstTexture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebuffer, secondTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebuffer, thirdTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, fourthFramebuffer, fourthTexture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, fifthFramebuffer, fifthTexture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, sixthFramebuffer, sixthTexture);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass 1: the filter group renders the input into firstFramebuffer and is also given that
        // id through setLastOutputFramebufferId.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        firstFilter.setLastOutputFramebufferId(firstFramebuffer[0]);
        firstFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2 reads the original input, not firstTexture, so passes 1 and 2 are two separate
        // treatments of the same frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        secondFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 3 sets no viewport and inherits the full-size one from pass 2; it blends
        // secondTexture as the main input with firstTexture as the second.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebuffer[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        thirdFilter.setTexture2(firstTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        thirdFilter.onDraw(secondTexture[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 4 draws the first branch's result through the drawable-texture filter into
        // fourthFramebuffer; fourthTexture then feeds both passes 5 and 6.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fourthFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);

        fourthFilter.onDraw(thirdTexture[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 5 binds nothing itself; the group only receives fifthFramebuffer as its last output
        // id, and fifthTexture later becomes the second input of pass 7.
        fifthFilter.setLastOutputFramebufferId(fifthFramebuffer[0]);
        fifthFilter.onDraw(fourthTexture[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 6 mirrors pass 2 with fourthTexture in place of the camera input.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, sixthFramebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        sixthFilter.onDraw(fourthTexture[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 7 writes into the owner's framebuffer with sixthTexture as main input and
        // fifthTexture as second; outputFramebuffer[0] is read here each frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        seventhFilter.setTexture2(fifthTexture[0], mRotation, mFlipHorizontal, mFlipVertical);
        seventhFilter.onDraw(sixthTexture[0], cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        // Child filters are destroyed first, then the six framebuffers and the six textures;
        // resetting each element to -1 means a repeated onDestroy deletes nothing twice.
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

        if (fourthFilter != null) {
            fourthFilter.onDestroy();
        }

        if (fifthFilter != null) {
            fifthFilter.onDestroy();
        }

        if (sixthFilter != null) {
            sixthFilter.onDestroy();
        }

        if (seventhFilter != null) {
            seventhFilter.onDestroy();
        }

        if (firstFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebuffer.length, firstFramebuffer, 0);
            firstFramebuffer[0] = -1;
        }
        if (secondFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebuffer.length, secondFramebuffer, 0);
            secondFramebuffer[0] = -1;
        }
        if (thirdFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(thirdFramebuffer.length, thirdFramebuffer, 0);
            thirdFramebuffer[0] = -1;
        }
        if (fourthFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(fourthFramebuffer.length, fourthFramebuffer, 0);
            fourthFramebuffer[0] = -1;
        }
        if (fifthFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(fifthFramebuffer.length, fifthFramebuffer, 0);
            fifthFramebuffer[0] = -1;
        }
        if (sixthFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(sixthFramebuffer.length, sixthFramebuffer, 0);
            sixthFramebuffer[0] = -1;
        }
        if (firstTexture[0] != -1) {
            GLES20.glDeleteTextures(firstTexture.length, firstTexture, 0);
            firstTexture[0] = -1;
        }
        if (secondTexture[0] != -1) {
            GLES20.glDeleteTextures(secondTexture.length, secondTexture, 0);
            secondTexture[0] = -1;
        }
        if (thirdTexture[0] != -1) {
            GLES20.glDeleteTextures(thirdTexture.length, thirdTexture, 0);
            thirdTexture[0] = -1;
        }
        if (fourthTexture[0] != -1) {
            GLES20.glDeleteTextures(fourthTexture.length, fourthTexture, 0);
            fourthTexture[0] = -1;
        }
        if (fifthTexture[0] != -1) {
            GLES20.glDeleteTextures(fifthTexture.length, fifthTexture, 0);
            fifthTexture[0] = -1;
        }
        if (sixthTexture[0] != -1) {
            GLES20.glDeleteTextures(sixthTexture.length, sixthTexture, 0);
            sixthTexture[0] = -1;
        }
    }
}
