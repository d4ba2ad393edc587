/*
 * Seek bar with a text label that follows its thumb and shows progress plus a minimum value. The
 * SeekBar and label are not created here: onFinishInflate finds them by id among the inflated
 * children, so the setters and getters work only after inflation. An inner listener moves the
 * label on every progress change and then forwards the event to the outside listener, and onLayout
 * moves it again when the bounds change.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.util.ViewBoundsUtil;

public class DiscreteSeekBar extends LinearLayout {
    private SeekBar seekBar;
    private TextView valueText;
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    /**
     * Added to progress only for display; the SeekBar still runs from 0 to max, and getProgress
     * returns the raw value.
     */
    private int minValue = 0;

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscreteSeekBar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (SeekBar) findViewById(R.id.yq);
        // Wrapping the listener keeps the label in step even when no outside listener is set.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateLabel(progress);
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (null != seekBarChangeListener) {
                    seekBarChangeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        valueText = (TextView) findViewById(R.id.wj);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Bounds used by updateLabel are only valid after layout, so the label is placed again
        // whenever they change.
        if (changed) {
            updateLabel(seekBar.getProgress());
        }
    }

    // centers the value label above the seek bar thumb
    private void updateLabel(int progress) {
        RectF barRect = ViewBoundsUtil.getBounds(seekBar);
        RectF valueRect = ViewBoundsUtil.getBounds(this);
        // Example: bar width 500, paddings 20 each, max 100 and progress 50 give 460 * 50 / 100 +
        // 20 = 250 px from the bar's left edge.
        float dx = (barRect.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / seekBar.getMax() + seekBar.getPaddingLeft();
        float width = StaticLayout.getDesiredWidth(String.valueOf(minValue + progress), valueText.getPaint());
        valueText.setText(String.valueOf(progress + minValue));
        LayoutParams layoutParams = (LayoutParams) valueText.getLayoutParams();
        // With a 30 px wide label and the bar 10 px right of this layout, the margin is round(250
        // - 15 + 10) = 245.
        layoutParams.leftMargin = Math.round(dx - width / 2f + barRect.left - valueRect.left);
        valueText.setLayoutParams(layoutParams);
    }

    /**
     * The label is not recomputed here; it moves on the next progress change or layout.
     */
    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * Like setMax, this does not refresh the label, so the new offset shows after the next
     * progress change or layout.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.seekBarChangeListener = listener;
    }
}
