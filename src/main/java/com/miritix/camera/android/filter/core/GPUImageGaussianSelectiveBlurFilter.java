/*
 * Blends each pixel between its own colour and a 3x3 Gaussian of its neighbours, according to its
 * distance from a centre point, in one fragment pass. The setters only store values. On every
 * draw, onDrawArraysPre copies them into the uniforms whose locations onInit looked up, so a
 * change shows on the next frame.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.PointF;
import android.opengl.GLES20;

/**
 * Blurs the picture outside a circle, which stays sharp with a soft edge. The circle's centre is
 * in texture coordinates (0..1, y down) and its radius a fraction of the width.
 */
public class GPUImageGaussianSelectiveBlurFilter extends GPUImageFilter {

    /**
     * A 3x3 Gaussian around textureCoordinate with taps blurStep apart, as lowp vec4 blurred.
     */
    static final String BLUR_SAMPLE = "" +
            "    lowp vec4 blurred = sharp * 4.0;\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate + vec2(blurStep.x, 0.0)) * 2.0;\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate - vec2(blurStep.x, 0.0)) * 2.0;\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate + vec2(0.0, blurStep.y)) * 2.0;\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate - vec2(0.0, blurStep.y)) * 2.0;\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate + blurStep);\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate - blurStep);\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate + vec2(blurStep.x, -blurStep.y));\n" +
            "    blurred += texture2D(inputImageTexture, textureCoordinate + vec2(-blurStep.x, blurStep.y));\n" +
            "    blurred /= 16.0;\n";

    /**
     * The weights are 4 for the centre, 2 for each side tap and 1 for each diagonal, which sum to
     * 16, hence the divide. Multiplying y by aspectRatio (height/width) measures distance in
     * widths, so the circle stays round on a non-square output. smoothstep gives 0 (sharp) up to
     * radius minus edge and 1 (blurred) from radius on.
     */
    public static final String SELECTIVE_BLUR_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp vec2 blurStep;\n" +
            "uniform lowp float excludeCircleRadius;\n" +
            "uniform highp vec2 excludeCirclePoint;\n" +
            "uniform lowp float excludeBlurSize;\n" +
            "uniform highp float aspectRatio;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 sharp = texture2D(inputImageTexture, textureCoordinate);\n" +
            BLUR_SAMPLE +
            "    highp vec2 point = vec2(textureCoordinate.x, textureCoordinate.y * aspectRatio);\n" +
            "    highp vec2 center = vec2(excludeCirclePoint.x, excludeCirclePoint.y * aspectRatio);\n" +
            "    highp float distanceFromCenter = distance(center, point);\n" +
            "    gl_FragColor = mix(sharp, blurred, smoothstep(excludeCircleRadius - excludeBlurSize, excludeCircleRadius, distanceFromCenter));\n" +
            "}";

    private int mBlurStepLocation;
    private int mRadiusLocation;
    private int mPointLocation;
    private int mEdgeLocation;
    private int mAspectRatioLocation;

    /**
     * By default pixels within 30/320 = 0.09375 of the width from the centre stay sharp and pixels
     * from 60/320 = 0.1875 on are fully blurred, with a ramp between. The centre starts in the
     * middle of the picture.
     */
    private float mBlurSize = 2.0f;
    private float mExcludeCircleRadius = 60.0f / 320.0f;
    private float mExcludeBlurSize = 30.0f / 320.0f;
    private final PointF mExcludeCirclePoint = new PointF(0.5f, 0.5f);

    public GPUImageGaussianSelectiveBlurFilter() {
        super(NO_FILTER_VERTEX_SHADER, SELECTIVE_BLUR_FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        // The locations come from the program that getProgram returns, so they are read after
        // super.onInit.
        mBlurStepLocation = GLES20.glGetUniformLocation(getProgram(), "blurStep");
        mRadiusLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCircleRadius");
        mPointLocation = GLES20.glGetUniformLocation(getProgram(), "excludeCirclePoint");
        mEdgeLocation = GLES20.glGetUniformLocation(getProgram(), "excludeBlurSize");
        mAspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected void onDrawArraysPre() {
        // Clamping to 1 keeps the divisions finite before any output size is set. With a 720x1280
        // output and blurSize 2, blurStep is (0.00278, 0.00156) and aspectRatio is 1.778.
        float width = Math.max(mOutputWidth, 1);
        float height = Math.max(mOutputHeight, 1);
        GLES20.glUniform2f(mBlurStepLocation, mBlurSize / width, mBlurSize / height);
        GLES20.glUniform1f(mRadiusLocation, mExcludeCircleRadius);
        GLES20.glUniform2f(mPointLocation, mExcludeCirclePoint.x, mExcludeCirclePoint.y);
        GLES20.glUniform1f(mEdgeLocation, mExcludeBlurSize);
        GLES20.glUniform1f(mAspectRatioLocation, height / width);
    }

    /**
     * @param blurSize the distance between blur taps, in pixels
     */
    public void setBlurSize(float blurSize) {
        mBlurSize = blurSize;
    }

    /**
     * @param point the centre of the sharp circle, in texture coordinates
     */
    public void setExcludeCirclePoint(PointF point) {
        // Copies the coordinates, so later changes to the caller's PointF do not move the circle.
        // A null point throws NullPointerException.
        mExcludeCirclePoint.set(point.x, point.y);
    }
}
