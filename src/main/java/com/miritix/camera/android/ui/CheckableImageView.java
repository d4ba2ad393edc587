/*
 * An image view that works as a checkable toggle by tinting its drawable: checked recolors it with
 * checkedColor in SRC_IN mode, unchecked clears the filter. The starting state and color come from
 * XML attributes. A listener given to setOnClickListener is wrapped so each click first flips the
 * state (auto-toggle on) or only checks it, then reaches the caller's listener. setChecked does
 * nothing while the view is disabled.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.miritix.camera.android.R;

public class CheckableImageView extends AppCompatImageView implements Checkable {
    private boolean checked = false;
    private boolean autoToggle = false;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CheckableImageView);
            // A color resource reference takes priority; otherwise the attribute is read as a raw
            // color, falling back to the accent color when absent.
            int resId = ta.getResourceId(R.styleable.CheckableImageView_checkedColor, -1);
            if (resId != -1) {
                checkedColor = getResources().getColor(resId);
            } else {
                checkedColor = ta.getColor(R.styleable.CheckableImageView_checkedColor, getResources().getColor(R.color.colorAccent));
            }
            checked = ta.getBoolean(R.styleable.CheckableImageView_checked, false);
            Drawable drawable = getDrawable();
            // The initial tint is applied here directly, because setChecked would return early:
            // the field already holds the new value.
            if (drawable != null && checked) {
                // mutate() gives this view its own drawable state so the tint does not spread to
                // other users of the same drawable resource.
                drawable.mutate().setColorFilter(checkedColor, PorterDuff.Mode.SRC_IN);
            }
            ta.recycle();
        }

    }

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public void setAutoToggle(boolean autoToggle) {
        this.autoToggle = autoToggle;
    }

    @Override
    public void setChecked(boolean checked) {
        // toggle() and the click wrapper both go through here, so neither changes the state while
        // the view is disabled.
        if (!isEnabled()) {
            return;
        }

        if (this.checked != checked) {
            this.checked = checked;
            onCheckedChanged(this.checked);
        }
    }

    public void onCheckedChanged(boolean isChecked) {
        // With no drawable set, the state field still changes but nothing is tinted; a drawable
        // set later is tinted only on the next state change.
        if(getDrawable() == null) return;
        if (isChecked) {
            getDrawable().mutate().setColorFilter(checkedColor, PorterDuff.Mode.SRC_IN);
        } else {
            getDrawable().clearColorFilter();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
    private OnClickListener clickListener;

    /**
     * Set only in initAttributes; a view built without attributes keeps the int default 0.
     */
    private int checkedColor;

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // With auto-toggle off a click can only check, so unchecking is left to code
                // calling setChecked(false).
                if (autoToggle) {
                    toggle();
                } else {
                    setChecked(true);
                }

                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

}
