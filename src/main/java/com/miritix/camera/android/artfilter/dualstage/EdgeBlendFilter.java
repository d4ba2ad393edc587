/*
 * Renders one input texture in three GL passes. A blur filter group draws into the first
 * framebuffer and a GradientFilter into the second. A TwoInputGaussianFilter then combines those
 * two textures straight into the art filter's last output framebuffer, or into the default
 * framebuffer 0 when none was set. The scheme matches LookupBlendFilter without the final lookup
 * stage, with a blur factory argument of 1.0 instead of 2.0. onOutputSizeChanged must run before
 * onDraw to allocate the two intermediate pairs.
 */
package com.miritix.camera.android.artfilter.dualstage;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class EdgeBlendFilter extends FramebufferArtFilter {

    /**
     * Created in the constructor; their GL setup follows only when onInit and onInitialized
     * forward to them.
     */
    private FilterGroup blurFilter;
    private GradientFilter gradientFilter;
    private TwoInputGaussianFilter blendFilter;
    /**
     * One GL name each, -1 until onOutputSizeChanged allocates it and again after onDestroy. The
     * first pair holds the blur and the second the gradient.
     */
    private int[] firstFramebufferIds = new int[]{-1};
    private int[] firstTextureIds = new int[]{-1};
    private int[] secondFramebufferIds = new int[]{-1};
    private int[] secondTextureIds = new int[]{-1};

    public EdgeBlendFilter(Context context) {
        // A pass-through shader pair handed to FramebufferArtFilter: positions and coordinates are
        // forwarded, and inputImageTexture is sampled unchanged.
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);

        blurFilter = SupportAwareFilterFactory.createFilter(context, 1.0f);

        gradientFilter = new GradientFilter(context, -4.0f, 1.0f);
        blendFilter = new TwoInputGaussianFilter(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        blurFilter.onInit();
        gradientFilter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        blurFilter.onInitialized();
        gradientFilter.onInitialized();
        blendFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        gradientFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);

        // Only the blur target is created with isSupportGLExtensions; the gradient target uses the
        // overload without it.
        OpenGlUtils.bindFrameBufferToTexture(width, height, firstFramebufferIds, firstTextureIds,
                isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, secondFramebufferIds,
                secondTextureIds);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        // Pass 1 blurs the source into the first framebuffer. The viewport is first set to the
        // output size and the target cleared to transparent black, so no earlier frame shows
        // through.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, firstFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The group is given the same id that is bound above as its output target.
        blurFilter.setLastOutputFramebufferId(firstFramebufferIds[0]);
        blurFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2 reads the original textureId, not the blur, so both intermediates come from the
        // same input.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, secondFramebufferIds[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        gradientFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        // The blended result goes to the art filter's last output framebuffer, or the screen
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // The gradient image (second texture) is the main input and the blurred image (first
        // texture) is the second input. This filter's rotation and flips are applied to the second
        // input.
        blendFilter.setTexture2(firstTextureIds[0], mRotation, mFlipHorizontal,
                mFlipVertical);
        blendFilter.onDraw(secondTextureIds[0], cubeBuffer, textureBuffer);
    }

    /**
     * Paint2ArtFilter forwards its own target here, which makes this the only stage of that filter
     * that draws to it.
     */
    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        mLastOutputFramebufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (blurFilter != null) {
            blurFilter.onDestroy();
        }
        if (gradientFilter != null) {
            gradientFilter.onDestroy();
        }
        if (blendFilter != null) {
            blendFilter.onDestroy();
        }
        // Ids are deleted only when allocated and are reset to -1 afterwards, so a second
        // onDestroy deletes nothing.
        if (firstFramebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(firstFramebufferIds.length, firstFramebufferIds, 0);
            firstFramebufferIds[0] = -1;
        }
        if (secondFramebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(secondFramebufferIds.length, secondFramebufferIds, 0);
            secondFramebufferIds[0] = -1;
        }
        if (firstTextureIds[0] != -1) {
            GLES20.glDeleteTextures(firstTextureIds.length, firstTextureIds, 0);
            firstTextureIds[0] = -1;
        }
        if (secondTextureIds[0] != -1) {
            GLES20.glDeleteTextures(secondTextureIds.length, secondTextureIds, 0);
            secondTextureIds[0] = -1;
        }
    }

}
