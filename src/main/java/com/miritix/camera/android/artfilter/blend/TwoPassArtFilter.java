/*
 * Runs two offscreen passes over the same input and blends them into the final target. A filter
 * group from the support-aware factory renders into fbo1, and a gradient filter renders into fbo2.
 * A two-input Gaussian filter then takes tex2 as its main input and tex1 as its second, and draws
 * straight into the framebuffer given by setLastOutputFramebufferId, or into the default one.
 * Children follow this filter's init, resize and destroy calls.
 */
package com.miritix.camera.android.artfilter.blend;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class TwoPassArtFilter extends FramebufferArtFilter {

    private FilterGroup stage1Filter;
    private GradientFilter stage2Filter;
    private TwoInputGaussianFilter blendFilter;
    /**
     * Single GL names, -1 until onOutputSizeChanged allocates them and again after onDestroy
     * deletes them.
     */
    private int[] fbo1;
    private int[] tex1;
    private int[] fbo2;
    private int[] tex2;

    public TwoPassArtFilter(Context context) {
        // Pass-through shaders for the base class; onDraw draws only through the child filters.
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        fbo1 = new int[]{-1};
        tex1 = new int[]{-1};
        fbo2 = new int[]{-1};
        tex2 = new int[]{-1};


        stage1Filter = SupportAwareFilterFactory.createFilter(context, 2.0F);
        stage2Filter = new GradientFilter(context, -4.0F, 1.0f);
        // The 3.0F argument is the only construction difference from the blend in
        // LayeredArtFilter, which uses the default constructor.
        blendFilter = new TwoInputGaussianFilter(context, 3.0F);
    }

    @Override
    public void onInit() {
        super.onInit();
        stage1Filter.onInit();
        stage2Filter.onInit();
        blendFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        stage1Filter.onInitialized();
        stage2Filter.onInitialized();
        blendFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        stage1Filter.onOutputSizeChanged(width, height);
        stage2Filter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        // Only fbo1 is allocated with the isSupportGLExtensions flag. Both pairs must exist before
        // the first onDraw.
        OpenGlUtils.bindFrameBufferToTexture(width, height, fbo1, tex1, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, fbo2, tex2);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass 1: the smoothing group into fbo1
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo1[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);


        // The group gets fbo1 as its explicit target in addition to the binding above.
        stage1Filter.setLastOutputFramebufferId(fbo1[0]);
        stage1Filter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        // Pass 2: the gradient into fbo2
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo2[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Like stage 1, this pass reads the original textureId, so the two passes do not depend on
        // each other.
        stage2Filter.onDraw(textureId, cubeBuffer, textureBuffer);
        // The final target is bound directly, with no unbind to 0 first, and -1 selects the
        // default framebuffer 0. The blend therefore lands wherever setLastOutputFramebufferId
        // pointed.
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        // Pass 3: the results of passes 1 and 2 blended
        blendFilter.setTexture2(tex1[0], mRotation, mFlipHorizontal, mFlipVertical);
        // tex1 is passed as the second texture with this filter's rotation and flip flags, and
        // tex2 drives the draw. The blended result is not kept in any framebuffer owned here.
        blendFilter.onDraw(tex2[0], cubeBuffer, textureBuffer);

    }

    @Override
    public void setLastOutputFramebufferId(int lastOutputFramebufferId) {
        this.mLastOutputFramebufferId = lastOutputFramebufferId;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stage1Filter != null) {
            stage1Filter.onDestroy();
        }
        if (stage2Filter != null) {
            stage2Filter.onDestroy();
        }
        if (blendFilter != null) {
            blendFilter.onDestroy();
        }
        // Children are destroyed first. Then the two framebuffers and textures are each deleted
        // only while not -1, and reset to -1 afterwards.
        if (fbo1[0] != -1) {
            GLES20.glDeleteFramebuffers(fbo1.length, fbo1, 0);
            fbo1[0] = -1;
        }
        if (fbo2[0] != -1) {
            GLES20.glDeleteFramebuffers(fbo2.length, fbo2, 0);
            fbo2[0] = -1;
        }
        if (tex1[0] != -1) {
            GLES20.glDeleteTextures(tex1.length, tex1, 0);
            tex1[0] = -1;
        }
        if (tex2[0] != -1) {
            GLES20.glDeleteTextures(tex2.length, tex2, 0);
            tex2[0] = -1;
        }
    }
}
