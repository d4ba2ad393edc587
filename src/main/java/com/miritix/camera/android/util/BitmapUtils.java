/*
 * Bitmap helpers: wrapping a bitmap in a rounded-corner drawable, trimming a rectangle in place to
 * a target aspect ratio by cutting equal amounts from opposite sides, and drawing one bitmap
 * scaled and centered over a copy of another.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public class BitmapUtils {


    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, float dp) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // Converts the radius from dp to pixels so the corners look the same across screen
        // densities.
        roundedBitmapDrawable.setCornerRadius(DensityUtil.dpToPx(context, dp));
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }
    /**
     * 通过设定宽高比来裁剪原始的区域
     *
     * @param rect 原始的区域
     * @param aspectRatio 宽高比
     */
    public static void cropToAspectRatio(Rect rect, float aspectRatio) {
        if(rect == null) return;

        float w = rect.width();
        float h = rect.height();

        float imgRatio = w / h;
        if (imgRatio == aspectRatio) return;

        if (imgRatio < aspectRatio) {
            // h / w = 1 / aspectRatio
            // h = w / aspectRatio

            int deltaH = (int)(h - w / aspectRatio) / 2;
            // The rect is narrower than the target, so its height is cut from top and bottom. For
            // 1000x1000 to 16:9, (1000 - 562.5) truncates to 437, and halving that by integer
            // division cuts 218 from each side, leaving 1000x564.
            rect.set(rect.left, rect.top+deltaH, rect.right, rect.bottom-deltaH);
        } else {
            // w / h = aspectRatio
            // aspectRatio * h = w

            int deltaW = (int)(w - h * aspectRatio) / 2;
            // The rect is wider than the target, so its width is cut from left and right. For
            // 1920x1080 to 1.0, 420 is cut from each side, leaving 1080x1080. An odd difference
            // loses a pixel to integer halving.
            rect.set(rect.left + deltaW, rect.top, rect.right-deltaW, rect.bottom);
        }
    }

    /**
     * A copy of base with overlay drawn over its middle, scaled by scale.
     */
    public static Bitmap drawCentered(Bitmap base, Bitmap overlay, float scale) {
        // The copy is mutable ARGB_8888, so the overlay is drawn onto it and base is left as it
        // was.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        float width = overlay.getWidth() * scale;
        float height = overlay.getHeight() * scale;
        // Offsets center the scaled overlay: a 40x40 overlay at scale 0.5 on a 100x100 base fills
        // 20x20 at (40, 40). A larger overlay gets negative offsets and its edges are cut off.
        float left = (result.getWidth() - width) / 2f;
        float top = (result.getHeight() - height) / 2f;
        new Canvas(result).drawBitmap(overlay, null, new RectF(left, top, left + width, top + height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }
}
