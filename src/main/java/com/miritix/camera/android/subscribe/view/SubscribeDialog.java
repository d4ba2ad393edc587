/*
 * Shows a full-screen subscription confirmation dialog with a trial period and a per-month price.
 * Callers set a listener, then call showDialog, which stores days, price and source before show()
 * so that onCreate can read them when it builds the views. The subscribe button tells the
 * listener, logs a click event and closes the dialog; a back press reports a dismissal instead.
 * The source value is sent as the label of every tracking event.
 */
package com.miritix.camera.android.subscribe.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.subscribe.billing.PriceFormatter;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.ClickUtils;

public class SubscribeDialog extends Dialog implements View.OnClickListener {

    private AcromMediumTextView subscribeButton;
    private TextView trialText;
    private TextView priceText;



    private int days;
    private String price;
    private int source;


    public interface SubscribeListener {
        void onSubscribe();
        void onDismiss();
    }

    /**
     * May stay null; each place that calls it checks for null first.
     */
    SubscribeListener listener;

    public SubscribeDialog(Context context) {
        this(context, R.style.ee);
    }

    /**
     * The fields must be set before show(), since onCreate reads them when the dialog is first
     * created.
     */
    public void showDialog(int days, String price, int source) {
        this.days = days;
        this.price = price;
        this.source = source;
        show();
    }

    public SubscribeDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c7);
        // Stops outside touches and the default back handling from cancelling; the back button
        // still closes the dialog through the onBackPressed override below.
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        subscribeButton = (AcromMediumTextView) findViewById(R.id.j1);
        trialText = (TextView) findViewById(R.id.g1);
        priceText = (TextView)findViewById(R.id.a3f);

        subscribeButton.setOnClickListener(this);

        CameraApp.getApplication().getResources().getString(R.string.i9);
        // Runs after the views are found, so updateDaysText passes its null check and fills both
        // texts.
        updateDaysText(days);

        // Scales the price by 1/12 to show a monthly figure; for a price that works out to 24.00
        // the shown amount is 2.00, with rounding and currency format left to PriceFormatter.
        String monthlyPrice = PriceFormatter.multiplyPrice(price, 1.0f / 12);
        priceText.setText(CameraApp.getApplication().getString(R.string.at, monthlyPrice));

        EventTracker.trackEvent(getContext(), "SecConfirmPageShow", source + "");
        AppsFlyerTracker.trackAppsFlyerEventWithLabel(getContext(), "SecConfirmPageShow", source + "");
    }

    @Override
    public void onBackPressed() {
        if(listener != null) {
            listener.onDismiss();
        }
        dismiss();
    }

    /**
     * One string, formatted with the trial day count, goes to both the button and the trial label.
     * The null check makes the call a no-op before onCreate has found the views.
     */
    private void updateDaysText(int trialDays) {
        String text = CameraApp.getApplication().getResources().getString(R.string.i5, trialDays);
        if(subscribeButton != null) {
            subscribeButton.setText(text);
            trialText.setText(text);
        }
    }

    @Override
    public void onClick(View v) {

        // Ignores a second click on the same view id within the ClickUtils interval, so a double
        // tap cannot report onSubscribe twice.
        if(ClickUtils.isFastClickOn(v.getId())){
            return;
        }

        switch (v.getId()) {

            case R.id.j1:
                if(listener != null) {
                    listener.onSubscribe();
                }

                // Logged after the listener call and before dismiss, so the event is sent even
                // when no listener is set.
                EventTracker.trackEvent(getContext(), "SecConfirmPageSubscribeBottomCli", source + "");
                AppsFlyerTracker.trackAppsFlyerEventWithLabel(getContext(), "SecConfirmPageSubscribeBottomCli", source + "");
                dismiss();
                break;
        }

    }

    public void setListener(SubscribeListener listener) {
        this.listener = listener;
    }
}
