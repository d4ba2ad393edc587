/*
 * Renders in two steps each frame: the nested color pipeline draws the input texture into a
 * private framebuffer, then the mask filter combines that result with the original input and
 * writes to the chained output or the screen. The private framebuffer array is handed to the
 * nested pipeline by reference, so onOutputSizeChanged must run before onDraw, and both sides then
 * see the same ids. The child filters follow this filter's init, resize and destroy calls.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class BufferedArtFilter extends FramebufferArtFilter {

    private NestedArtFilter colorFilter;
    private BlurFilter maskFilter;


    public BufferedArtFilter(Context context){
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        colorFilter = new NestedArtFilter(context);
        // colorFilter becomes the adjustable filter, while maskFilter is driven only by the
        // explicit calls in this class.
        setAdjustableFilter(colorFilter);
        maskFilter = new BlurFilter(context);

    }



    @Override
    public void onInit() {
        super.onInit();
        colorFilter.onInit();
        maskFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        colorFilter.onInitialized();
        maskFilter.onInitialized();
    }



    /**
     * These are single-element arrays so OpenGlUtils can fill in the GL names; -1 marks that
     * nothing is allocated.
     */
    private int[] frameBuffers = {-1};
    private int[] frameBufferTextureArray = {-1};


    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        colorFilter.onOutputSizeChanged(width,height);
        maskFilter.onOutputSizeChanged(width, height);
        OpenGlUtils.bindFrameBufferToTexture(width, height,
                frameBuffers, frameBufferTextureArray);
        // This passes the array itself, not its value, so the nested pipeline's last pass writes
        // into this class's framebuffer.
        if(colorFilter!=null){
            colorFilter.setOutputFramebuffer(frameBuffers);
        }

    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        colorFilter.onDraw(textureId,cubeBuffer,textureBuffer);

        // The untouched input goes in as the second texture; the first is the nested pipeline's
        // output, drawn below.
        maskFilter.setTexture2( textureId,  mRotation,  mFlipHorizontal,  mFlipVertical);

        // Render into the chained output framebuffer if one was assigned, else to the screen
        if (mLastOutputFramebufferId != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mLastOutputFramebufferId);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        maskFilter.onDraw(frameBufferTextureArray[0], cubeBuffer, textureBuffer);

    }

    /**
     * The id is stored here and read in onDraw; -1 selects the default framebuffer.
     */
    @Override
    public void setLastOutputFramebufferId(int outputFramebufferId){
        mLastOutputFramebufferId = outputFramebufferId;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(colorFilter!=null){
            colorFilter.onDestroy();
        }
        if(maskFilter!=null){
            maskFilter.onDestroy();
        }
        // Resetting to -1 lets a repeated onDestroy skip deleting names that are already freed.
        if(frameBuffers[0] != -1){
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers[0] = -1;
        }
        if(frameBufferTextureArray[0] != -1){
            GLES20.glDeleteTextures(frameBufferTextureArray.length, frameBufferTextureArray,0);
            frameBufferTextureArray[0] = -1;
        }
    }

}
