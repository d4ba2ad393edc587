/*
 * Blurs a bitmap with RenderScript's built-in blur at radius 25, working on a half-size copy, so
 * the result is the smaller bitmap. All RenderScript objects are created and destroyed within each
 * call, and the elapsed time is logged.
 */
package com.miritix.camera.android.util;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.LogUtils;

public class BlurUtils {

    public static final Bitmap blur(Bitmap bitmap) {
        if(bitmap == null) return null;

        long t = System.currentTimeMillis();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Halving uses integer division: 1000x800 becomes 500x400, and a width of 1001 also
        // becomes 500.
        bitmap = Bitmap.createScaledBitmap(bitmap, width / 2, height / 2, false);

        RenderScript rs = RenderScript.create(CameraApp.getApplication());


        final ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());

        blurScript.setRadius(25f);
        blurScript.setInput(tmpIn);
        blurScript.forEach(tmpOut);
        // The blurred pixels are written into the scaled copy, which is returned; the caller's
        // bitmap is not changed.
        tmpOut.copyTo(bitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        blurScript.destroy();
        rs.destroy();
        LogUtils.info("BlurUtils", "time = " +(System.currentTimeMillis() -t));
        return bitmap;
    }
}
