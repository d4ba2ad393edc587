/*
 * Draws a circular progress ring: a full circle in the background colour, then an arc in the
 * progress colour that starts at the top and sweeps clockwise by progress / maxProgress of a full
 * turn. Each styled value can be given as a resource reference or as a direct value, and
 * code-created views get the same defaults as XML ones. onLayout turns the view bounds into
 * arcBounds, a square centred in the padded content area and inset by half the stroke. onDraw
 * clips to the padding and translates by it, so arcBounds is kept in content coordinates.
 * setProgress stores the value and asks for a redraw.
 */
package com.miritix.camera.android.edit.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miritix.camera.android.R;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ViewBoundsUtil;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ProgressCircleView extends View {
    private Paint paint;

    // Bounds of this view as reported by ViewBoundsUtil; they are refreshed on each changed
    // layout.
    private RectF progressBounds;
    // The same rectangle moved to the origin, so it matches the canvas coordinates used in onDraw.
    private RectF clipBounds;
    // Square holding the circle, in content coordinates (after the padding translate).
    private RectF arcBounds;

    private int backgroundColor;
    private int progressColor;

    // Stroke width in pixels; it is also the inset used to keep the stroke inside arcBounds.
    private int strokeWidth;
    private int maxProgress;
    private int progress;

    public ProgressCircleView(Context context) {
        this(context, null);
    }

    public ProgressCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        Resources res = getResources();

        if (attrs != null) {
            // The TypedArray is recycled below once every value has been read.
            TypedArray typedArray = res.obtainAttributes(attrs, R.styleable.ProgressCircleView);

            progress = typedArray.getInt(R.styleable.ProgressCircleView_progress, 0);
            maxProgress = typedArray.getInt(R.styleable.ProgressCircleView_max, 100);

            // A reference to a dimension resource is resolved through Resources; otherwise the
            // inline dimension is read, with a default of 2 dp.
            int strokeWidthRes = typedArray.getResourceId(R.styleable.ProgressCircleView_strokeWidth, -1);
            if (strokeWidthRes != -1)
                strokeWidth = res.getDimensionPixelSize(strokeWidthRes);
            else strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ProgressCircleView_strokeWidth, DensityUtil.dpToPx(getContext(), 2.0F));

            // Same pattern for both colours: use the colour resource if one is referenced, else
            // the inline colour, else the literal default.
            int backgroundColorRes = typedArray.getResourceId(R.styleable.ProgressCircleView_backgroundColor, -1);
            if (backgroundColorRes != -1)
                backgroundColor = res.getColor(backgroundColorRes);
            else backgroundColor = typedArray.getColor(R.styleable.ProgressCircleView_backgroundColor, 0xff888888);

            int progressColorRes = typedArray.getResourceId(R.styleable.ProgressCircleView_progressColor, -1);
            if (progressColorRes != -1)
                progressColor = res.getColor(progressColorRes);
            else progressColor = typedArray.getColor(R.styleable.ProgressCircleView_progressColor, 0xffffffff);

            typedArray.recycle();
        } else {
            // With no attributes at all, the view uses the same defaults as the XML path.
            strokeWidth = DensityUtil.dpToPx(getContext(), 2.0F);
            maxProgress = 100;
            progress = 0;
            backgroundColor = 0xff888888;
            progressColor = 0xffffffff;
        }

        // The rectangles are created once and rewritten in place on each layout, so onDraw
        // allocates nothing.
        progressBounds = new RectF();
        clipBounds = new RectF();
        arcBounds = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Round caps give the progress arc rounded ends; the style is STROKE, so only the outline
        // of the circle is drawn.
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateArcBounds();
        }
    }

    private void updateArcBounds() {
        progressBounds.set(ViewBoundsUtil.getBounds(this));

        clipBounds.set(progressBounds);
        // Offsets by the negated left and top, so a view at (30, 40) sized 200 x 120 gives the
        // clip rectangle (0, 0, 200, 120).
        clipBounds.offset(-progressBounds.left, -progressBounds.top);

        float contentWidth = progressBounds.width() - getPaddingLeft() - getPaddingRight();
        float contentHeight = progressBounds.height() - getPaddingTop() - getPaddingBottom();

        // The circle fits the shorter side; e.g. content 200 x 120 gives a 120 px circle.
        float circleSize = contentWidth > contentHeight ? contentHeight : contentWidth;

        // The stroke is centred on the path, so the rectangle is inset by half of it; e.g. stroke
        // 4 gives an arc rectangle from 2 to 118. This is integer division, so an odd stroke of 5
        // insets by 2.
        arcBounds.left = strokeWidth/2;
        arcBounds.top = strokeWidth/2;
        arcBounds.right = circleSize - strokeWidth/2;
        arcBounds.bottom = circleSize - strokeWidth/2;

        // Centres the square in the content area; with content 200 x 120 and circle 120 the offset
        // is (40, 0).
        arcBounds.offset((contentWidth - circleSize) / 2, (contentHeight - circleSize) / 2);

        // Calls setProgress only to trigger a redraw with the new geometry.
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saving first lets restoreToCount undo both the clip and the translate, so later drawing
        // by the system is unaffected.
        int restoreToCount = canvas.save();
        canvas.clipRect(getPaddingLeft(),
                getPaddingTop(),
                clipBounds.right - getPaddingRight(),
                clipBounds.bottom - getPaddingBottom());

        // Moves the origin to the content corner, where arcBounds is measured from.
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(backgroundColor);
        canvas.drawOval(arcBounds, paint);

        paint.setColor(progressColor);
        // Starts at -90 degrees (the top) and sweeps clockwise; e.g. progress 25 of 100 gives 90
        // degrees. The float cast keeps the division from truncating to 0.
        canvas.drawArc(arcBounds, -90, 360 * progress / (float) maxProgress, false, paint);

        canvas.restoreToCount(restoreToCount);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    // No redraw is requested here; the new max shows on the next draw.
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    // The value is not clamped; it is stored and the view is invalidated so onDraw uses it.
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
