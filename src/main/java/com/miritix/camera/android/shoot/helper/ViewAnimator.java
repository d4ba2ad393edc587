package com.miritix.camera.android.shoot.helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.miritix.camera.android.shoot.model.CameraPageListener;

import java.util.List;

/**
 * The camera page's panel and icon animations.
 */
public class ViewAnimator {

    /** Behind an open panel the bottom area is dimmed. */
    private static final int PANEL_BACKGROUND = Color.argb(0x99, 0, 0, 0);

    /**
     * Runs the animation on the view, which ends with the given visibility. A listener is told at
     * once (an opening panel), so the page opens no second one meanwhile.
     */
    public static void startAnimation(final View view, Context context, int animRes, final int visibility,
                                      CameraPageListener listener) {
        if (listener != null) {
            listener.onTakePictureStart();
        }
        Animation animation = AnimationUtils.loadAnimation(context, animRes);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        }, visibility == View.VISIBLE ? 0 : animation.getDuration());
    }

    /**
     * Dims the bottom panel area while a panel is open, fading in and out.
     */
    public static void animatePanel(boolean open, RelativeLayout bottomPanel, Context context) {
        switchPanel(open, bottomPanel);
        bottomPanel.setAlpha(0.5f);
        bottomPanel.animate().alpha(1f).setDuration(200);
    }

    /**
     * Dims (true) or clears (false) the bottom panel area at once.
     */
    public static void switchPanel(boolean open, RelativeLayout bottomPanel) {
        bottomPanel.setBackgroundColor(open ? PANEL_BACKGROUND : Color.TRANSPARENT);
    }

    /**
     * Turns the icons to stay upright when the phone turned from one angle to the other (0, 90,
     * 180, 270), the short way round.
     */
    public static void rotateViews(List<View> views, int fromDegree, int toDegree) {
        int delta = toDegree - fromDegree;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        for (View view : views) {
            view.setRotation(-fromDegree);
            view.animate().rotation(-fromDegree - delta).setDuration(300);
        }
    }
}
