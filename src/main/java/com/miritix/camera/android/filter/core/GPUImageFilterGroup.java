package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters one after the other. Nested groups are flattened into the merged list; each
 * merged filter but the last draws into a framebuffer of the group's own, and the last one draws
 * into the framebuffer that was bound when the group was drawn.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    protected List<GPUImageFilter> mFilters;
    protected List<GPUImageFilter> mMergedFilters;
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    private final int[] mBoundFrameBuffer = new int[1];

    /**
     * @param filters the filters in drawing order; null starts an empty group
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
        if (mFilters == null) {
            mFilters = new ArrayList<GPUImageFilter>();
        }
        updateMergedFilters();
    }

    public void addFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        mFilters.add(filter);
        updateMergedFilters();
    }

    /**
     * Takes the filter out of this group or of a nested group, so destroying the group leaves it
     * alone. A filter that is not in the group is ignored.
     */
    public void removeFilter(GPUImageFilter filter) {
        if (filter == null) {
            return;
        }
        if (!mFilters.remove(filter)) {
            for (GPUImageFilter child : mFilters) {
                if (child instanceof GPUImageFilterGroup) {
                    ((GPUImageFilterGroup) child).removeFilter(filter);
                }
            }
        }
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        OpenGlUtils.deleteFramebuffers(mFrameBuffers, mFrameBufferTextures);
        mFrameBuffers = null;
        mFrameBufferTextures = null;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        int count = mMergedFilters.size() - 1;
        if (count > 0) {
            mFrameBuffers = new int[count];
            mFrameBufferTextures = new int[count];
            int[] frameBuffer = new int[1];
            int[] texture = new int[1];
            for (int i = 0; i < count; i++) {
                frameBuffer[0] = -1;
                texture[0] = -1;
                OpenGlUtils.bindFrameBufferToTexture(width, height, frameBuffer, texture);
                mFrameBuffers[i] = frameBuffer[0];
                mFrameBufferTextures[i] = texture[0];
            }
        }
    }

    @Override
    public void onCameraSizeChanged(int width, int height) {
        super.onCameraSizeChanged(width, height);
        for (GPUImageFilter filter : mFilters) {
            filter.onCameraSizeChanged(width, height);
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        int size = mMergedFilters.size();
        if (!mIsInitialized || size == 0 || (size > 1 && mFrameBuffers == null)) {
            return;
        }
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mBoundFrameBuffer, 0);
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            boolean isLast = i == size - 1;
            filter.frameBufferBaseId = isLast ? mBoundFrameBuffer[0] : mFrameBuffers[i];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, filter.frameBufferBaseId);
            if (!isLast) {
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // The first filter reads the caller's input as given. The later ones read a
            // framebuffer texture, whose rows run bottom-up, so they read it flipped.
            if (i == 0) {
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureFlipBuffer);
            }
            if (!isLast) {
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mMergedFilters;
    }

    /**
     * Rebuilds the flat list of filters that are drawn: nested groups are replaced by their own
     * merged filters.
     */
    public void updateMergedFilters() {
        if (mMergedFilters == null) {
            mMergedFilters = new ArrayList<GPUImageFilter>();
        } else {
            mMergedFilters.clear();
        }
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                mMergedFilters.addAll(group.getMergedFilters());
            } else {
                mMergedFilters.add(filter);
            }
        }
    }
}
