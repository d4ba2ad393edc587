/*
 * Blends a decoded drawable into the input: the constructor decodes the bitmap, onInit looks up
 * the uniforms and queues the upload onto texture unit 3, each draw binds that texture and sets
 * the sampler and brightness, and onDestroy deletes the texture. The shader overlays the layer,
 * mixes it in by u_Strength, adds the brightness and clamps.
 */
package com.miritix.camera.android.artfilter.postprocess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.miritix.camera.android.artfilter.FramebufferArtFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

/**
 * Lays a drawable (paper, canvas, stroke texture) over the input with an overlay blend, bound on
 * texture unit 3 as inputImageTexture2. Progress sets the blend strength between the given bounds;
 * the brightness is added after the blend.
 */
public class TextureOverlayFilter extends FramebufferArtFilter {

    /**
     * With base 0.3 and layer 0.8 the overlay is 0.48; strength 0.5 gives 0.39, and a brightness
     * of 0.05 lifts that to 0.44. Strength 0 leaves only base plus brightness.
     */
    private static final String FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform float u_Strength;\n" +
            "uniform float u_Brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 layer = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "    vec3 overlay = mix(2.0 * base.rgb * layer,\n" +
            "            1.0 - 2.0 * (1.0 - base.rgb) * (1.0 - layer), step(0.5, base.rgb));\n" +
            "    vec3 result = mix(base.rgb, overlay, u_Strength) + u_Brightness;\n" +
            "    gl_FragColor = vec4(clamp(result, 0.0, 1.0), base.a);\n" +
            "}";

    /**
     * Kept after the upload, so a re-init can upload it again once onDestroy has reset textureId.
     */
    private final Bitmap textureBitmap;
    /**
     * -1 means no texture is uploaded; the queued upload only runs then, and onDestroy sets it
     * back.
     */
    private int textureId = -1;
    private int texture2Location;
    private int brightnessLocation;

    private final float brightness;

    public TextureOverlayFilter(Context context, int drawableId) {
        // Defaults: strength between 0 and 1, and no brightness.
        this(context, drawableId, 0f, 1f, 0f);
    }

    public TextureOverlayFilter(Context context, int drawableId, float minStrength, float maxStrength,
                                float brightness) {
        this(context, drawableId, FRAGMENT_SHADER, minStrength, maxStrength, brightness);
    }

    /**
     * For stages that use the drawable texture in a shader of their own.
     */
    protected TextureOverlayFilter(Context context, int drawableId, String fragmentShader,
                                   float minStrength, float maxStrength, float brightness) {
        // maxStrength is passed twice, once as the upper bound and once as the last base argument.
        super(fragmentShader, minStrength, maxStrength, maxStrength);
        this.brightness = brightness;
        // decodeResource runs on the constructing thread and returns null for an undecodable
        // resource, in which case no texture is ever uploaded.
        textureBitmap = BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    @Override
    public void onInit() {
        super.onInit();
        texture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "u_Brightness");
        // Uploaded on the GL thread before the next draw, again after every re-init.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (textureId == -1 && textureBitmap != null) {
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    textureId = OpenGlUtils.loadTexture(textureBitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The sampler reads unit 3, the unit the texture was just bound to.
        GLES20.glUniform1i(texture2Location, 3);
        GLES20.glUniform1f(brightnessLocation, brightness);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }
}
