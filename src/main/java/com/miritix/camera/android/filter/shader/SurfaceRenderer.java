package com.miritix.camera.android.filter.shader;

import android.content.Context;

/**
 * Draws the recorded frame buffer's texture onto the video encoder's input surface, in the
 * encoder's own GL context.
 */
public class SurfaceRenderer extends ScreenDrawer {

    public SurfaceRenderer(Context context) {
        super(context);
    }
}
