/*
 * Renders each frame through four GL stages in a fixed order, using three private offscreen
 * framebuffers sized to the output. The glow group and the edge gradient each read the same input
 * texture and write to the first and second buffers. The two-input Gaussian then takes the edge
 * texture as its main input and the glow texture as its second input, and writes to the third
 * buffer. The highlight stage draws that third texture into the chained output framebuffer, or
 * into the default framebuffer when no target is set. Lifecycle calls fan out to all four stages,
 * and onOutputSizeChanged must run before onDraw so the buffers exist.
 */
package com.miritix.camera.android.artfilter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.artfilter.postprocess.FilterGroup;
import com.miritix.camera.android.artfilter.postprocess.GradientFilter;
import com.miritix.camera.android.artfilter.postprocess.TwoInputGaussianFilter;
import com.miritix.camera.android.artfilter.factory.SupportAwareFilterFactory;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class MultiPassArtFilter extends FramebufferArtFilter {

    private HighlightFilter shadeStage;
    private GradientFilter edgeStage;
    private FilterGroup glowStage;
    private TwoInputGaussianFilter embossStage;
    /**
     * Each GL name is held in a one-element array because the GLES20 generate and delete calls
     * take an array plus offset; -1 marks a name that was never created or has already been
     * deleted, and onDestroy checks for it.
     */
    private int[] stage1FrameBuffer =  new int[] {-1};
    private int[] stage1Texture =  new int[] {-1};
    private int[] stage2FrameBuffer = new int[] {-1};
    private int[] stage2Texture = new int[] {-1};
    private int[] stage3FrameBuffer = new int[] {-1};
    private int[] stage3Texture = new int[] {-1};

    public MultiPassArtFilter(Context context) {
        // The base program gets the pass-through shader pair, but onDraw below never calls super,
        // so all visible output comes from the four stages.
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        glowStage = SupportAwareFilterFactory.createFilter(context, 2.0f);
        edgeStage = new GradientFilter(context, -4.0f, 1.0f);
        embossStage = new TwoInputGaussianFilter(context, 3.0f);
        shadeStage = new HighlightFilter(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        glowStage.onInit();
        edgeStage.onInit();
        embossStage.onInit();
        shadeStage.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        glowStage.onInitialized();
        edgeStage.onInitialized();
        embossStage.onInitialized();
        shadeStage.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        glowStage.onOutputSizeChanged(width, height);
        edgeStage.onOutputSizeChanged(width, height);
        embossStage.onOutputSizeChanged(width, height);
        shadeStage.onOutputSizeChanged(width, height);
        // The calls fill the arrays that onDraw binds, so drawing must wait until this has run at
        // least once; only the first buffer's call passes the extension-support flag.
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage1FrameBuffer, stage1Texture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage2FrameBuffer, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3FrameBuffer, stage3Texture);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Pass 1: glow stage into the first offscreen buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1FrameBuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The glow group gets the first buffer as its output target, the same one bound just
        // above, so its result is in stage1Texture when pass 3 reads it.
        glowStage.setLastOutputFramebufferId(stage1FrameBuffer[0]);
        glowStage.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 2: edge stage into the second offscreen buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2FrameBuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // This stage reads the original textureId, not pass 1's result, so glow and edge are
        // independent inputs to the combine step.
        edgeStage.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // Pass 3: combine both results into the third offscreen buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3FrameBuffer[0]);
        // Swapping these two textures would change which result the Gaussian stage treats as its
        // main input; the rotation and flip state is passed along with the second input.
        embossStage.setTexture2(stage1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);
        embossStage.onDraw(stage2Texture[0], cubeBuffer, textureBuffer);

        // Final pass: draw into the chained output framebuffer, or the screen if none is set
        if(mLastOutputFramebufferId!= -1){
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        }else{
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        shadeStage.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);


    }

    @Override
    public void setLastOutputFramebufferId(int lastOutputFramebuffer) {
        mLastOutputFramebufferId = lastOutputFramebuffer;
    }

    @Override
    public void onDestroy() {
        // Stages are destroyed before the GL names are deleted, and each name is reset to -1 so a
        // second call deletes nothing.
        super.onDestroy();
        if (glowStage != null) {
            glowStage.onDestroy();
        }
        if (edgeStage != null) {
            edgeStage.onDestroy();
        }
        if (embossStage != null) {
            embossStage.onDestroy();
        }
        if (shadeStage != null) {
            shadeStage.onDestroy();
        }

        if (stage1FrameBuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage1FrameBuffer.length, stage1FrameBuffer, 0);
            stage1FrameBuffer[0] = -1;
        }
        if (stage2FrameBuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage2FrameBuffer.length, stage2FrameBuffer, 0);
            stage2FrameBuffer[0] = -1;
        }
        if (stage3FrameBuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(stage3FrameBuffer.length, stage3FrameBuffer, 0);
            stage3FrameBuffer[0] = -1;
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
