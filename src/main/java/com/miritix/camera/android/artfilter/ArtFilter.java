package com.miritix.camera.android.artfilter;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every art effect: a chain of filters drawn in addFilter order. Each stage but the last
 * draws into a framebuffer of this chain; the last draws into the chain's output framebuffer
 * (setLastOutputFramebufferId), or, when none is set, into the framebuffer bound when onDraw was
 * called. With no filters added it draws its own program, like a plain GPUImageFilter.
 * <p>
 * One adjustable (main) filter receives the progress values.
 */
public class ArtFilter extends GPUImageFilter {

    /**
     * Target of the last stage; -1 means none was set.
     */
    protected int mLastOutputFramebufferId = -1;

    private final List<GPUImageFilter> mFilters = new ArrayList<>();
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    private ArtFilter mAdjustableFilter;
    protected int mProgress;
    protected int mSecondaryProgress;

    public ArtFilter() {
        super();
    }

    public ArtFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter != null) {
            mFilters.add(filter);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.onInit();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (GPUImageFilter filter : mFilters) {
            filter.onInitialized();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        destroyFramebuffers();
        int count = mFilters.size() - 1;
        if (count > 0) {
            mFrameBuffers = new int[count];
            mFrameBufferTextures = new int[count];
            for (int i = 0; i < count; i++) {
                int[] framebuffer = {-1};
                int[] texture = {-1};
                OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer, texture, isExtensionFramebuffer());
                mFrameBuffers[i] = framebuffer[0];
                mFrameBufferTextures[i] = texture[0];
            }
        }
    }

    /**
     * Whether the chain's own framebuffers use the GL-extension texture format.
     */
    protected boolean isExtensionFramebuffer() {
        return false;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (mFilters.isEmpty()) {
            if (mLastOutputFramebufferId != -1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
            }
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        runPendingOnDrawTasks();
        int size = mFilters.size();
        if (!mIsInitialized || (size > 1 && mFrameBuffers == null)) {
            return;
        }
        int target = mLastOutputFramebufferId;
        if (target == -1) {
            int[] bound = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
            target = bound[0];
        }
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mFilters.get(i);
            if (i < size - 1) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                previousTexture = mFrameBufferTextures[i];
            } else {
                // A stage that binds its own target gets the chain's output id as well.
                if (mLastOutputFramebufferId != -1 && filter instanceof ArtFilter) {
                    ((ArtFilter) filter).setLastOutputFramebufferId(mLastOutputFramebufferId);
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target);
                GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (GPUImageFilter filter : mFilters) {
            filter.onDestroy();
        }
        destroyFramebuffers();
    }

    private void destroyFramebuffers() {
        OpenGlUtils.deleteFramebuffers(mFrameBuffers, mFrameBufferTextures);
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    /**
     * The framebuffer the last stage draws into. Effects whose own stage binds it override this.
     */
    public void setLastOutputFramebufferId(int framebufferId) {
        mLastOutputFramebufferId = framebufferId;
    }

    /**
     * The filter the progress values go to.
     */
    public void setAdjustableFilter(ArtFilter filter) {
        mAdjustableFilter = filter;
    }

    /**
     * Primary progress (0-100), handed on to the adjustable filter.
     */
    public void setProgress(int progress) {
        mProgress = progress;
        if (mAdjustableFilter != null) {
            mAdjustableFilter.setProgress(progress);
        }
    }

    /**
     * Secondary progress (0-100).
     */
    public void setSecondaryProgress(int progress) {
        mSecondaryProgress = progress;
    }

    /**
     * Maps a progress of 0-100 linearly onto min-max.
     */
    public float mapProgress(int progress, float min, float max) {
        return min + (max - min) * progress / 100f;
    }

    /**
     * Whether the effect offers a primary progress; effects that do override this.
     */
    public boolean hasProgress() {
        return false;
    }

    /**
     * Whether the effect offers a secondary progress as well.
     */
    public boolean hasSecondaryProgress() {
        return false;
    }
}
