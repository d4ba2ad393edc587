package com.miritix.camera.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

public class BitmapUtils {


    public static RoundedBitmapDrawable createRoundedDrawable(Context context, Bitmap bitmap, float dp) {
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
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
            rect.set(rect.left, rect.top+deltaH, rect.right, rect.bottom-deltaH);
        } else {
            // w / h = aspectRatio
            // aspectRatio * h = w

            int deltaW = (int)(w - h * aspectRatio) / 2;
            rect.set(rect.left + deltaW, rect.top, rect.right-deltaW, rect.bottom);
        }
    }
}
