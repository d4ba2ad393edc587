/*
 * A FrameLayout that fills itself from one layout resource; the two shorter constructors chain
 * into the three-argument one, so inflation runs exactly once however the view is built.
 */
package com.miritix.camera.android.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.miritix.camera.android.R;

public class SubjectView extends FrameLayout{

    public SubjectView(@NonNull Context context) {
        this(context, null);
    }

    public SubjectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // Passing this as root with attach set to true adds the inflated views as children of this
        // FrameLayout.
        layoutInflater.inflate(R.layout.gj, this, true);
    }
}
