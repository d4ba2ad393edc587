/*
 * Shows a dialog where the user types feedback and sends it through FeedbackApi with a device id
 * and the feedbackType given to the constructor. Construction inflates the layout, wires the
 * buttons and a text watcher, and starts a thread that caches the device id. isSubmitting stops a
 * second send until the OkHttp callback answers. SubmitCallback runs off the main thread, so all
 * its UI work is posted to the activity's UI thread, and only a result code of 0 shows the success
 * toast and dismisses.
 */
package com.miritix.camera.android.setting.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.android.R;
import com.miritix.camera.android.store.apply.FeedbackApi;
import com.miritix.camera.android.util.StreamUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;

import mobi.anasutil.anay.lite.DeviceIdUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 反馈弹窗
 */

public class FeedbackDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private EditText contentEdit;
    private TextView cancelView, submitView;
    private int feedbackType;
    /**
     * Volatile because the lookup thread writes it while the main thread reads it on submit.
     */
    private volatile String deviceId;
    boolean isSubmitting = false;

    public FeedbackDialog(@NonNull Context context, int feedbackType) {
        super(context, R.style.n7);
        // The context must be an Activity, as the cast throws otherwise; the activity is kept to
        // post callback results to its UI thread and to check whether it is finishing.
        activity = (Activity) context;
        this.feedbackType = feedbackType;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gq, null);
        setContentView(view);
        setCancelable(true);
        // The back key closes the dialog but a touch outside does not.
        setCanceledOnTouchOutside(false);
        bindViews(view);
        // The device ID is fetched off the main thread. Until that finishes, deviceId is still
        // null, and a submit looks it up itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deviceId = DeviceIdUtil.getDeviceId(getContext());
            }
        }).start();
    }

    private void bindViews(View view) {
        contentEdit = (EditText) view.findViewById(R.id.a1h);
        cancelView = (TextView) view.findViewById(R.id.v_);
        submitView = (TextView) view.findViewById(R.id.yz);
        cancelView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check runs after every edit and does not cut the text, so each change at 140
                // characters or more shows the toast again, for example typing the 141st
                // character.
                if (s.toString().length() >= 140) {
                    Toast.makeText(getContext(), R.string.j1, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.v_) {
            dismiss();
        } else if (id == R.id.yz) {
            Editable editable = contentEdit.getText();
            // Empty text shows a hint and sends nothing; text of only spaces is not empty and is
            // sent.
            if (editable.length() == 0) {
                Toast.makeText(getContext(), R.string.j3, Toast.LENGTH_SHORT).show();
            } else if (!isSubmitting) {
                isSubmitting = true;
                // If the background lookup has not finished yet, the id is fetched here on the
                // main thread.
                FeedbackApi.submit(deviceId != null ? deviceId : DeviceIdUtil.getDeviceId(getContext()),
                        feedbackType, editable.toString(), new SubmitCallback());
            }
        }
    }

    public class SubmitCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            showNetworkError();
            isSubmitting = false;
        }

        @Override
        public void onResponse(Call call, Response response) {
            // The flag is cleared before the body is read, so every outcome, success or error,
            // allows another send.
            isSubmitting = false;
            try {
                String json = StreamUtil.readString(response.body().byteStream());
                ResultBean resultBean = new Gson().fromJson(json, ResultBean.class);
                // Only code 0 closes the dialog. Any other code, or no answer at all, keeps it
                // open for a retry.
                if (resultBean != null && resultBean.code == 0) {
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may finish between posting and running, so it is
                                // checked again before the toast.
                                if (activity != null && activity.isFinishing()) {
                                    return;
                                }
                                Toast.makeText(getContext(), R.string.j_, Toast.LENGTH_SHORT).show();
                                dismiss();
                            }
                        });
                    }
                } else {
                    showNetworkError();
                }
            } catch (IOException | JsonParseException e) {
                showNetworkError();
            }

        }
    }

    private void showNetworkError() {
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity != null && activity.isFinishing()) {
                        return;
                    }
                    Toast.makeText(getContext(), R.string.j9, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Gson fills code from the key below; a response without that key leaves code at its default
     * 0, which counts as success.
     */
    class ResultBean {
        // JSON key used by the server response
        @SerializedName("a")
        private int code;
    }
}
