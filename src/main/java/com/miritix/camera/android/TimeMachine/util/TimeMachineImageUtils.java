package com.miritix.camera.android.TimeMachine.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.miritix.camera.android.TimeMachine.model.TimeMachineSource;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.image.GPUImage;
import com.miritix.camera.android.util.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * The time machine's extra layers: the grey hair texture and the face/hair mask.
 */
public class TimeMachineImageUtils {

    /** Longest side of the mask; it is sampled smoothly, so it need not match the photo. */
    private static final int MASK_SIZE = 512;
    /** Face contour: the jaw 0-12, then the upper contour 13-19 back to the left. */
    private static final int CONTOUR_POINTS = 20;

    /**
     * In the background: the photo's shading in the given colour (its grey levels lighten or darken
     * the colour), the texture of greyed hair. The callback may come on any thread.
     */
    public static void applyTexture(final Bitmap source, final GPUImage.ResultCallback<Bitmap> callback, final int color) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                float r = Color.red(color) / 255f;
                float g = Color.green(color) / 255f;
                float b = Color.blue(color) / 255f;
                // grey = luminance; out = colour x (0.35 x 255 + 0.65 x grey)
                float[] grey = {0.299f, 0.587f, 0.114f};
                float[] m = new float[20];
                float[] scale = {r, g, b};
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        m[row * 5 + col] = grey[col] * 0.65f * scale[row];
                    }
                    m[row * 5 + 4] = 0.35f * 255 * scale[row];
                }
                m[18] = 1f;
                Bitmap texture = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(m)));
                new Canvas(texture).drawBitmap(source, 0, 0, paint);
                callback.onResult(texture);
            }
        });
    }

    /**
     * In the background: a mask of the photo from its face landmarks, red where the face is and
     * green where the hair is (a band around the top and sides of the face); black everywhere when
     * there is no face. The callback comes on the main thread.
     */
    public static void detectMask(final Bitmap source, final WeakReference<MaskCallback> callback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap mask = createMask(source, TimeMachineSource.detectLandmarks(source));
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MaskCallback maskCallback = callback.get();
                        if (maskCallback != null) {
                            maskCallback.onMaskReady(mask);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap createMask(Bitmap source, float[] points) {
        float scale = Math.min(1f, MASK_SIZE * 1f / Math.max(source.getWidth(), source.getHeight()));
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.BLACK);
        if (points == null) {
            return mask;
        }
        canvas.scale(scale, scale);
        Path face = new Path();
        RectF box = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 0; i < CONTOUR_POINTS; i++) {
            float x = points[i * 2];
            float y = points[i * 2 + 1];
            if (i == 0) {
                face.moveTo(x, y);
            } else {
                face.lineTo(x, y);
            }
            box.union(x, y);
        }
        face.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        RectF hair = new RectF(box.left - box.width() * 0.25f, box.top - box.height() * 0.35f,
                box.right + box.width() * 0.25f, box.top + box.height() * 0.75f);
        canvas.drawOval(hair, paint);
        paint.setColor(Color.RED);
        canvas.drawPath(face, paint);
        return mask;
    }
}
