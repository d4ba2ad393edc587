/*
 * Shared base for GLSurfaceView renderers that draw through a GPUImageFilter. Other threads hand
 * GL work to rendering through two synchronised queues that runAll drains. Filter swaps go through
 * the same queue, so the old filter is destroyed and the new one initialised only when a subclass
 * drains that queue. Rotation and flip settings are stored here, and subclasses turn them into
 * texture coordinates in adjustTextureCoords.
 */
package com.miritix.camera.android.filter.renderer;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageHDROESFilter;
import com.miritix.camera.android.filter.core.GPUImageOESFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for camera render
 */
public abstract class BaseRenderer implements GLSurfaceView.Renderer {
    /**
     * Full-screen quad in clip space, ordered bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] CUBE_VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f
    };

    public static final float[] FLIPPED_TEXTURE_COORDS = {
            -1.0f, 1.0f,
            1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f
    };


    protected final Queue<Runnable> runOnDrawQueue;
    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer textureBuffer;
    protected final FloatBuffer flippedTextureBuffer;
    protected boolean keepFilterState;
    // Flip state of the texture coordinates.
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    protected int outputWidth;
    protected int outputHeight;

    protected final Queue<Runnable> runOnDrawEndQueue;
    protected GPUImageBase.ScaleType scaleType = GPUImageBase.ScaleType.CENTER_CROP;


    protected Rotation rotation;
    protected GPUImageFilter filter;
    // Is filter change.
    protected boolean wasFilterSwapped = false;
    protected boolean isDirty = false;
    protected boolean hasPendingRotation = false;
    protected final Object lock = new Object();

    public BaseRenderer(GPUImageFilter filter, boolean keepFilterState) {
        this.filter = filter;
        this.keepFilterState = keepFilterState;

        runOnDrawQueue = new LinkedList<Runnable>();
        runOnDrawEndQueue = new LinkedList<Runnable>();

        vertexBuffer = ByteBuffer
                .allocateDirect(CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(CUBE_VERTICES).position(0);

        // Sized to match TEXTURE_NO_ROTATION at 4 bytes per float. Its contents are not written in
        // this constructor.
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        flippedTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        // This calls the abstract adjustTextureCoords before the subclass constructor has run, so
        // that method must not rely on subclass fields being initialised.
        setFlipAndRotation(Rotation.NORMAL, false, false);

    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AppSettings.onGlSurfaceCreated();
    }
    
    
    public void destroy() {
        filter.destroy();
    }

    /**
     * Drains the queue in FIFO order while holding its lock, so producers block until the drain
     * ends. Because the lock is reentrant, a task that queues onto the same queue from this thread
     * runs in the same drain.
     */
    protected void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    public void switchFilter(final GPUImageFilter newFilter, final GPUImageFilter removedFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The swap is flagged only when the renderer was built with keepFilterState.
                wasFilterSwapped = keepFilterState;
                GPUImageFilter oldFilter = filter;
                filter = newFilter;
                // The filter being removed is never destroyed here. If the old filter is a group,
                // the removed filter is first detached from it, before the group is destroyed.
                if (oldFilter != null && oldFilter != removedFilter) {
                    if (oldFilter instanceof GPUImageFilterGroup) {
                        ((GPUImageFilterGroup) oldFilter).removeFilter(removedFilter);
                    }
                    oldFilter.destroy();
                }
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                // The output size stands in for the camera size, in the sensor's landscape order.
                filter.onOutputSizeChanged(outputWidth, outputHeight);
                filter.onCameraSizeChanged(outputHeight, outputWidth);
            }
        });
    }

    public void setScaleType(GPUImageBase.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Takes flipVertical before flipHorizontal, the reverse of setFlipAndRotation, and forwards
     * them by name. hasPendingRotation is raised under lock for the code that consumes it.
     */
    public void setRotationAndFlip(final Rotation rotation, final boolean flipVertical, final boolean flipHorizontal) {
        synchronized (lock) {
            hasPendingRotation = true;
            setFlipAndRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    /**
     * Texture coordinates are rebuilt on every call, even when the rotation is unchanged.
     */
    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        adjustTextureCoords();
    }


    public void setFlipAndRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }


    public void runOnDraw(final Runnable runnable) {
        synchronized (runOnDrawQueue) {
            runOnDrawQueue.add(runnable);
        }
    }

    public void runOnDrawEnd(final Runnable runnable) {
        synchronized (runOnDrawEndQueue) {
            runOnDrawEndQueue.add(runnable);
        }
    }

    /**
     * Any non-zero flip mirrors the coordinate, so 0.2 becomes 0.8.
     */
    protected float flipTexCoord(float flip, float coordinate) {
        return (flip != 0.0f) ? 1.0f - coordinate : coordinate;
    }



    public boolean usesOesTexture() {
        if (filter == null) {
            return false;
        }
        // These are exact class checks, so subclasses of these two filters do not count.
        if (filter.getClass() == GPUImageOESFilter.class || filter.getClass() == GPUImageHDROESFilter.class) {
            return true;
        }
        if (filter instanceof GPUImageFilterGroup) {
            GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
            // For a group, only the first merged filter is checked, and only against
            // GPUImageOESFilter.
            return group.getMergedFilters().get(0).getClass() == GPUImageOESFilter.class;
        }
        // Every other non-null filter samples an ordinary 2D texture.
        return false;

    }
    
    /**
     * glReadPixels reads from the current framebuffer, so this must run on the thread whose GL
     * context is current. The gl argument is not used.
     */
    public static Bitmap captureFrame(GL10 gl, final int width, final int height) {
    	int pixelArray[] = new int[width * height];
        IntBuffer ib = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE, ib);
        //调整像素顺序
        int[] array = ib.array();
        // GL returns rows bottom-up, so row h moves to row height - h - 1; with height 4, row 0
        // lands in row 3.
        for(int h=0;h<height;h++){
        	for(int w=0;w<width;w++){
        		pixelArray[w+((height-h-1)*width)] = array[w+h*width];
        	}
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelArray));  
        return bitmap; 
    }

    protected abstract void adjustTextureCoords();

}
