/*
 * Renders an art effect in three offscreen passes, then copies the result out. The preprocess
 * group draws the source texture with framebuffer1 as its output. The main filter draws the same
 * source with framebuffer2 bound. The edge filter then reads texture1 as its main input and
 * texture2 as its second input into framebuffer3, and the plain output filter copies texture3 to
 * the last output framebuffer or the screen. onOutputSizeChanged must run before onDraw, because
 * it allocates the three framebuffer/texture pairs at output size. onDestroy deletes them and
 * nulls the arrays, after which onDraw returns without drawing.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class ArtFilterChain extends ArtFilter {

    private PreprocessFilterGroup preprocessFilter;
    private MainPassFilter mainFilter;
    private EdgeFilter edgeFilter;
    private GPUImageFilter outputFilter;

    /**
     * Each single-element array holds one GL name, which stays -1 until onOutputSizeChanged
     * allocates it; what is drawn with framebuffer N bound is read back in onDraw through texture
     * N.
     */
    private int[] framebuffer1 = {-1};
    private int[] texture1 = {-1};
    private int[] framebuffer2 = {-1};
    private int[] texture2 = {-1};
    private int[] framebuffer3 = {-1};
    private int[] texture3 = {-1};

    public ArtFilterChain(Context context) {
        super();
        preprocessFilter = new PreprocessFilterGroup(context);
        mainFilter = new MainPassFilter(context);
        // The main pass, not the preprocess group, is registered as this chain's adjustable
        // filter.
        setAdjustableFilter(mainFilter);
        setProgress(50);
        setSecondaryProgress(49);

        edgeFilter = new EdgeFilter(context);

        outputFilter = new GPUImageFilter();
    }

    @Override
    public void onInit() {
        super.onInit();
        preprocessFilter.onInit();
        mainFilter.onInit();
        edgeFilter.onInit();
        outputFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        preprocessFilter.onInitialized();
        mainFilter.onInitialized();
        edgeFilter.onInitialized();
        outputFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        preprocessFilter.onOutputSizeChanged(width, height);
        mainFilter.onOutputSizeChanged(width, height);
        edgeFilter.onOutputSizeChanged(width, height);
        outputFilter.onOutputSizeChanged(width,height);

        // This runs on every size change, so the targets match mOutputWidth and mOutputHeight,
        // which each pass uses for its viewport.
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer1, texture1);
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer2, texture2);
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer3, texture3);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // the framebuffers are released in onDestroy
        if (framebuffer1 == null || framebuffer2 == null || framebuffer3 == null) {
            return;
        }

        // step 1, preprocess pass
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer1[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The array itself is handed down, so the multi-pass filter at the end of the preprocess
        // group binds framebuffer1 for its final overlay, and the group's result lands in
        // texture1.
        preprocessFilter.setOutputFramebuffer(framebuffer1);
        preprocessFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // step 2, main pass on the source texture
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer2[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The main pass reads the original textureId, not the preprocess result.
        mainFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // step 3, combine the results of both passes
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer3[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // texture2 holds the main pass result and goes in as the second input, together with this
        // filter's current rotation and flip settings.
        edgeFilter.setTexture2(texture2[0], mRotation, mFlipHorizontal, mFlipVertical);
        edgeFilter.onDraw(texture1[0], cubeBuffer, textureBuffer);

        // end, draw into the last output framebuffer if one is set
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        outputFilter.onDraw(texture3[0], cubeBuffer, textureBuffer);
    }

    @Override
    public boolean hasProgress() {
        return true;
    }

    /**
     * Only the primary progress is exposed, even though the constructor also sets a secondary
     * value.
     */
    @Override
    public boolean hasSecondaryProgress() {
        return false;
    }

    @Override
    public void setLastOutputFramebufferId(int framebufferId) {
        // The value is only stored here; the child filters are not told about it, and it is read
        // once at the end of onDraw.
        mLastOutputFramebufferId = framebufferId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preprocessFilter != null) {
            preprocessFilter.onDestroy();
        }
        if (mainFilter != null) {
            mainFilter.onDestroy();
        }
        if (edgeFilter != null) {
            edgeFilter.onDestroy();
        }
        if (outputFilter != null) {
            outputFilter.onDestroy();
        }
        // The arrays are nulled after deletion, so a repeated onDestroy skips them and onDraw's
        // null check stops drawing.
        if (texture1 != null) {
            GLES20.glDeleteTextures(texture1.length, texture1, 0);
            texture1 = null;
        }
        if (framebuffer1 != null) {
            GLES20.glDeleteFramebuffers(framebuffer1.length, framebuffer1, 0);
            framebuffer1 = null;
        }
        if (texture2 != null) {
            GLES20.glDeleteTextures(texture2.length, texture2, 0);
            texture2 = null;
        }
        if (framebuffer2 != null) {
            GLES20.glDeleteFramebuffers(framebuffer2.length, framebuffer2, 0);
            framebuffer2 = null;
        }
        if (texture3 != null) {
            GLES20.glDeleteTextures(texture3.length, texture3, 0);
            texture3 = null;
        }
        if (framebuffer3 != null) {
            GLES20.glDeleteFramebuffers(framebuffer3.length, framebuffer3, 0);
            framebuffer3 = null;
        }
    }
}
