/*
 * An image view that clips its drawing to a rounded rectangle. A Path holding that shape is
 * rebuilt whenever the radius or the view size changes, and onDraw clips the canvas to it around
 * the normal image drawing. When XML attributes are given, the radius comes from an attribute that
 * defaults to 5 dp.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.miritix.camera.android.R;
import com.miritix.camera.android.util.DensityUtil;

public class RoundRectImageView extends AppCompatImageView {

    private int radius;
    private RectF rect;
    protected Paint paint;

    private Path path;


    private void initAttributes(AttributeSet attrs) {
        // Keeps onDraw enabled, which the clipping depends on.
        setWillNotDraw(false);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        path = new Path();
        rect = new RectF();
        // Without attributes the radius stays 0, giving square corners once onSizeChanged builds
        // the path.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundRectImageView);
            // At this point rect is still empty; the path gets its real bounds in onSizeChanged,
            // which reuses this radius.
            setRadius(ta.getDimensionPixelSize(R.styleable.RoundRectImageView_radius, DensityUtil.dpToPx(getContext(), 5)));
            ta.recycle();
        }
    }

    public RoundRectImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public RoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the clip to this view's own drawing, so later drawing on the same
        // canvas is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        path.reset();
        path.addRoundRect(rect, this.radius, this.radius, Path.Direction.CW);
        invalidate();
    }



    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Guards against a call made before initAttributes has created rect and path.
        if (rect != null) {
            rect.left = 0;
            rect.top = 0;
            rect.right = w;
            rect.bottom = h;

            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
    }
}
