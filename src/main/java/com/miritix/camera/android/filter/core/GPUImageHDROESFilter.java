package com.miritix.camera.android.filter.core;

/**
 * Draws a camera texture with an HDR look: shadows are lifted, highlights compressed and the
 * colours slightly saturated, so both ends of a high-contrast scene keep detail.
 */
public class GPUImageHDROESFilter extends GPUImageOESFilter {
    public static final String HDR_OES_FRAGMENT_SHADER = "" +
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            " \n" +
            "const vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    // Reinhard-style curve scaled so that white stays white.\n" +
            "    float mapped = luminance * 1.6 / (1.0 + 0.6 * luminance);\n" +
            "    vec3 toned = color.rgb * (mapped / max(luminance, 0.0001));\n" +
            "    vec3 gray = vec3(dot(toned, luminanceWeighting));\n" +
            "    gl_FragColor = vec4(clamp(mix(gray, toned, 1.15), 0.0, 1.0), color.a);\n" +
            "}";

    public GPUImageHDROESFilter() {
        super(HDR_OES_FRAGMENT_SHADER);
    }
}
