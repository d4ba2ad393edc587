package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView switched between its selected and normal look; the image is a selector drawable
 * with a state_selected item.
 */
public class SelectorImageView extends AppCompatImageView {

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle(boolean selected) {
        setSelected(selected);
    }
}
