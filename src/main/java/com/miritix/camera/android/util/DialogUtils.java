/*
 * Builds and shows spinner-style progress dialogs whose content is replaced by a custom layout:
 * createProgressDialog uses content height, createFullScreenDialog fills the screen. Both follow
 * the same steps and differ only in layout and height. Callers get a dialog that is already on
 * screen and must dismiss it themselves.
 */
package com.miritix.camera.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.miritix.camera.android.R;

public class DialogUtils {


    public static ProgressDialog createProgressDialog(Context context, boolean cancelable,boolean touchOutside) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.fw, null, false);
        ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(touchOutside);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        // show() comes first because ProgressDialog sets up its own content when it is created on
        // the first show; setting the view afterwards replaces that default.
        progressDialog.show();
        progressDialog.setContentView(dialogView, params);
        return progressDialog;
    }

    public static ProgressDialog createFullScreenDialog(Context context, boolean cancelable,boolean touchOutside) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View dialogView = layoutInflater.inflate(R.layout.gs, null, false);
        ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(touchOutside);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Full height here, versus content height in createProgressDialog, is the only difference
        // apart from the layout.
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        progressDialog.show();
        progressDialog.setContentView(dialogView, params);
        return progressDialog;
    }
}
