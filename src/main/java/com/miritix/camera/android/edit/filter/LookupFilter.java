package com.miritix.camera.android.edit.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.core.GPUImageTwoInputFilter;
import com.miritix.camera.android.filter.shader.ShaderUtils;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * A store filter's colour lookup: its lookup image (lut.png, 8x8 tiles) as the second input of the
 * lookup shader. The image is uploaded on the GL thread at the first draw and deleted with the
 * filter.
 */
public class LookupFilter extends GPUImageTwoInputFilter {

    private final Bitmap lookup;
    private int lookupTexture = OpenGlUtils.NO_TEXTURE;

    public LookupFilter(Bitmap lookup) {
        super(NO_FILTER_VERTEX_SHADER,
                ShaderUtils.readAssetFile(CameraApp.getApplication(), "shader/artfilter/filter3/filter11.glsl"));
        this.lookup = lookup;
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                lookupTexture = OpenGlUtils.loadTexture(lookup, OpenGlUtils.NO_TEXTURE, false);
                setTexture2(lookupTexture, Rotation.NORMAL, false, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lookupTexture != OpenGlUtils.NO_TEXTURE) {
            GLES20.glDeleteTextures(1, new int[]{lookupTexture}, 0);
            lookupTexture = OpenGlUtils.NO_TEXTURE;
        }
    }
}
