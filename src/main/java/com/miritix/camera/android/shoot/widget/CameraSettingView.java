/*
 * Inflates the camera settings layout (R.layout.bc) into this FrameLayout. All three constructors
 * chain into the last one, so inflation happens however the view is created, including from XML
 * with attributes. It adds no behavior beyond that.
 */
package com.miritix.camera.android.shoot.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.miritix.camera.android.R;

/**
 * Description: 相机设置界面的布局
 */

public class CameraSettingView extends FrameLayout {
    private Context context;

    public CameraSettingView(@NonNull Context context) {
        this(context, null);
    }

    public CameraSettingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSettingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.bc, this);
        this.context = context;
    }
}
