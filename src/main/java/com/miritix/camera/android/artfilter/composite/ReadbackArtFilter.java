/*
 * Renders the full ArtPipelineFilter into a private offscreen framebuffer, then draws that image
 * through blurFilter, a CompositeOutputFilter, into the framebuffer it was last given or the
 * default one, and reads the drawn pixels back into a bitmap. onOutputSizeChanged allocates the
 * private pair and passes its id array to the pipeline, so it must run before the first onDraw.
 */
package com.miritix.camera.android.artfilter.composite;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class ReadbackArtFilter extends FramebufferArtFilter {

    private ArtPipelineFilter pipelineFilter;
    private CompositeOutputFilter blurFilter;

    /**
     * Element 0 is -1 until onOutputSizeChanged allocates; the pipeline holds this same array as
     * its output target.
     */
    private int[] framebufferIds = new int[] {-1};
    private int[] textureIds = new int[] {-1};

    public ReadbackArtFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        pipelineFilter = new ArtPipelineFilter(context);
        blurFilter = new CompositeOutputFilter(context);
    }

    @Override
    public void onInit() {
        super.onInit();
        pipelineFilter.onInit();
        blurFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        pipelineFilter.onInitialized();
        blurFilter.onInitialized();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        pipelineFilter.onOutputSizeChanged(width, height);
        blurFilter.onOutputSizeChanged(width, height);
        OpenGlUtils.bindFrameBufferToTexture(width, height, framebufferIds, textureIds);
        if (pipelineFilter != null) {
            pipelineFilter.setOutputFramebuffer(framebufferIds);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        pipelineFilter.onDraw(textureId, cubeBuffer, textureBuffer);

        // -1 means no target was given, so drawing goes to the default framebuffer 0.
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        blurFilter.onDraw(textureIds[0], cubeBuffer, textureBuffer);

        // Reads the rendered frame back from the GPU into a bitmap
        int width = getOutputWidth();
        int height = getOutputHeight();
        Bitmap capturedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        IntBuffer buffer = IntBuffer.allocate(width * height);
        // glReadPixels reads from the framebuffer bound above and returns rows bottom row first,
        // per the GL convention, one int of four RGBA bytes per pixel; a 720x1280 output needs
        // 921,600 ints.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);

        capturedBitmap.copyPixelsFromBuffer(buffer);

        Log.d("adsf", "");
    }

    /**
     * Stores the id without calling super; onDraw reads it after the pipeline has run.
     */
    @Override
    public void setLastOutputFramebufferId(int id) {
        mLastOutputFramebufferId = id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pipelineFilter != null) {
            pipelineFilter.onDestroy();
        }

        if (blurFilter != null) {
            blurFilter.onDestroy();
        }

        if (framebufferIds[0] != -1) {
            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            framebufferIds[0] = -1;
        }
        if (textureIds[0] != -1) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            textureIds[0] = -1;
        }
    }
}
