/*
 * Builds one share intent from a list of URIs and hands it to the system chooser. A null or empty
 * list returns without opening anything.
 */
package com.miritix.camera.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class ShareUtil {

    /**
     * Opens the system chooser to share the given photos and videos. The counts pick the MIME
     * type: only photos, only videos, or both.
     */
    public static void share(Activity activity, String title, String text, ArrayList<Uri> uris,
                             int picCount, int videoCount) {
        if (uris == null || uris.isEmpty()) {
            return;
        }
        Intent intent;
        // One URI is sent as a single EXTRA_STREAM with ACTION_SEND; two or more are sent as a
        // list with ACTION_SEND_MULTIPLE.
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (picCount > 0 && videoCount > 0) {
            intent.setType("*/*");
        } else if (videoCount > 0) {
            intent.setType("video/*");
        } else {
            intent.setType("image/*");
        }
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Lets the app picked in the chooser read the content URIs it receives.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
