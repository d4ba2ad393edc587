package com.miritix.camera.android.artfilter;

/**
 * A single art stage with its own program. It draws into the output framebuffer set through
 * setLastOutputFramebufferId (or one of that setter's other names), or into the bound one; the
 * multi-pass stages that extend it drive their own child filters and framebuffers.
 */
public class FramebufferArtFilter extends ArtFilter {

    public FramebufferArtFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * How much the effect enlarges its input; 1 for none.
     */
    public float getEffectScale() {
        return 1f;
    }
}
