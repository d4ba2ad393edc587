/*
 * Holds one photo through a lifecycle its owner drives. setBitmapPath stores the source, and
 * resume allows a decode that starts only once the view also has a size. onDecoded shows the
 * result and refits it, while cancel and recycle stop the work and let go of the bitmap. Three
 * matrices place the photo: baseMatrix fits it, zoomMatrix carries the pinch, double-tap and drag
 * changes, and drawMatrix combines the two after applyMatrix clamps the position. A cache, when
 * given, is shared with other views and owns the bitmaps it holds.
 */
package com.miritix.camera.android.image.tile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.android.image.tile.cache.TileLoadCallback;
import com.miritix.camera.android.util.AsyncTask;

/**
 * A full-screen viewer of one large photo: decodes it in the background down to the view's size
 * (inSampleSize), upright by its rotation, fits it in the middle, and lets it be zoomed by a pinch
 * or a double tap and moved while zoomed. A single tap goes to the OnViewTapListener.
 */
public class TileImageView extends ImageView {

    /**
     * Upper bound on zoomMatrix's scale relative to the fitted size; zoomBy keeps the zoom within
     * 1 to MAX_ZOOM.
     */
    private static final float MAX_ZOOM = 4f;

    private String path;
    private int degree;
    /**
     * With both useCache and a cache set, the cache owns the bitmap, so recycle and onCancelled
     * then leave it unrecycled for other pages that may still draw it.
     */
    private boolean useCache;
    private TileLoadCallback cache;
    private Bitmap bitmap;
    /**
     * Non-null while a decode runs; it blocks a second decode and is cleared in onPostExecute or
     * cancel.
     */
    private AsyncTask<Void, Void, Bitmap> decodeTask;
    /**
     * Set by resume and cleared by cancel; decode does nothing while it is false.
     */
    private boolean resumed;

    /**
     * Maps the bitmap into the view at fit size; fit rebuilds it after each decode or size change.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view pixels, applied after baseMatrix; its x scale is the zoom
     * level.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * baseMatrix followed by zoomMatrix plus the clamping shift, and the matrix the view actually
     * draws with.
     */
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    private DecodeListener decodeListener;
    private OnViewTapListener tapListener;

    public TileImageView(Context context) {
        super(context);
        // MATRIX makes the ImageView draw through setImageMatrix, so the matrices here decide the
        // layout.
        setScaleType(ScaleType.MATRIX);
        setBackgroundColor(Color.BLACK);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is per event, so zoomBy clamps each step against the zoom reached so
                // far.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // onSingleTapConfirmed waits out the double-tap window, so a double tap never also
                // reaches the tap listener.
                if (tapListener != null) {
                    tapListener.onViewTap(TileImageView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles the zoom. Above 1.01 (a margin for float error) it multiplies
                // by 1/zoom to get back to 1; otherwise it doubles around the tap, e.g. 1 becomes
                // 2 and 3 becomes 1.
                zoomBy(getZoom() > 1.01f ? 1f / getZoom() : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the photo with the finger; applyMatrix then clamps the pan.
                zoomMatrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * The photo to show and its rotation in degrees. With useCache the decoded photo is taken from
     * and kept in the shared cache.
     */
    public void setBitmapPath(String path, int degree, boolean useCache, TileLoadCallback cache) {
        // Only stores the values; nothing decodes until resume, and decode skips while a bitmap is
        // already set, so the old one stays until recycle.
        this.path = path;
        this.degree = degree;
        this.useCache = useCache;
        this.cache = cache;
    }

    public void setDecodeListener(DecodeListener listener) {
        decodeListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        tapListener = listener;
    }

    /** Starts the decode, once the view has its size. */
    public void resume() {
        // If the view has no width yet, decode returns early and onSizeChanged starts it later.
        resumed = true;
        decode();
    }

    /** Drops a decode still running. */
    public void cancel() {
        resumed = false;
        if (decodeTask != null) {
            decodeTask.cancel();
            // Clearing the task lets a later resume start a fresh decode.
            decodeTask = null;
        }
    }

    /** Lets go of the photo; a photo not kept in the cache is recycled. */
    public void recycle() {
        cancel();
        // The drawable is detached first so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (bitmap != null && !(useCache && cache != null)) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    private String cacheKey() {
        // The rotation is part of the key because the cached bitmap is already turned, e.g.
        // "/a.jpg#90". The view size is not part of it, so a cached bitmap keeps the sample picked
        // by whichever view decoded it.
        return path + "#" + degree;
    }

    private void decode() {
        // decode runs from both resume and onSizeChanged, so these guards let whichever call comes
        // last start the single decode.
        if (!resumed || bitmap != null || decodeTask != null || path == null || getWidth() == 0) {
            return;
        }
        // A cache hit is shown at once, with no background task.
        Bitmap cached = useCache && cache != null ? cache.get(cacheKey()) : null;
        if (cached != null) {
            onDecoded(cached);
            return;
        }
        // The size is read on the UI thread and captured, so the background work never queries the
        // view.
        final int width = getWidth();
        final int height = getHeight();
        decodeTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decodeFile(path, degree, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                decodeTask = null;
                // Only successful results are cached; a null still reaches onDecoded so the
                // listener learns of the failure.
                if (result != null && useCache && cache != null) {
                    cache.put(cacheKey(), result);
                }
                onDecoded(result);
            }

            @Override
            protected void onCancelled(Bitmap result) {
                // A cancelled result is never cached; it is recycled only when no cache is in use,
                // and otherwise just dropped.
                if (result != null && !(useCache && cache != null)) {
                    result.recycle();
                }
            }
        }.execute();
    }

    private void onDecoded(Bitmap result) {
        bitmap = result;
        if (result != null) {
            setImageBitmap(result);
            // A new photo always starts unzoomed.
            zoomMatrix.reset();
            fit();
        }
        if (decodeListener != null) {
            decodeListener.onDecodeFinished(this, result != null);
        }
    }

    /** Decodes the file with the largest power-of-two sample that still covers the view, upright. */
    static Bitmap decodeFile(String path, int degree, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // At 90 or 270 degrees the file's width becomes the shown height, so the sides are swapped
        // before they are compared with the view.
        boolean turned = degree % 180 != 0;
        int srcW = turned ? options.outHeight : options.outWidth;
        int srcH = turned ? options.outWidth : options.outHeight;
        options.inSampleSize = 1;
        // Doubles while the next sample still leaves both sides at least as big as the view.
        // Example: a 4000 x 3000 file at 90 degrees in a 1080 x 1920 view gives 3000 x 4000;
        // sample 2 leaves 1500 and 2000, both enough, but sample 4 leaves 750 < 1080, so it stops
        // at 2.
        while (srcW / (options.inSampleSize * 2) >= width && srcH / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null || degree % 360 == 0) {
            return decoded;
        }
        Matrix rotate = new Matrix();
        rotate.postRotate(degree);
        // For multiples of 90 the new bitmap has the swapped size, and filter true smooths the
        // resampling.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), rotate, true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size refits a photo that is already shown; if none is shown yet, this is where a
        // resumed view that was waiting for layout starts its decode.
        if (bitmap != null) {
            fit();
        } else {
            decode();
        }
    }

    /** Fits the photo in the middle of the view. */
    private void fit() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        // CENTER scales uniformly so the whole photo fits and centres it. Example: 2000 x 1500 in
        // 1080 x 1920 scales by 0.54 to 1080 x 810, leaving 555 px above and below.
        baseMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only ever gets uniform scales and translations, so its x scale stands for
        // both axes.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float x, float y) {
        float zoom = getZoom();
        // Clamps the factor so the new zoom stays within 1 to MAX_ZOOM: at zoom 3 a factor of 2
        // becomes 4/3, and at zoom 1 a factor of 0.5 becomes 1.
        factor = Math.max(1f / zoom, Math.min(factor, MAX_ZOOM / zoom));
        zoomMatrix.postScale(factor, factor, x, y);
        applyMatrix();
    }

    /** Keeps the photo over the view while zoomed, and in the middle along a side it doesn't fill. */
    private void applyMatrix() {
        if (bitmap == null) {
            return;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawMatrix.mapRect(rect);
        // Along each axis the photo is centred when it is no bigger than the view. Otherwise the
        // shift closes any gap at an edge: rect.left at 30 gives -30, and rect.right 50 short of
        // the width gives +50.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : Math.min(0, -rect.left) + Math.max(0, getWidth() - rect.right);
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : Math.min(0, -rect.top) + Math.max(0, getHeight() - rect.bottom);
        // The shift goes into zoomMatrix so the correction carries into the next gesture, and into
        // drawMatrix so this frame matches.
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, the pager must not take the drag as a page swipe.
        if (getParent() != null) {
            // A second finger also blocks the parent, so a pinch that starts at zoom 1 is not
            // taken as a swipe; the 1.01 margin matches onDoubleTap.
            getParent().requestDisallowInterceptTouchEvent(getZoom() > 1.01f || event.getPointerCount() > 1);
        }
        // Always true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    public interface DecodeListener {
        void onDecodeFinished(View view, boolean decoded);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
