package com.miritix.camera.android.shoot.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Small view helpers of the camera page.
 */
public class ShootUiUtils {

    /**
     * mm:ss, for example 65400 ms gives "01:05".
     */
    public static String formatDuration(Long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Shows the icon tinted with the colour (or colour list) resource.
     */
    public static void tintImage(int iconRes, int colorRes, ImageView imageView, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, iconRes);
        if (drawable == null) {
            return;
        }
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(drawable, ContextCompat.getColorStateList(context, colorRes));
        imageView.setImageDrawable(drawable);
    }
}
