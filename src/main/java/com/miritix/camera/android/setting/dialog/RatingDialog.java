/*
 * Shows a five-star rating dialog and acts on the choice. A star tap lights that star and every
 * lower one, clears the higher ones, stores the level 1 to 5 in selectedLevel and, through
 * hideGifAndHighlight, hides the gif and recolors the confirm button. Confirm with a level below 5
 * opens FeedbackDialog, while 5 opens the rate page; either way the rated flag is set. Cancel
 * records a cancellation only while nothing has been rated yet.
 */
package com.miritix.camera.android.setting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import com.miritix.camera.android.R;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.ui.SelectorImageView;
import com.miritix.camera.android.util.HintUtil;
import com.miritix.camera.faceunity.util.FaceUnityConfig;

import pl.droidsonroids.gif.GifImageView;

/**
 * 评分弹窗
 */

public class RatingDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private GifImageView gifView;
    private AcromMediumTextView confirmView;
    private AcromMediumTextView cancelView;
    private SelectorImageView star1, star2, star3, star4, star5;
    /**
     * 0 means no star chosen yet; star taps set it to 1 through 5 and nothing resets it.
     */
    int selectedLevel = 0;

    public RatingDialog(@NonNull Context context) {
        super(context, R.style.n7);
        activity = (Activity) context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cs, null);
        setContentView(view);
        // Neither back nor an outside touch closes this dialog, so only the confirm and cancel
        // buttons can.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews(view);
    }

    private void bindViews(View view) {
        gifView = (GifImageView) view.findViewById(R.id.jc);
        confirmView = (AcromMediumTextView) view.findViewById(R.id.x4);
        cancelView = (AcromMediumTextView) view.findViewById(R.id.v_);
        star1 = (SelectorImageView) view.findViewById(R.id.a09);
        star2 = (SelectorImageView) view.findViewById(R.id.a0a);
        star3 = (SelectorImageView) view.findViewById(R.id.a0_);
        star4 = (SelectorImageView) view.findViewById(R.id.a07);
        star5 = (SelectorImageView) view.findViewById(R.id.a06);
        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a09:
                star1.toggle(true);
                star2.toggle(false);
                star3.toggle(false);
                star4.toggle(false);
                star5.toggle(false);
                hideGifAndHighlight();
                selectedLevel = 1;
                break;
            case R.id.a0a:
                star1.toggle(true);
                star2.toggle(true);
                star3.toggle(false);
                star4.toggle(false);
                star5.toggle(false);
                hideGifAndHighlight();
                selectedLevel = 2;
                break;
            // Example: tapping this third star lights stars 1 to 3, clears 4 and 5, and sets the
            // level to 3.
            case R.id.a0_:
                star1.toggle(true);
                star2.toggle(true);
                star3.toggle(true);
                star4.toggle(false);
                star5.toggle(false);
                hideGifAndHighlight();
                selectedLevel = 3;
                break;
            case R.id.a07:
                star1.toggle(true);
                star2.toggle(true);
                star3.toggle(true);
                star4.toggle(true);
                star5.toggle(false);
                hideGifAndHighlight();
                selectedLevel = 4;
                break;
            case R.id.a06:
                star1.toggle(true);
                star2.toggle(true);
                star3.toggle(true);
                star4.toggle(true);
                star5.toggle(true);
                hideGifAndHighlight();
                selectedLevel = 5;
                break;
            case R.id.x4:
                //判断是否选择
                if (selectedLevel == 0) {
                    // Confirm is ignored until a star is chosen, and the dialog stays open.
                    return;
                }
                //如果小于5跳出Feedback弹窗
                if (selectedLevel < 5) {
                    if (activity != null && !activity.isFinishing()) {
                        // The level becomes the feedback type, so a 3-star choice sends feedback
                        // with type 3; if the activity is finishing, no feedback dialog appears
                        // but the rated flag is still set below.
                        new FeedbackDialog(activity, selectedLevel).show();
                    }
                    if (!AppSettings.hasRated()) {
                        AppSettings.setRated(true);
                    }
                } else {
                    HintUtil.openRatePage(activity);
                    if (!AppSettings.hasRated()) {
                        AppSettings.setRated(true);
                    }
                }
                dismiss();
                break;
            case R.id.v_:
                // Dismissed first; the preference updates below still run afterwards.
                dismiss();
                //如果未设置过rating则执行此逻辑，如果设置过则不做处理。
                if (!AppSettings.hasRated()) {
                    AppSettings.recordRatingCancel();
                    if (activity != null) {
                        if (activity instanceof HomeActivity) {
                            // Only when the dialog was opened from HomeActivity is the current
                            // FaceUnityConfig value saved with the cancellation.
                            AppSettings.saveRatingCancelValue(FaceUnityConfig.getCurrentValue());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only hides the gif and sets the confirm colors; nothing in the dialog shows the gif again,
     * so after the first star tap it stays hidden.
     */
    public void hideGifAndHighlight() {
        gifView.setVisibility(View.GONE);
        confirmView.setTextColor(getContext().getResources().getColor(R.color.white));
        confirmView.setBackgroundColor(getContext().getResources().getColor(R.color.main_color));
    }
}
