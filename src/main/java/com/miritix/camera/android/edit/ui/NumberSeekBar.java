/*
 * Pairs a SeekBar with a TextView label that shows minValue + progress and sits centred above the
 * thumb. Both children are looked up in onFinishInflate, so the view must be inflated from a
 * layout that contains them before any setter is called. Each progress change from the bar first
 * moves and rewrites the label, then is forwarded to the single optional outside listener. A
 * layout pass that changes the bounds also re-runs the label placement, because the thumb position
 * depends on the measured bar width.
 */
package com.miritix.camera.android.edit.ui;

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

/**
 * A SeekBar with attached number TextView label.
 */
public class NumberSeekBar extends LinearLayout {
    /**
     * Progress zero number
     */
    private int minValue = 0;

    /**
     * Both children are null until onFinishInflate runs, so setMax, setProgress, getProgress and
     * setEnabled need inflation to have finished first.
     */
    private SeekBar seekBar;
    private TextView valueText;
    /**
     * At most one outside listener; when it is null the bar's callbacks only update the label.
     */
    private SeekBar.OnSeekBarChangeListener changeListener;

    public NumberSeekBar(Context context) {
        super(context);
    }

    public NumberSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The anonymous listener below is the only listener installed on the bar, so outside code
        // must go through setOnSeekbarChangeListener to hear about changes.
        seekBar = (SeekBar) findViewById(R.id.yq);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label is updated before forwarding, so the outside listener already sees the
                // new text and position.
                updateLabel(progress);

                if (changeListener != null) {
                    changeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });

        // valueText is looked up after the listener is installed, but no progress callback can run
        // before this method returns.
        valueText = (TextView) findViewById(R.id.wj);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only a change of bounds needs a new placement; at the first layout the bar width becomes
        // known, and a placement made before that would use zero widths.
        if (changed) {
            // force updateLabel() to compute its width
            updateLabel(seekBar.getProgress());
        }
    }

    private void updateLabel(int progress) {
        RectF barBounds = ViewBoundsUtil.getBounds(seekBar);
        RectF parentBounds = ViewBoundsUtil.getBounds(this);

        // calculate seekBar thumb center
        float barWidth = barBounds.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // Thumb centre in bar coordinates: e.g. a 300 px bar with 20 px padding on each side
        // leaves 260 px, and progress 50 of max 100 gives 260 * 50 / 100 + 20 = 150.
        float centerX = barWidth * progress / seekBar.getMax() + seekBar.getPaddingLeft();
        // calculate valueText center width
        float valueWidth = StaticLayout.getDesiredWidth(String.valueOf(minValue + progress), valueText.getPaint());

        valueText.setText(String.valueOf(progress + minValue));

        LinearLayout.LayoutParams lp = (LayoutParams) valueText.getLayoutParams();
        // Both bounds come from the same helper, so subtracting their left edges moves the thumb x
        // from the bar's frame into this layout's frame.
        float newCenterX = barBounds.left - parentBounds.left + centerX;

        // Left margin = centre minus half the text width; e.g. centre 150 and text 24 px wide
        // gives a margin of 138, so the label is centred on the thumb.
        lp.leftMargin = Math.round(newCenterX - valueWidth / 2);

        // Setting the params again makes the layout apply the new margin.
        valueText.setLayoutParams(lp);
    }

    /**
     * The label position depends on max, but it is recomputed only on the next progress callback
     * or changed layout.
     */
    public void setMax(int max) {
        seekBar.setMax(max);
    }

    /**
     * Shifts only the shown number, not the bar's range; e.g. minValue -50 with progress 30 shows
     * -20. The label is not rewritten until the next progress change or changed layout.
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

    /**
     * Replaces any earlier listener; null stops forwarding.
     */
    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the bar is enabled or disabled; this layout's own enabled state is not passed on.
        seekBar.setEnabled(enabled);
    }
}
