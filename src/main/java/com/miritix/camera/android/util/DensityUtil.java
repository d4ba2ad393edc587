package com.miritix.camera.android.util;

import android.content.Context;

/**
 * dp to pixel conversion, rounded to the nearest pixel.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
