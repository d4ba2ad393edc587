/*
 * Runs five rendering passes per frame through four private framebuffers: a tone pass and a
 * separate pass on the original input, a two-input combine of those results, a curve pass, and a
 * lookup-texture pass into a framebuffer supplied from outside. Each stage owns one framebuffer
 * and texture pair, allocated in onOutputSizeChanged and freed in onDestroy. Calls must come in
 * order: onInit, onInitialized, onOutputSizeChanged, setOutputFramebuffer, then onDraw, because
 * onDraw reads the stage textures and dereferences outputFramebuffer.
 */
package com.miritix.camera.android.artfilter.effects.grain;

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

    private FilterGroup toneFilter;
    private GradientFilter grainFilter;
    private TwoInputGaussianFilter blendFilter;
    private ColorCurveFilter curveFilter;
    private LookupTextureFilter lookupFilter;

    /**
     * The array is held by reference, and onDraw reads element 0 at draw time, so a caller that
     * reallocates into the same array is picked up without another call. It is null until set, and
     * onDraw requires it.
     */
    private int[] outputFramebuffer ;
    public void setOutputFramebuffer(final int[] outputFramebuffer){
        this.outputFramebuffer = outputFramebuffer;
    }

    public MultiPassArtFilter(Context context){
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
           toneFilter = SupportAwareFilterFactory.createFilter(context,2.0F);
            grainFilter = new GradientFilter(context,-4.0f,1.0f);
            blendFilter = new TwoInputGaussianFilter(context);
           curveFilter =   new ColorCurveFilter(context);
             // Only curveFilter is registered as the adjustable filter; the other stage filters are
             // driven directly by this class's lifecycle methods.
             setAdjustableFilter(curveFilter);
            lookupFilter = new LookupTextureFilter(context);


    }



    /**
     * The child programs are initialized after this filter's own, in the same stage order that
     * onDestroy uses.
     */
    @Override
    public void onInit() {
        super.onInit();
        toneFilter.onInit();
        grainFilter.onInit();
        blendFilter.onInit();
        curveFilter.onInit();
        lookupFilter.onInit();
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        toneFilter.onInitialized();
        grainFilter.onInitialized();
        blendFilter.onInitialized();
        curveFilter.onInitialized();
        lookupFilter.onInitialized();
    }




    /**
     * These are the stage framebuffer and texture pairs; element 0 holds the GL name and -1 means
     * not allocated. Each stage's texture is what its pass renders into, for a later pass to read.
     */
    private int[] stage1Framebuffer = {-1};
    private int[] stage1Texture = {-1};
    private int[] stage2Framebuffer = {-1};
    private int[] stage2Texture = {-1};
    private int[] stage3Framebuffer = {-1};
    private int[] stage3Texture = {-1};
    private int[] stage4Framebuffer = {-1};
    private int[] stage4Texture = {-1};

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // Every child is resized to the same output size, because all stages draw full-frame with
        // the same cube and texture buffers.
        toneFilter.onOutputSizeChanged(width, height);
        grainFilter.onOutputSizeChanged(width, height);
        blendFilter.onOutputSizeChanged(width, height);
        curveFilter.onOutputSizeChanged(width, height);
        lookupFilter.onOutputSizeChanged(width, height);
        // Only the first stage passes the inherited isSupportGLExtensions flag; the others use the
        // shorter overload.
        OpenGlUtils.bindFrameBufferToTexture(width, height,
                stage1Framebuffer, stage1Texture, isSupportGLExtensions);
        OpenGlUtils.bindFrameBufferToTexture(width, height,
                stage2Framebuffer, stage2Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage3Framebuffer, stage3Texture);
        OpenGlUtils.bindFrameBufferToTexture(width, height, stage4Framebuffer, stage4Texture);


    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        //Apply tone map
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage1Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);


        // The tone filter is also told which framebuffer is its target, in addition to the binding
        // above.
        toneFilter.setLastOutputFramebufferId(stage1Framebuffer[0]);
        toneFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        // Each pass rebinds framebuffer 0 after drawing, so no stage framebuffer stays bound
        // between passes.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);


        //Apply grain map
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage2Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // This pass samples the original input, not stage 1, so the tone result and this result
        // are independent until they are combined.
        grainFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //Combine the tone and grain passes
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage3Framebuffer[0]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Stage 1's tone result is the second input and stage 2's result is the first; swapping
        // them changes which image each shader slot receives.
        blendFilter.setTexture2(stage1Texture[0], mRotation, mFlipHorizontal, mFlipVertical);

        blendFilter.onDraw(stage2Texture[0], cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //Apply color curve
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, stage4Framebuffer[0]);
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);


        curveFilter.onDraw(stage3Texture[0], cubeBuffer, textureBuffer);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //Apply lookup texture into the output framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer[0]);
        // The last pass draws into outputFramebuffer[0] and leaves it bound, so the caller's next
        // bind decides where further drawing goes.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // This reads the curve result from stage 4 and samples the lookup filter's own texture,
        // which it binds on unit 3.
        lookupFilter.onDraw(stage4Texture[0], cubeBuffer, textureBuffer);



    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if(toneFilter!=null){
            toneFilter.onDestroy();
        }
        if(grainFilter!=null){
            grainFilter.onDestroy();
        }
        if(blendFilter!=null){
            blendFilter.onDestroy();
        }
        if(curveFilter!=null){
            curveFilter.onDestroy();
        }
        if(lookupFilter!=null){
            lookupFilter.onDestroy();
        }
        // Names are reset to -1 after deletion so a repeated onDestroy deletes nothing twice.
        if(stage1Framebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(stage1Framebuffer.length, stage1Framebuffer, 0);
            stage1Framebuffer[0] = -1;
        }
        if(stage2Framebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(stage2Framebuffer.length, stage2Framebuffer, 0);
            stage2Framebuffer[0] = -1;
        }

        if(stage3Framebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(stage3Framebuffer.length, stage3Framebuffer, 0);
            stage3Framebuffer[0] = -1;
        }

        if(stage4Framebuffer[0] != -1){
            GLES20.glDeleteFramebuffers(stage4Framebuffer.length, stage4Framebuffer, 0);
            stage4Framebuffer[0] = -1;
        }

        if(stage1Texture[0] != -1){
            GLES20.glDeleteTextures(stage1Texture.length, stage1Texture,0);
            stage1Texture[0] = -1;
        }
        if(stage2Texture[0] != -1){
            GLES20.glDeleteTextures(stage2Texture.length, stage2Texture,0);
            stage2Texture[0] = -1;
        }
        if(stage3Texture[0] != -1){
            GLES20.glDeleteTextures(stage3Texture.length, stage3Texture,0);
            stage3Texture[0] = -1;
        }
        if(stage4Texture[0] != -1){
            GLES20.glDeleteTextures(stage4Texture.length, stage4Texture,0);
            stage4Texture[0] = -1;
        }
    }
}
