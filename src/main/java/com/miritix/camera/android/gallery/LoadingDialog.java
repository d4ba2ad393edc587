/*
 * Progress dialog that BigPhotoActivity shows while a delete runs and dismisses itself afterwards.
 * onCreate drops the title bar before setContentView, as Window requires that order, inflates
 * layout br and turns off cancelling, so back presses leave it up until the owner calls dismiss().
 * onStart stretches it to full width, centred, with a transparent background.
 */
package com.miritix.camera.android.gallery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so that onCreate can inflate the layout with the context given at construction.
     */
    private Context context;


    public LoadingDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        // The ColorDrawable is replaced at once by the transparent colour resource set on the next
        // line.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    @Nullable
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.br, null);
        setContentView(view);
        ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.wg);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
