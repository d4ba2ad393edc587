package com.miritix.camera.android.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.filter.core.GPUImageFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Copies a texture (a frame buffer's) onto the whole of the bound target, on the GL thread. Also
 * a task queue for that thread.
 */
public class ScreenDrawer extends GLTaskQueue {

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** A frame buffer's texture keeps the orientation it was drawn with. */
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final GPUImageFilter copy = new GPUImageFilter();
    private final FloatBuffer cubeBuffer = buffer(CUBE);
    private final FloatBuffer textureBuffer = buffer(TEXTURE);
    private int width, height;

    public ScreenDrawer(Context context) {
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void init() {
        copy.init();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        copy.onOutputSizeChanged(width, height);
    }

    public void draw(int textureId) {
        if (width > 0) {
            GLES20.glViewport(0, 0, width, height);
        }
        copy.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void release() {
        super.release();
        copy.destroy();
    }
}
