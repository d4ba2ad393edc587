/*
 * Processes one input texture in four GL passes. A blur filter group writes into the first
 * framebuffer and a GradientFilter into the second. A TwoInputGaussianFilter combines the second
 * and first textures into the third, and a LookupOverlayFilter draws the third texture into a
 * framebuffer supplied by the caller. This class's own lifecycle overrides drive all four
 * sub-filters, and setOutputFramebuffer and onOutputSizeChanged must both run before onDraw.
 */
package com.miritix.camera.android.artfilter.multistage;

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

public class LookupBlendFilter extends GPUImageFilter {

    /**
     * Built in the constructor; their GL setup happens only when onInit and onInitialized forward
     * to them.
     */
    private FilterGroup blurFilter;
    private GradientFilter edgeOverlayFilter;
    private TwoInputGaussianFilter blendOverlayFilter;
    private LookupOverlayFilter lookupOverlayFilter;

    /**
     * One-element GL name holders, -1 when unallocated. onDestroy resets them to -1 rather than
     * null, so the arrays themselves are kept.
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
     * Held by reference and not copied. It is null until setOutputFramebuffer is called, and
     * onDraw dereferences it without a check.
     */
    private int[] outputFramebufferIds;

    public LookupBlendFilter(Context context) {
        // A pass-through shader pair: the vertex stage forwards position and coordinates, and the
        // fragment stage samples inputImageTexture unchanged.
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);

        blurFilter = SupportAwareFilterFactory.createFilter(context, 2.0f);

        edgeOverlayFilter = new GradientFilter(context, -4.0f, 1.0f);

        blendOverlayFilter = new TwoInputGaussianFilter(context);

        lookupOverlayFilter = new LookupOverlayFilter(context, R.drawable.o1);
    }

    public void setOutputFramebuffer(int[] frameBufferId) {
        outputFramebufferIds = frameBufferId;
    }

    @Override
    public void onInit() {
        super.onInit();
        blurFilter.onInit();
        edgeOverlayFilter.onInit();
        blendOverlayFilter.onInit();
        lookupOverlayFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        blurFilter.onInitialized();
        edgeOverlayFilter.onInitialized();
        blendOverlayFilter.onInitialized();
        lookupOverlayFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        edgeOverlayFilter.onOutputSizeChanged(width, height);
        blendOverlayFilter.onOutputSizeChanged(width, height);
        lookupOverlayFilter.onOutputSizeChanged(width, height);

        // Only the first pair, the blur target, is created with isSupportGLExtensions; the other
        // two use the overload without it.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebufferIds, firstTextureIds,
                isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebufferIds, secondTextureIds);
        OpenGlUtils.bindFrameBufferToTexture(width, height, thirdFramebufferIds, thirdTextureIds);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass 1 blurs the source texture into the first framebuffer. Each pass binds its target,
        // sets the viewport to the output size and clears colour and depth to transparent black,
        // so nothing from the previous frame remains.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The group is given the same id that is bound above as its output target.
        blurFilter.setLastOutputFramebufferId(firstFramebufferIds[0]);
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Pass 2 reads the original textureId, not the blur, so passes 1 and 2 start from the same
        // input.
        edgeOverlayFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Combine the first two passes
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, thirdFramebufferIds[0]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The gradient result (second texture) is the main input and the blurred image (first
        // texture) is the second input. This filter's rotation and flips are applied to the second
        // input.
        blendOverlayFilter.setTexture2(firstTextureIds[0], mRotation, mFlipHorizontal,
                mFlipVertical);
        blendOverlayFilter.onDraw(secondTextureIds[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Final pass renders into the framebuffer given by the caller
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        lookupOverlayFilter.onDraw(thirdTextureIds[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blurFilter != null) {
            blurFilter.onDestroy();
        }
        if (edgeOverlayFilter != null) {
            edgeOverlayFilter.onDestroy();
        }
        if (blendOverlayFilter != null) {
            blendOverlayFilter.onDestroy();
        }
        if (lookupOverlayFilter != null) {
            lookupOverlayFilter.onDestroy();
        }

        // Each id is deleted only if it was allocated and is then reset to -1, so a repeated
        // onDestroy deletes nothing twice. Framebuffers are released before their textures.
        if (firstFramebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebufferIds.length, firstFramebufferIds, 0);
            firstFramebufferIds[0] = -1;
        }

        if (secondFramebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebufferIds.length, secondFramebufferIds, 0);
            secondFramebufferIds[0] = -1;
        }

        if (thirdFramebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(thirdFramebufferIds.length, thirdFramebufferIds, 0);
            thirdFramebufferIds[0] = -1;
        }

        if (firstTextureIds[0] != -1) {
            GLES20.glDeleteTextures(firstTextureIds.length, firstTextureIds, 0);
            firstTextureIds[0] = -1;
        }

        if (secondTextureIds[0] != -1) {
            GLES20.glDeleteTextures(secondTextureIds.length, secondTextureIds, 0);
            secondTextureIds[0] = -1;
        }

        if (thirdTextureIds[0] != -1) {
            GLES20.glDeleteTextures(thirdTextureIds.length, thirdTextureIds, 0);
            thirdTextureIds[0] = -1;
        }
    }

}
