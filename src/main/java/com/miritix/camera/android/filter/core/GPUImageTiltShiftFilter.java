/*
 * Blurs the rows above and below a sharp horizontal band, using the same 3x3 Gaussian taps as the
 * selective blur and choosing per pixel by its y coordinate alone. The setters only store values,
 * and onDrawArraysPre copies them into the uniforms found by onInit on every draw.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

/**
 * A miniature look: a horizontal band stays sharp and the picture blurs above and below it, with
 * a soft transition. The band is given in texture coordinates (0..1, y down).
 */
public class GPUImageTiltShiftFilter extends GPUImageFilter {
    /**
     * The first term is 1 at or above top minus fall-off and 0 from top downwards. The second
     * rises from 0 at bottom to 1 at bottom plus fall-off. With the defaults (0.4, 0.6, 0.2), rows
     * 0.4 to 0.6 stay sharp, and rows with y up to 0.2 or from 0.8 on are fully blurred. The clamp
     * keeps the sum at 1 where the two ramps overlap.
     */
    public static final String TILT_SHIFT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 blurStep;\n" +
            "uniform highp float topFocusLevel;\n" +
            "uniform highp float bottomFocusLevel;\n" +
            "uniform highp float focusFallOffRate;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            GPUImageGaussianSelectiveBlurFilter.BLUR_SAMPLE +
            "    lowp float blurIntensity = 1.0 - smoothstep(topFocusLevel - focusFallOffRate, topFocusLevel, textureCoordinate.y);\n" +
            "    blurIntensity += smoothstep(bottomFocusLevel, bottomFocusLevel + focusFallOffRate, textureCoordinate.y);\n" +
            "    gl_FragColor = mix(sharp, blurred, clamp(blurIntensity, 0.0, 1.0));\n" +
            "}";

    private int mBlurStepLocation;
    private int mTopFocusLevelLocation;
    private int mBottomFocusLevelLocation;
    private int mFocusFallOffRateLocation;

    private float mBlurSize = 2.0f;
    private float mTopFocusLevel = 0.4f;
    private float mBottomFocusLevel = 0.6f;
    private float mFocusFallOffRate = 0.2f;

    public GPUImageTiltShiftFilter() {
        super(NO_FILTER_VERTEX_SHADER, TILT_SHIFT_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        mBlurStepLocation = GLES20.glGetUniformLocation(getProgram(), "blurStep");
        mTopFocusLevelLocation = GLES20.glGetUniformLocation(getProgram(), "topFocusLevel");
        mBottomFocusLevelLocation = GLES20.glGetUniformLocation(getProgram(), "bottomFocusLevel");
        mFocusFallOffRateLocation = GLES20.glGetUniformLocation(getProgram(), "focusFallOffRate");
    }

    @Override
    protected void onDrawArraysPre() {
        // Turns the pixel spacing into texture units. The max keeps a zero size from causing a
        // division by zero.
        GLES20.glUniform2f(mBlurStepLocation, mBlurSize / Math.max(mOutputWidth, 1),
                mBlurSize / Math.max(mOutputHeight, 1));
        GLES20.glUniform1f(mTopFocusLevelLocation, mTopFocusLevel);
        GLES20.glUniform1f(mBottomFocusLevelLocation, mBottomFocusLevel);
        GLES20.glUniform1f(mFocusFallOffRateLocation, mFocusFallOffRate);
    }

    /**
     * @param blurSize the distance between blur taps, in pixels
     */
    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
    }

    /**
     * Moves the sharp band, keeping its height, so that its middle lies at y.
     */
    public void setFocusCenter(float y) {
        // With the default band (0.4 to 0.6) and y = 0.3, halfHeight is 0.1 and the band becomes
        // 0.2 to 0.4.
        float halfHeight = (mBottomFocusLevel - mTopFocusLevel) / 2;
        mTopFocusLevel = y - halfHeight;
        mBottomFocusLevel = y + halfHeight;
    }
}
