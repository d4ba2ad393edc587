/*
 * Turns a bean into a bitmap in one of two ways. A resource sample is decoded straight from the
 * app resources, with no sampling and no turn. A file is first measured with inJustDecodeBounds,
 * then decoded at a power-of-two sample, then rotated by the bean's degree.
 */
package com.miritix.camera.android.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.image.source.PhotoSourceBean;

/**
 * Decodes a PhotoSourceBean into an upright bitmap for the editors, at most MAX_SIDE on its longer
 * side. A sample bean decodes its drawable.
 */
public class BitmapLoader {

    private static final int MAX_SIDE = 2048;

    public static Bitmap loadBitmap(PhotoSourceBean bean) {
        if (bean == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (PhotoSourceBean.PhotoSourceType.isResource(bean.getType())) {
            return BitmapFactory.decodeResource(CameraApp.getApplication().getResources(), bean.getResouceId(), options);
        }
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bean.getPath(), options);
        options.inSampleSize = 1;
        // The sample doubles until the longer side fits. Example: for 6000 x 4000, 6000/1 and
        // 6000/2 are over 2048, 6000/4 = 1500 is not, so inSampleSize is 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(bean.getPath(), options);
        // A failed decode passes its null through; 0 or 360 degrees needs no turn.
        if (bitmap == null || bean.getDegree() % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(bean.getDegree());
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself when the matrix changes nothing, so the
        // source is recycled only when a new bitmap was made.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
