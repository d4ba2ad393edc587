/*
 * Shows the photo fitted into the view, with a hair mask drawn over it in the chosen colour, and
 * lets a finger paint or erase that mask. intAutoHairBitmap stores the photo and runs segmentation
 * on a worker thread; the result becomes baseMask. rebuildMask then builds mask from baseMask plus
 * the recorded strokes. Touches draw the live stroke straight into mask and record it on release,
 * while undo and redo move strokes between two lists and rebuild. The task counter drops
 * segmentation results that arrive after a newer photo or onDestroy.
 */
package com.miritix.camera.android.edit.beauty.hair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.beauty.hair.HairEditFragment;
import com.miritix.camera.android.edit.beauty.hair.listener.StrokeChangeListener;
import com.miritix.camera.android.edit.beauty.hair.model.HairColorList;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.hairseg.HairSegmenter;

import java.util.ArrayList;

/**
 * The photo with its hair mask tinted in the chosen colour. The mask is the automatic hair mask
 * (found off the main thread; the fragment's loading overlay stays until then) plus the strokes:
 * the pencil paints hair, the eraser takes it away. Strokes of the open manual session can be
 * undone and redone; resetPath keeps them in the mask, resetState(false) drops them.
 */
public class HairView extends View {

    /** The tint's alpha at seek-bar 0, and what the seek bar's 0..100 adds on top. */
    private static final int BASE_ALPHA = 110;
    /**
     * With progress clamped to 0..100, the tint alpha runs from 110 to 240, so the tint never
     * turns fully opaque.
     */
    private static final int EXTRA_ALPHA = 130;

    private Bitmap source;
    /** The mask without this session's strokes, and with them. */
    private Bitmap baseMask;
    /**
     * An ALPHA_8 bitmap the size of the photo, so only coverage is stored and tintPaint supplies
     * the colour. Touch draws into it directly, and every rebuild replaces it with a new bitmap.
     */
    private Bitmap mask;

    /**
     * Finished strokes in drawing order; undo pops from the end.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    /**
     * A stack for redo, emptied whenever a new stroke is finished.
     */
    private final ArrayList<Stroke> undone = new ArrayList<>();
    /**
     * The stroke under the finger between down and up; it is not in strokes until released.
     */
    private Stroke current;

    private int color = HairColorList.getColors().get(0).getColor();
    private int alpha = BASE_ALPHA;
    private boolean showOriginal;
    private boolean paintingEnable;
    private boolean erase;
    /**
     * A generation number, raised by intAutoHairBitmap and onDestroy, so a worker result can tell
     * it is stale.
     */
    private int task;

    private final Matrix matrix = new Matrix();
    /**
     * Maps touch points from view coordinates back to photo pixels.
     */
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint tintPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The stroke width in screen pixels; each stroke converts it to photo pixels when it starts.
     */
    private final float strokeWidth;

    private HairEditFragment outListener;
    private StrokeChangeListener strokeListener;

    public HairView(Context context) {
        this(context, null);
    }

    public HairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DensityUtil.dpToPx(context, 24);
    }

    public void setOutListner(HairEditFragment listener) {
        outListener = listener;
    }

    public void setStrokenChangeListener(StrokeChangeListener listener) {
        strokeListener = listener;
    }

    /**
     * Shows the photo and finds its hair off the main thread; then the fragment's loading stops.
     */
    public void intAutoHairBitmap(final Bitmap bitmap) {
        source = bitmap;
        baseMask = null;
        mask = null;
        strokes.clear();
        undone.clear();
        showOriginal = false;
        // For example, photo A starts task 1 and photo B then starts task 2, so A's late result
        // sees 1 != 2 and is dropped.
        final int myTask = ++task;
        updateMatrix();
        invalidate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; the mask is applied on the UI thread only.
                final Bitmap found = HairSegmenter.segment(bitmap);
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myTask != task) {
                            return;
                        }
                        baseMask = found;
                        // strokes were cleared above, so mask becomes just the found mask, or an
                        // empty one if found is null.
                        rebuildMask();
                        if (outListener != null) {
                            outListener.stopLoading();
                        }
                    }
                });
            }
        }, "HairMask").start();
    }

    public void changeColor(int color) {
        this.color = color;
        showOriginal = false;
        invalidate();
    }

    /** progress is the seek bar's 0..100 extra alpha. */
    public void resetAlphaMatrix(int progress) {
        // Multiplying before dividing keeps integer precision: progress 50 gives 110 + 6500 / 100
        // = 175, and progress 150 clamps to 100 and gives 240.
        alpha = BASE_ALPHA + EXTRA_ALPHA * Math.max(0, Math.min(100, progress)) / 100;
        invalidate();
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    /** The photo at full size with the tinted hair. */
    public Bitmap getApplyBitmap() {
        if (source == null) {
            return null;
        }
        // A mutable copy keeps source untouched. mask has the photo's size and is drawn at 0,0
        // without the view matrix, so the result keeps full resolution.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (mask != null) {
            new Canvas(result).drawBitmap(mask, 0, 0, tint());
        }
        return result;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // An erase cannot be reverted in place, so the mask is rebuilt from baseMask with the
            // remaining strokes.
            undone.add(strokes.remove(strokes.size() - 1));
            rebuildMask();
            notifyStrokes();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            rebuildMask();
            notifyStrokes();
        }
    }

    /**
     * While false, onTouchEvent returns false and leaves touches to other views.
     */
    public void setPantingEnable(boolean enable) {
        paintingEnable = enable;
    }

    public void switchToDraw() {
        erase = false;
    }

    public void switchToErase() {
        erase = true;
    }

    /** Keeps this session's strokes in the mask; undo and redo start again from them. */
    public void resetPath() {
        resetState(true);
    }

    /** Ends the manual session: its strokes stay in the mask (keep) or are dropped. */
    public void resetState(boolean keep) {
        if (keep && mask != null) {
            // baseMask takes the current bitmap, and rebuildMask below makes a new mask, so later
            // touches never draw into baseMask. With keep false, the rebuild uses only the old
            // baseMask and the session's strokes are lost.
            baseMask = mask;
        }
        strokes.clear();
        undone.clear();
        rebuildMask();
        notifyStrokes();
    }

    /** Back to the first colour and no strokes, showing the effect. */
    public void reset() {
        // baseMask stays, so the automatic mask and any strokes kept by resetPath survive a reset.
        strokes.clear();
        undone.clear();
        color = HairColorList.getColors().get(0).getColor();
        alpha = BASE_ALPHA;
        showOriginal = false;
        paintingEnable = false;
        erase = false;
        rebuildMask();
        notifyStrokes();
    }

    /** Lets go of the photo and masks; intAutoHairBitmap loads them again. */
    public void onDestroy() {
        // Raising task makes a segmentation still running discard its result instead of bringing a
        // mask back.
        task++;
        source = null;
        baseMask = null;
        mask = null;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // updateMatrix needs a laid-out size; before layout it leaves the identity.
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(source, 0, 0, bitmapPaint);
        // showOriginal hides only the tint, which the compare view uses.
        if (!showOriginal && mask != null) {
            canvas.drawBitmap(mask, 0, 0, tint());
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false before the mask exists also ignores touches while segmentation is still
        // running.
        if (!paintingEnable || source == null || mask == null) {
            return false;
        }
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mapVectors ignores translation, so only the scale converts the width: with a
                // view scale of 0.5, a 72 px stroke becomes 144 photo pixels.
                float[] width = {strokeWidth, 0};
                inverse.mapVectors(width);
                current = new Stroke(erase, Math.abs(width[0]));
                current.path.moveTo(p[0], p[1]);
                // The tiny segment gives a tap length, so the round caps leave a dot.
                current.path.lineTo(p[0], p[1] + 0.1f);
                // Drawn at once for live feedback; undo or redo rebuild it later from strokes.
                drawStroke(new Canvas(mask), current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Drawing the whole stroke again over itself changes only its new part.
                    current.path.lineTo(p[0], p[1]);
                    drawStroke(new Canvas(mask), current);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    strokes.add(current);
                    // A new stroke ends the redo history, as in most editors.
                    undone.clear();
                    current = null;
                    notifyStrokes();
                }
                break;
        }
        invalidate();
        return true;
    }

    private Paint tint() {
        tintPaint.setColor(color);
        // setColor also sets alpha from the colour's own alpha byte, so setAlpha has to come after
        // it.
        tintPaint.setAlpha(alpha);
        return tintPaint;
    }

    private void rebuildMask() {
        if (source == null) {
            mask = null;
        } else {
            // The same size as source, so mask, baseMask and strokes line up pixel for pixel at
            // 0,0.
            mask = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ALPHA_8);
            Canvas canvas = new Canvas(mask);
            if (baseMask != null) {
                canvas.drawBitmap(baseMask, 0, 0, null);
            }
            // Replayed in order, so an erase after a paint removes it and a later paint restores
            // it.
            for (Stroke stroke : strokes) {
                drawStroke(canvas, stroke);
            }
        }
        invalidate();
    }

    private static void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.width);
        // In an ALPHA_8 target only the alpha counts; opaque black gives full coverage.
        paint.setColor(Color.BLACK);
        if (stroke.erase) {
            // CLEAR sets the coverage under the path to zero.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        canvas.drawPath(stroke.path, paint);
    }

    private void notifyStrokes() {
        if (strokeListener != null) {
            // Reports the sizes of both lists after each change, for the undo and redo controls.
            strokeListener.onStrokeChanged(strokes.size(), undone.size());
        }
    }

    /** Fits the photo into the view, centred. */
    private void updateMatrix() {
        matrix.reset();
        if (source != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER keeps the aspect ratio: 4000x3000 in a 1080x1920 view scales by 0.27 to
            // 1080x810 and is offset down by 555.
            matrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // The identity from an unfitted state inverts to the identity, so touches still map.
        matrix.invert(inverse);
    }

    /**
     * Path and width are in photo pixels, so strokes replay correctly at any view size.
     */
    private static class Stroke {
        final Path path = new Path();
        final boolean erase;
        final float width;

        Stroke(boolean erase, float width) {
            this.erase = erase;
            this.width = width;
        }
    }
}
