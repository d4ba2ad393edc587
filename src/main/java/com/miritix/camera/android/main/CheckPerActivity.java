/*
 * Shows a full-width, wrap-height window pinned to the bottom of the screen and closes it by
 * itself after 2500 ms. The delayed finish is skipped when the activity is already finishing, and
 * onDestroy drops the pending callback so nothing runs once the activity is gone.
 */
package com.miritix.camera.android.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.android.R;
import com.miritix.camera.android.base.BaseActivity;

public class CheckPerActivity extends BaseActivity {

    Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fs);

        Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()){
                    finish();
                }
            }
        },2500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passing null removes every pending callback and message, including the delayed finish.
        handler.removeCallbacksAndMessages(null);
    }
}
