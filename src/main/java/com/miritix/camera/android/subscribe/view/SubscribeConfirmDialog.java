package com.miritix.camera.android.subscribe.view;

import android.content.Context;

/**
 * The home popup's name for the second-confirm dialog, which is SubscribeDialog.
 */
public class SubscribeConfirmDialog extends SubscribeDialog {

    public SubscribeConfirmDialog(Context context) {
        super(context);
    }
}
