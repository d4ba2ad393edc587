/*
 * Wraps one confirm dialog, built once in the constructor and shown on demand; the positive button
 * finishes the given activity and the negative one only closes the dialog.
 */
package com.miritix.camera.android.cutout.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.miritix.camera.android.R;

/**
 * Asks whether to leave the cutout and lose it; leaving finishes the activity.
 */
public class CutoutExitDialog {

    private final AlertDialog dialog;

    public CutoutExitDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.el)
                .setNegativeButton(R.string.b9, null)
                .setPositiveButton(R.string.c5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .create();
    }

    /**
     * Can be called again after the dialog is dismissed, reusing the same instance.
     */
    public void show() {
        dialog.show();
    }
}
