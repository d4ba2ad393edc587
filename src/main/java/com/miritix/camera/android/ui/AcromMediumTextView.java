/*
 * Both constructors apply one typeface that is loaded from the assets on first use and kept in a
 * static field, so every instance shares it.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the app's medium-weight font (assets/fonts/medium.ttf), used for buttons and
 * counters.
 */
public class AcromMediumTextView extends AppCompatTextView {

    /**
     * Null until the first view is built; after that, later views reuse it without reading the
     * asset again.
     */
    private static Typeface typeface;

    public AcromMediumTextView(Context context) {
        this(context, null);
    }

    public AcromMediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFont(context));
    }

    private static Typeface getFont(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/medium.ttf");
        }
        return typeface;
    }
}
