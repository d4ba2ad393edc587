/*
 * Draws its input with a fragment shader read from the asset
 * shader/artfilter/filter3/filter11.glsl, plus a second image decoded from a drawable and bound on
 * texture unit 3 as inputImageTexture2. The bitmap is decoded in the constructor and uploaded to a
 * GL texture later through runOnDraw; onDestroy releases both the bitmap and the texture.
 */
package com.miritix.camera.android.artfilter.effect.retro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

public class BitmapOverlayFilter extends GPUImageFilter{
    private Bitmap overlayBitmap;
    /**
     * GL texture name of the uploaded bitmap: -1 until the queued upload runs, and -1 again after
     * onDestroy.
     */
    public int overlayTexture = -1;
    private int inputTextureLocation;

    /**
     * Static, so the asset is read once when the class loads, through the application context
     * rather than the constructor's context.
     */
    private static String filterShaderSource = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter3/filter11.glsl");
    public BitmapOverlayFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, filterShaderSource);
        setOverlayBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.o2));
    }

    @Override
    public void onInit() {
        super.onInit();
        // Runs after super.onInit because the lookup needs the program returned by getProgram().
        inputTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        // Before every draw, binds the overlay texture on unit 3 and points inputImageTexture2 at
        // that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, overlayTexture);
        GLES20.glUniform1i(inputTextureLocation, 3);
    }

    public void setOverlayBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous bitmap stays in place; a null bitmap
        // clears the field and queues no upload.
        if(bitmap != null && bitmap.isRecycled()){
            return;
        }
        overlayBitmap = bitmap;

        if(overlayBitmap == null){
            return;
        }

        // the texture is uploaded on the GL thread
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The upload happens only while overlayTexture is -1, so once a texture exists,
                // later setOverlayBitmap calls do not replace it. The bitmap is checked again here
                // because it can be recycled between queueing and running.
                if(overlayTexture == -1) {
                    if(bitmap.isRecycled()){
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    overlayTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the decoded bitmap this filter holds, then deletes the texture and resets its
        // name to -1.
        if(overlayBitmap != null && !overlayBitmap.isRecycled()){
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        int[] arr = new int[1];
        arr[0] = overlayTexture;
        GLES20.glDeleteTextures(arr.length, arr,0);
        overlayTexture = -1;
    }
}
