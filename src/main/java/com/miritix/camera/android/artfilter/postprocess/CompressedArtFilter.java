/*
 * Runs an ArtFilter chosen by id at reduced resolution when the frame exceeds a pixel budget, then
 * scales the result back to full size. Each frame a passthrough filter draws the input into a
 * scaled-down buffer, the art filter renders that into a second scaled buffer, and the same
 * passthrough filter draws the second buffer over the full-size target. onOutputSizeChanged fixes
 * compressionFactor and both buffer sizes, and onDraw derives the same scaled size from it, so the
 * two must agree.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.ArtFilter;
import com.miritix.camera.android.artfilter.factory.ArtFilterFactory;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.util.ScreenInfo;

import java.nio.FloatBuffer;

public class CompressedArtFilter extends ArtFilter {

    //ArtFilter获得中间层filter
    private ArtFilter artFilter;

    private GPUImageFilter passthroughFilter;

    private int[] scaledFramebuffer = new int[] {-1};
    private int[] scaledTexture = new int[] {-1};

    private int[] outputFramebuffer = new int[] {-1};
    private int[] outputTexture = new int[] {-1};

    /**
     * Evaluated once when the class loads: a sixth of the screen's width times height. For a
     * 1080x1920 screen that is 2,073,600 / 6 = 345,600 pixels; later changes to ScreenInfo do not
     * update it.
     */
    public static float pixelBudget = ScreenInfo.screenWidth * ScreenInfo.screenHeight * 1.0f / 6;

    /**
     * Divisor from full to scaled size, 1 meaning no scaling; onDraw divides by it, so it must be
     * positive and equal to the value used when the buffers were allocated.
     */
    public double compressionFactor = 1;

    /**
     * False keeps the full size however large the frame is.
     */
    private final boolean shouldScaleDown;

    public CompressedArtFilter(Context context, int filterId) {
        this(context, filterId, true);
    }

    public CompressedArtFilter(Context context, int filterId, boolean shouldScaleDown) {
        this.shouldScaleDown = shouldScaleDown;
        if(!shouldScaleDown) {
            compressionFactor = 1.0;
        }
        passthroughFilter = new GPUImageFilter();
        artFilter = ArtFilterFactory.createFilter(context, filterId);
    }

    @Override
    public void onInit() {
        super.onInit();
        passthroughFilter.onInit();
        // glGetError also clears the error flag, so each logged value covers only errors raised
        // since the previous check.
        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", " mGpuImageFilter onInit : " + GLES20.glGetError());
        artFilter.onInit();
        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", " mArtFilter onInit : " + GLES20.glGetError());
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        passthroughFilter.onInitialized();
        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", " mGpuImageFilter onInitialized : " + GLES20.glGetError());
        artFilter.onInitialized();
        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", " mArtFilter onInitialized : " + GLES20.glGetError());
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {

        // WE CHECK IF THE INCOMING FRAME IS LARGER THAN OUR BUDGET AND IF SO WE COMPRESS IT BY SCALING IT DOWN
        float pixelCount = width * height;
        // Scale by the square root so that the area, not each side, shrinks to the budget. With
        // the 345,600 budget a 1080x1920 frame gives sqrt(6) ≈ 2.449 and a 440x783 buffer (344,520
        // pixels); frames at or under the budget, or with scaling disabled, stay full size.
        if (pixelCount <= pixelBudget || !shouldScaleDown) {
            this.compressionFactor = 1;
        } else {
            this.compressionFactor = Math.sqrt(pixelCount / pixelBudget);
        }
        LogUtils.debug("mCompressionValue", "mCompressionValue : " + this.compressionFactor);
        int scaledW = (int)(width / this.compressionFactor);
        int scaledH = (int)(height / this.compressionFactor);

        artFilter.onOutputSizeChanged(scaledW, scaledH);
        passthroughFilter.onOutputSizeChanged(scaledW, scaledH);

        OpenGlUtils.bindFrameBufferToTexture(scaledW, scaledH, scaledFramebuffer, scaledTexture);
        OpenGlUtils.bindFrameBufferToTexture(scaledW, scaledH, outputFramebuffer, outputTexture);

        // The base keeps the full size, which onDraw reads through getOutputWidth and
        // getOutputHeight to recompute the scaled size.
        super.onOutputSizeChanged(width, height);
        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", "onOutputSizeChanged : " + GLES20.glGetError());

    }

    @Override
    public void onCameraSizeChanged(int width, int height) {
        super.onCameraSizeChanged(width, height);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", "onDraw : " + GLES20.glGetError());

        int previousViewportWidth = getOutputWidth();
        int previousViewportHeight = getOutputHeight();
        // Downscale: the passthrough draws the input into scaledFramebuffer at the scaled
        // viewport.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, scaledFramebuffer[0]);

        int scaledW = (int) (previousViewportWidth / this.compressionFactor);
        int scaledH = (int) (previousViewportHeight / this.compressionFactor);
        GLES20.glViewport(0, 0, scaledW, scaledH);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        passthroughFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        LogUtils.debug(GLES20.class.getSimpleName() + "glGetError", " mGpuImageFilter onDraw : " + GLES20.glGetError());

        // The art filter reads the scaled copy and is given outputFramebuffer as its final target.
        artFilter.setLastOutputFramebufferId(outputFramebuffer[0]);
        artFilter.onDraw(scaledTexture[0], cubeBuffer, textureBuffer);

        // Upscale into the inherited frameBufferBaseId if one is set, otherwise the default
        // framebuffer, with the viewport restored to full size.
        if (frameBufferBaseId != 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferBaseId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        GLES20.glViewport(0, 0, getOutputWidth(), getOutputHeight());

        passthroughFilter.onDraw(outputTexture[0], cubeBuffer, textureBuffer);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        passthroughFilter.onDestroy();
        artFilter.onDestroy();
        if (scaledFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(scaledFramebuffer.length, scaledFramebuffer, 0);
            scaledFramebuffer[0] = -1;
        }
        if (outputFramebuffer[0] != -1) {
            GLES20.glDeleteFramebuffers(outputFramebuffer.length, outputFramebuffer, 0);
            outputFramebuffer[0] = -1;
        }
        if (scaledTexture[0] != -1) {
            GLES20.glDeleteTextures(scaledTexture.length, scaledTexture, 0);
            scaledTexture[0] = -1;
        }
        if (outputTexture[0] != -1) {
            GLES20.glDeleteTextures(outputTexture.length, outputTexture, 0);
            outputTexture[0] = -1;
        }
    }
}
