package com.miritix.camera.android.util;

import android.graphics.RectF;
import android.view.View;

/**
 * The rectangle a view covers on the screen, so rectangles of different views can be compared.
 */
public class ViewBoundsUtil {

    public static RectF getBounds(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new RectF(location[0], location[1],
                location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}
