/*
 * Draws its input through a fragment shader loaded from an asset, sampling a second texture made
 * from a bundled bitmap. The bitmap is decoded in the constructor, uploaded on the GL thread
 * during a later draw through runOnDraw, and bound to texture unit 3 before each draw; onDestroy
 * frees both.
 */
package com.miritix.camera.android.artfilter.effects.grain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

public class LookupTextureFilter extends GPUImageFilter {

    /**
     * The shader is read once when the class loads, so the application returned by CameraApp must
     * exist before this class is first used.
     */
    private static String fragmentShader = ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter3/filter11.glsl");
    private Bitmap lookupBitmap;
    private int inputTextureLocation;
    public int lookupTextureId = -1;

    public LookupTextureFilter(Context context){
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        setLookupBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.o2));
    }


    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up after the program is built; onDrawArraysPre depends on it.
        inputTextureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
    }


    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                lookupTextureId);
        GLES20.glUniform1i(inputTextureLocation, 3);
    }

    public void setLookupBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one is kept; null clears the field and
        // queues nothing.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        lookupBitmap = bitmap;
        if (lookupBitmap == null) {
            return;
        }

        // Upload the texture lazily on the GL thread
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The upload happens only when no texture exists yet, so once one is loaded, later
                // bitmaps change the field but not the GPU texture. The recycled check covers a
                // bitmap freed while the task was queued.
                if (lookupTextureId == -1) {
                    if (bitmap.isRecycled()) {
                        return;
                    }
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    lookupTextureId = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);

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
        if (lookupBitmap != null && !lookupBitmap.isRecycled()) {
            lookupBitmap.recycle();
            lookupBitmap = null;
        }
        GLES20.glDeleteTextures( 1, new int[]{
                lookupTextureId
        }, 0);
        // The id goes back to -1 so a later setLookupBitmap uploads again.
        lookupTextureId = -1;
    }
}
