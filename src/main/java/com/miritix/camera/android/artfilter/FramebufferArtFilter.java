package com.miritix.camera.android.artfilter;

import android.opengl.GLES20;

/**
 * A single art stage with its own program. It draws into the output framebuffer set through
 * setLastOutputFramebufferId, or into the bound one; the multi-pass stages that extend it drive
 * their own child filters and framebuffers.
 */
public class FramebufferArtFilter extends ArtFilter {

    private final boolean hasStrength;
    private final float minStrength;
    private final float maxStrength;
    private float strength;
    private int strengthLocation;

    public FramebufferArtFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        hasStrength = false;
        minStrength = 0f;
        maxStrength = 0f;
    }

    /**
     * For a stage whose fragment shader has a float u_Strength: it starts at the given strength,
     * and progress maps it onto minStrength-maxStrength.
     */
    protected FramebufferArtFilter(String fragmentShader, float minStrength, float maxStrength,
                                   float strength) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        hasStrength = true;
        this.minStrength = minStrength;
        this.maxStrength = maxStrength;
        this.strength = strength;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (hasStrength) {
            strengthLocation = GLES20.glGetUniformLocation(mGLProgId, "u_Strength");
        }
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (hasStrength) {
            GLES20.glUniform1f(strengthLocation, strength);
        }
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        if (hasStrength) {
            strength = mapProgress(progress, minStrength, maxStrength);
        }
    }

    /**
     * How much the effect enlarges its input; 1 for none.
     */
    public float getEffectScale() {
        return 1f;
    }
}
