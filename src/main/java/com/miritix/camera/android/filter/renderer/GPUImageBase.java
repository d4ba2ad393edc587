package com.miritix.camera.android.filter.renderer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageGaussianSelectiveBlurFilter;
import com.miritix.camera.android.filter.core.GPUImageTiltShiftFilter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Holds a renderer, its filter and the GLSurfaceView that shows it. Subclasses make the renderer.
 * An optional selective blur or tilt-shift pass runs after the filter; touching the view moves its
 * sharp area while touch is enabled.
 */
public abstract class GPUImageBase {

    public enum ScaleType {
        /**
         * The picture fills the view; what sticks out is cut off.
         */
        CENTER_CROP,
        /**
         * The whole picture shows, centred, with bars where the aspects differ.
         */
        FIT_CENTER
    }

    protected BaseRenderer mRenderer;
    protected GLSurfaceView mGlSurfaceView;
    /**
     * The filter set by the caller, without the blur pass.
     */
    protected GPUImageFilter mFilter;
    protected ScaleType mScaleType = ScaleType.CENTER_CROP;

    private boolean mTouchEnabled;
    private boolean mSelectiveBlurEnabled;
    private boolean mTiltShiftEnabled;
    private GPUImageGaussianSelectiveBlurFilter mSelectiveBlurFilter;
    private GPUImageTiltShiftFilter mTiltShiftFilter;

    /**
     * @param touchEnabled whether touches move the blur's sharp area from the start
     */
    public GPUImageBase(Context context, boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
        mFilter = new GPUImageFilter();
        mRenderer = createRenderer(context);
    }

    /**
     * Called from the constructor, once mFilter is set.
     */
    public abstract BaseRenderer createRenderer(Context context);

    /**
     * Shows the renderer's output in the view, rendering only when asked (requestRender).
     */
    public void setGLSurfaceView(final GLSurfaceView view) {
        mGlSurfaceView = view;
        mGlSurfaceView.setEGLContextClientVersion(2);
        mGlSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mGlSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        mGlSurfaceView.setRenderer(mRenderer);
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGlSurfaceView.requestRender();
    }

    public void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    public void setRotation(Rotation rotation) {
        mRenderer.setRotation(rotation);
    }

    /**
     * Draws with the filter from the next frame on. The previous filter is destroyed on the GL
     * thread unless keepOldFilter is set, for a caller that goes on using it.
     */
    public void setFilter(GPUImageFilter filter, boolean keepOldFilter) {
        GPUImageFilter oldFilter = mFilter;
        mFilter = filter;
        mRenderer.switchFilter(currentFilter(), keepOldFilter ? oldFilter : null);
        requestRender();
    }

    /**
     * Runs the task on the GL thread once the next frame is drawn, when its pixels can be read.
     */
    public void runOnDraw(Runnable runnable) {
        mRenderer.runOnDrawEnd(runnable);
    }

    /**
     * The filter to draw: the caller's, followed by the blur pass when one is on.
     */
    private GPUImageFilter currentFilter() {
        GPUImageFilter effect = null;
        if (mSelectiveBlurEnabled) {
            effect = getSelectiveBlurFilter();
        } else if (mTiltShiftEnabled) {
            effect = getTiltShiftFilter();
        }
        if (effect == null) {
            return mFilter;
        }
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        filters.add(mFilter);
        filters.add(effect);
        return new GPUImageFilterGroup(filters);
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void disableTouch() {
        mTouchEnabled = false;
    }

    /**
     * Moves the sharp area of the blur pass that is on to the touched point.
     *
     * @return true when the touch was used
     */
    public boolean handleTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mGlSurfaceView == null || mGlSurfaceView.getWidth() == 0
                || mGlSurfaceView.getHeight() == 0) {
            return false;
        }
        float x = event.getX() / mGlSurfaceView.getWidth();
        float y = event.getY() / mGlSurfaceView.getHeight();
        if (mSelectiveBlurEnabled) {
            getSelectiveBlurFilter().setExcludeCirclePoint(new PointF(x, y));
        } else if (mTiltShiftEnabled) {
            getTiltShiftFilter().setFocusCenter(y);
        } else {
            return false;
        }
        requestRender();
        return true;
    }

    /**
     * Turns the selective blur pass on or off; on, it replaces a tilt-shift pass and touches move
     * its circle.
     */
    public void setSelectiveBlurEnabled(boolean enabled) {
        if (enabled == mSelectiveBlurEnabled) {
            return;
        }
        mSelectiveBlurEnabled = enabled;
        if (enabled) {
            mTiltShiftEnabled = false;
            mTouchEnabled = true;
        }
        mRenderer.switchFilter(currentFilter(), null);
        requestRender();
    }

    public boolean isSelectiveBlurEnabled() {
        return mSelectiveBlurEnabled;
    }

    public GPUImageGaussianSelectiveBlurFilter getSelectiveBlurFilter() {
        if (mSelectiveBlurFilter == null) {
            mSelectiveBlurFilter = new GPUImageGaussianSelectiveBlurFilter();
        }
        return mSelectiveBlurFilter;
    }

    public void setSelectiveBlurSize(float size) {
        getSelectiveBlurFilter().setBlurSize(size);
        requestRender();
    }

    /**
     * Turns the tilt-shift pass on or off; on, it replaces a selective blur pass and touches move
     * its sharp band.
     */
    public void setTiltShiftEnabled(boolean enabled) {
        if (enabled == mTiltShiftEnabled) {
            return;
        }
        mTiltShiftEnabled = enabled;
        if (enabled) {
            mSelectiveBlurEnabled = false;
            mTouchEnabled = true;
        }
        mRenderer.switchFilter(currentFilter(), null);
        requestRender();
    }

    public boolean isTiltShiftEnabled() {
        return mTiltShiftEnabled;
    }

    public GPUImageTiltShiftFilter getTiltShiftFilter() {
        if (mTiltShiftFilter == null) {
            mTiltShiftFilter = new GPUImageTiltShiftFilter();
        }
        return mTiltShiftFilter;
    }

    public void setTiltShiftBlurSize(float size) {
        getTiltShiftFilter().setBlurSize(size);
        requestRender();
    }

    /**
     * A fresh, uninitialised filter of the same class as the given one, for a second GL context
     * (a filter's program belongs to the context it was built in). It is made through the class's
     * no-argument constructor; for a class without one it is a plain copy filter.
     */
    public GPUImageFilter getNewFilterInstance(GPUImageFilter filter) {
        if (filter == null) {
            return new GPUImageFilter();
        }
        try {
            return filter.getClass().newInstance();
        } catch (Exception e) {
            return new GPUImageFilter();
        }
    }

    /**
     * Destroys the filter on the GL thread at the next frame.
     */
    public void destroy() {
        mRenderer.runOnDraw(new Runnable() {
            @Override
            public void run() {
                mRenderer.destroy();
            }
        });
        requestRender();
    }
}
