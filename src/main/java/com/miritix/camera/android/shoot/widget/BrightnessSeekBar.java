/*
 * Wraps a SeekBar and a TextView, both looked up among inflated children, and keeps the text
 * showing minValue plus the progress, centred over the thumb. Every progress change and every
 * changed layout moves the label by setting its left margin; seek events are then passed on to an
 * optional listener. seekBar and valueText are assigned only in onFinishInflate, so the other
 * methods need the view to have been inflated from a layout.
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

/**
 * Description: 亮度调节进度条
 */

public class BrightnessSeekBar extends LinearLayout {

    /**进度条**/
    private SeekBar seekBar;
    /**标有当前数值的文本控件**/
    private TextView valueText;

    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * Added only to the displayed number; progress and max are unchanged. Example: minValue -50
     * with progress 50 shows "0".
     */
    private int minValue = 0;

    public BrightnessSeekBar(Context context) {
        super(context);
    }

    public BrightnessSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightnessSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.c7);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 逻辑处理：根据百分比得到当前滑块的位置，修改文本内容并刷新布局
                updateValueText(progress);
                if(changeListener != null) {
                    changeListener.onProgressChanged(seekBar,progress,fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if(changeListener != null) {
                    changeListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(changeListener != null) {
                    changeListener.onStopTrackingTouch(seekBar);
                }
            }
        });
        valueText = findViewById(R.id.wj);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bounds used for placement are only meaningful after layout, so the label is placed
        // again whenever size or position changes.
        if (changed) {
            updateValueText(seekBar.getProgress());
        }
    }

    /**
     * 当滚动条发生变化时动态根据当前滚动条的位置修改文本的内容和位置
     * @param progress 滑块位置
     */
    private void updateValueText(int progress) {
        // The thumb centre is measured along the track inside the seek bar's padding; the sum is
        // done in float because the bounds width is a float.
        RectF seekBarBound = ViewBoundsUtil.getBounds(seekBar);
        RectF seekBarParentBound = ViewBoundsUtil.getBounds(this);
        // 计算当前滚动条的距离
        float activatedWidth =
                (seekBarBound.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight())
                        * progress / seekBar.getMax()
                        + seekBar.getPaddingLeft();
        String text = String.valueOf(minValue + progress);
        float textWidth = StaticLayout.getDesiredWidth(text, valueText.getPaint());
        valueText.setText(String.valueOf(progress + minValue));
        // The cast needs valueText to be a direct child of this LinearLayout.
        LayoutParams layoutParams =
                (LayoutParams) valueText.getLayoutParams();
        // Example: a 600 px seek bar with 20 px padding on each side, max 100 and progress 50
        // gives (600 − 40) × 50 / 100 + 20 = 300. A 20 px wide label then gets 300 − 10 plus the
        // seek bar's offset inside this view; with an offset of 100 that is a leftMargin of 390.
        layoutParams.leftMargin = Math.round(activatedWidth - textWidth / 2 + seekBarBound.left - (seekBarParentBound).left);
        valueText.setLayoutParams(layoutParams);
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

}
