/*
 * Both constructors set a typeface that is created from the assets only while the static cache is
 * empty, so later views reuse the first one loaded.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A TextView in the app's regular font (assets/fonts/regular.ttf).
 */
public class AcromTextView extends AppCompatTextView {

    /**
     * Shared by every instance and filled by the first constructor call.
     */
    private static Typeface typeface;

    public AcromTextView(Context context) {
        this(context, null);
    }

    public AcromTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getFont(context));
    }

    private static Typeface getFont(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
        }
        return typeface;
    }
}
