/*
 * Holds a photo and the user's strokes, and turns the strokes into a cut-out subject with OpenCV
 * grabCut. Touch points are mapped from view to image coordinates through the inverse of the
 * fit-to-view matrix and collected into a Stroke. Finishing a stroke, undo and redo each call
 * segment, which snapshots the stroke list and runs cutOut on a single worker thread. Results are
 * posted back to the main thread and kept only if version has not moved on since, so the newest
 * edit wins. onDraw shows the photo, a dimmed layer with the subject over it, and the strokes. The
 * listener hears onEditStart and onEditEnd around segmentations, and onStateChanged with whether a
 * subject exists.
 */
package com.miritix.camera.android.cutout.widget;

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
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.cutout.listener.OnImageChangeListener;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Cuts the subject out of a photo. The brush (type 1) marks the subject, the eraser (type 0) marks
 * what is not; after each stroke OpenCV's grabCut separates the subject, growing the brush marks over
 * what looks alike and stopping at the eraser marks, and the view dims everything else. Strokes can
 * be undone and redone. onCombinedBitmap answers the photo with a transparent background.
 */
public class CutoutImageView extends View {

    /**
     * drawStroke and cutOut treat any type other than TYPE_CUTOUT as the eraser.
     */
    public static final int TYPE_ERASER = 0;
    public static final int TYPE_CUTOUT = 1;

    /** Longest side of the image grabCut works on; the mask is scaled back up. */
    private static final int SEGMENT_SIZE = 400;
    private static final int GRABCUT_ITERATIONS = 3;

    /**
     * The path and width are in image pixels, not view pixels, because onTouchEvent maps the
     * points and scales the width before they are stored.
     */
    private static class Stroke {
        final Path path = new Path();
        final int type;
        final float width;

        Stroke(int type, float width) {
            this.type = type;
            this.width = width;
        }
    }

    /**
     * strokes holds the applied strokes in order, and undone is a stack of undone ones. A new
     * stroke clears undone, so redo only replays the latest chain of undos.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    /**
     * A single thread, so segmentations and onCombinedBitmap tasks run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * imageMatrix maps image to view and touchMatrix is its inverse. updateMatrix rebuilds both
     * before every draw and every touch.
     */
    private final Matrix imageMatrix = new Matrix();
    private final Matrix touchMatrix = new Matrix();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float brushWidth;

    private OnImageChangeListener listener;
    private Bitmap image;
    /** The photo with everything but the subject transparent; null while there is no subject. */
    private Bitmap subject;
    /**
     * The stroke under the finger, or null. It joins strokes only on ACTION_UP.
     */
    private Stroke current;
    private int cutoutType = TYPE_CUTOUT;
    /** Counts the edits, so a segmentation that a newer edit overtook is dropped. */
    private int version;
    /** The edit that subject belongs to. */
    private int segmentedVersion;

    public CutoutImageView(Context context) {
        this(context, null);
    }

    public CutoutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 dp in screen pixels. onTouchEvent divides it by the image scale so the brush keeps
        // this on-screen width at any image size.
        brushWidth = 24 * context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        dimPaint.setColor(0x99000000);
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.listener = listener;
    }

    /** The bitmap scaled, keeping its aspect ratio, to fit inside width x height. */
    public Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        // For example, a 4000x3000 bitmap into 1000x1000 gives scale 0.25 and 1000x750. The
        // minimum of 1 px stops a tiny scale from giving a zero size. When no resize is needed,
        // the same object is returned.
        float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** Shows the photo; clearStrokes starts a new cutout without the strokes made so far. */
    public void setImageBitmap(Bitmap bitmap, boolean clearStrokes) {
        // Without clearStrokes, the strokes, subject and version are kept as they are.
        image = bitmap;
        if (clearStrokes) {
            strokes.clear();
            undone.clear();
            subject = null;
            // Bumping version drops any segmentation still running for the old strokes. Setting
            // segmentedVersion to the new value marks the empty state as current, so
            // onCombinedBitmap answers null without running cutOut.
            segmentedVersion = ++version;
        }
        invalidate();
        if (listener != null) {
            listener.onLoadFinished();
            listener.onStateChanged(subject != null);
        }
    }

    /** TYPE_CUTOUT (1): the brush marks the subject; TYPE_ERASER (0): it marks the background. */
    public void setCutoutType(int type) {
        // Applies to strokes started afterwards. A stroke in progress keeps the type it began
        // with.
        cutoutType = type;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (canUndo()) {
            // The latest stroke moves to the top of undone, and redo moves it back, so undo
            // followed by redo restores the same list before re-segmenting.
            undone.add(strokes.remove(strokes.size() - 1));
            segment();
        }
    }

    public void redo() {
        if (canRedo()) {
            strokes.add(undone.remove(undone.size() - 1));
            segment();
        }
    }

    /** In the background: the photo with a transparent background, to onResult (null: no subject). */
    public void onCombinedBitmap() {
        // Both values are read on the calling thread. A finished segmentation of the latest edit
        // is reused; otherwise the worker runs cutOut on a snapshot of the strokes, after any
        // segmentation already queued.
        final Bitmap ready = segmentedVersion == version ? subject : null;
        final ArrayList<Stroke> marks = new ArrayList<>(strokes);
        final boolean segmented = segmentedVersion == version;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result;
                try {
                    result = segmented ? ready : cutOut(marks);
                } catch (Throwable e) {
                    e.printStackTrace();
                    postError();
                    return;
                }
                OnImageChangeListener resultListener = listener;
                if (resultListener != null) {
                    // onResult is called on the worker thread. The subject is passed as an
                    // immutable ARGB_8888 copy, and a null result is passed as null.
                    resultListener.onResult(result == null ? null : result.copy(Bitmap.Config.ARGB_8888, false));
                }
            }
        });
    }

    /**
     * Worker failures are posted to the main thread. onEditEnd comes before onError so the
     * listener can end its busy state first.
     */
    private void postError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEditEnd();
                    listener.onError();
                }
            }
        });
    }

    public void onDestroy() {
        // shutdownNow interrupts a running task and drops queued ones. With listener null, results
        // posted later reach no one.
        worker.shutdownNow();
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap cannot be drawn, so the view draws nothing until a new image is set.
        if (image == null || image.isRecycled()) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(image, imageMatrix, null);
        if (subject != null) {
            // Only the image area is dimmed, not the margins around it. The subject is then drawn
            // on top undimmed, so everything outside it looks darkened.
            RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
            imageMatrix.mapRect(bounds);
            canvas.drawRect(bounds, dimPaint);
            canvas.drawBitmap(subject, imageMatrix, null);
        }
        canvas.save();
        // Strokes are stored in image coordinates, so the canvas takes the image matrix for them.
        canvas.concat(imageMatrix);
        for (Stroke stroke : strokes) {
            // Committed strokes are drawn fainter (alpha 0x40) than the live one (0x80).
            drawStroke(canvas, stroke, 0x40);
        }
        if (current != null) {
            drawStroke(canvas, current, 0x80);
        }
        canvas.restore();
    }

    private void drawStroke(Canvas canvas, Stroke stroke, int alpha) {
        // Brush strokes are drawn tinted and eraser strokes white, each at the given alpha.
        strokePaint.setColor(stroke.type == TYPE_CUTOUT ? Color.argb(alpha, 255, 90, 95) : Color.argb(alpha, 255, 255, 255));
        strokePaint.setStrokeWidth(stroke.width);
        canvas.drawPath(stroke.path, strokePaint);
    }

    private void updateMatrix() {
        // Fit and centre. For example, a 1080x1920 view and a 4000x3000 image give scale 0.27, a
        // drawn size of 1080x810 and a top offset of (1920 - 810) / 2 = 555.
        float scale = Math.min(getWidth() * 1f / image.getWidth(), getHeight() * 1f / image.getHeight());
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - image.getWidth() * scale) / 2f, (getHeight() - image.getHeight() * scale) / 2f);
        imageMatrix.invert(touchMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere while the view is disabled or has no image.
        if (!isEnabled() || image == null) {
            return false;
        }
        updateMatrix();
        float[] point = {event.getX(), event.getY()};
        touchMatrix.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mapRadius(1f) is the image-to-view scale, and the 0.01 floor avoids dividing by
                // zero in a zero-size view. For example, a scale of 0.27 and a 72 px brush give a
                // width of about 267 image pixels.
                current = new Stroke(cutoutType, brushWidth / Math.max(imageMatrix.mapRadius(1f), 0.01f));
                current.path.moveTo(point[0], point[1]);
                // A tiny segment, so a tap without movement still draws a round dot; a path with
                // only moveTo draws nothing.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    strokes.add(current);
                    // A new stroke clears the redo history.
                    undone.clear();
                    current = null;
                    segment();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops its stroke without segmenting.
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /** Separates the subject from the current strokes in the background. */
    private void segment() {
        // The posted result is applied only if no later stroke, undo, redo or cleared image has
        // bumped version in the meantime.
        final int edit = ++version;
        // The worker iterates this copy while the main thread goes on changing strokes.
        final ArrayList<Stroke> marks = new ArrayList<>(strokes);
        if (listener != null) {
            // onEditStart fires on every call, but a superseded result returns before onEditEnd,
            // so starts and ends need not pair up.
            listener.onEditStart();
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap result;
                try {
                    result = cutOut(marks);
                } catch (Throwable e) {
                    e.printStackTrace();
                    postError();
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (edit != version) {
                            return;
                        }
                        // A null result clears the subject and reports that there is nothing to
                        // confirm.
                        subject = result;
                        segmentedVersion = edit;
                        invalidate();
                        if (listener != null) {
                            listener.onEditEnd();
                            listener.onStateChanged(subject != null);
                        }
                    }
                });
            }
        });
    }

    /** The photo with a transparent background, from grabCut seeded by the strokes; null: no subject. */
    private Bitmap cutOut(ArrayList<Stroke> marks) {
        Bitmap photo = image;
        // For example, a 4000x3000 photo gives scale 0.1 and a 400x300 work size. Photos whose
        // longest side is 400 or less keep scale 1.
        float scale = Math.min(1f, SEGMENT_SIZE * 1f / Math.max(photo.getWidth(), photo.getHeight()));
        int width = Math.max(1, Math.round(photo.getWidth() * scale));
        int height = Math.max(1, Math.round(photo.getHeight() * scale));
        // the strokes: red where the brush marked the subject, green where the eraser marked background
        Bitmap seeds = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(seeds);
        // Scaling the canvas shrinks both the image-space paths and their widths to the work size.
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // SRC makes a later stroke replace an earlier one where they overlap, instead of blending,
        // so the last mark decides each pixel.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // Becomes true in the alpha loop below once any output pixel has alpha above zero.
        boolean marked = false;
        for (Stroke stroke : marks) {
            paint.setColor(stroke.type == TYPE_CUTOUT ? Color.RED : Color.GREEN);
            paint.setStrokeWidth(stroke.width);
            canvas.drawPath(stroke.path, paint);
        }
        Mat seedMat = new Mat();
        // The Mat is 4-channel RGBA in bytes, so byte 0 of each pixel is red and byte 1 is green.
        Utils.bitmapToMat(seeds, seedMat);
        byte[] seedBytes = new byte[width * height * 4];
        seedMat.get(0, 0, seedBytes);
        byte[] maskBytes = new byte[width * height];
        int subjectCount = 0;
        int backgroundCount = 0;
        for (int i = 0; i < maskBytes.length; i++) {
            // Red takes precedence over green. Pixels with neither become probable background,
            // which grabCut may still turn into foreground.
            boolean subjectSeed = (seedBytes[i * 4] & 0xff) > 127;
            boolean backgroundSeed = (seedBytes[i * 4 + 1] & 0xff) > 127;
            maskBytes[i] = (byte) (subjectSeed ? Imgproc.GC_FGD : backgroundSeed ? Imgproc.GC_BGD : Imgproc.GC_PR_BGD);
            if (subjectSeed) {
                subjectCount++;
            } else {
                // This counts every non-subject pixel, not only eraser marks.
                backgroundCount++;
            }
        }
        // Without any brush mark, there is no subject.
        if (subjectCount == 0) {
            return null;
        }
        Mat mask = new Mat(height, width, CvType.CV_8UC1);
        mask.put(0, 0, maskBytes);
        // If every pixel is a subject seed, grabCut is skipped and the mask stays all sure
        // foreground.
        if (backgroundCount > 0) {
            Mat rgba = new Mat();
            Utils.bitmapToMat(Bitmap.createScaledBitmap(photo, width, height, true), rgba);
            Mat rgb = new Mat();
            Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
            // The empty Rect and new models are given because GC_INIT_WITH_MASK starts from the
            // mask, which grabCut rewrites in place.
            Imgproc.grabCut(rgb, mask, new Rect(), new Mat(), new Mat(), GRABCUT_ITERATIONS, Imgproc.GC_INIT_WITH_MASK);
        }
        // subject = sure or probable foreground (1 or 3, the values with the low bit set)
        Mat alpha = new Mat();
        // AND with 1 keeps the low bit, giving 0 or 1, and multiplying with scale 255 turns that
        // into 0 or 255.
        Core.bitwise_and(mask, Mat.ones(mask.size(), CvType.CV_8UC1), alpha);
        Core.multiply(alpha, Mat.ones(mask.size(), CvType.CV_8UC1), alpha, 255);
        Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(alpha, small);
        // Filtered upscaling turns the hard mask edge back at full size into a soft ramp.
        Bitmap alphaMask = Bitmap.createScaledBitmap(small, photo.getWidth(), photo.getHeight(), true);
        int[] pixels = new int[photo.getWidth() * photo.getHeight()];
        int[] alphas = new int[pixels.length];
        photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        alphaMask.getPixels(alphas, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // The grey mask's red channel, weighted by the photo's own alpha. For example, mask
            // 128 on an opaque pixel gives alpha 128.
            int a = Color.red(alphas[i]) * Color.alpha(pixels[i]) / 255;
            // Keeps the colour bits and replaces only the alpha byte.
            pixels[i] = (a << 24) | (pixels[i] & 0xffffff);
            marked |= a > 0;
        }
        // A mask that clears every pixel counts as no subject.
        if (!marked) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        return result;
    }
}
