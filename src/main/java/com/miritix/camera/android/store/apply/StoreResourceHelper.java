/*
 * Routes a store resource to the right screen when the user applies it, classifying the resource
 * by package name prefix and by an integer type code. applyResource logs an analytics event for
 * the classified kind. For type codes 0 and 1 it then opens the filter action dialog, the sticker
 * gallery or the home camera screen; any other code hands the resource back to the calling
 * activity as a result and finishes that activity. The remaining apply and return methods are thin
 * wrappers that supply a null bean or a server id of -1, or reorder the arguments.
 */
package com.miritix.camera.android.store.apply;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.store.StoreTypeBean;
import com.miritix.camera.android.edit.type.StickerType;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.main.HomeActivity;

public class StoreResourceHelper {
    /**
     * Predicates over the integer resource type code; they overlap, so 1 counts as both
     * downloadable and trial-only.
     */
    public static final class ResourceTypes {

        public static boolean isDownloadableType(int type) {
            return type == 0 || type == 1;
        }

        public static boolean isTrialOnlyType(int type) {
            return type == 1;
        }

        public static boolean isPremiumType(int type) {
            return type == 2 || type == 5 || type == 6;
        }

        public static boolean isLockedType(int type) {
            return type == 3;
        }

        public static boolean isTrialType(int type) {
            return type == 4;
        }
    }

    /**
     * Null or empty names, and any name matching neither prefix, are treated as AR stickers.
     */
    public static StickerType typeOfPackage(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            if (packageName.startsWith("com.filter.plugins")) {
                return StickerType.FILTER;
            } else if (packageName.startsWith("com.miritix.camera.android.sticker")) {
                return StickerType.NORMAL_STICKER;
            } else {
                return StickerType.AR_STICKER;
            }
        }
        return StickerType.AR_STICKER;
    }

    public static void applyResource(Activity activity, int type, String packageName, int serverId, StoreTypeBean storeTypeBean) {
        StickerType resType = typeOfPackage(packageName);
        if (LogUtils.isDebug()) {
            LogUtils.info("TAG", "---------apply:" + packageName + "----:" + resType + "----" + serverId);
        }
        //正常点击打点
        if (resType == StickerType.FILTER) {
            EventTracker.trackEvent(CameraApp.getApplication(), "ShopFilterApply", packageName);
        } else if (resType == StickerType.NORMAL_STICKER) {
            EventTracker.trackEvent(CameraApp.getApplication(), "StickerApply", packageName);
        } else if (resType == StickerType.AR_STICKER) {
            EventTracker.trackEvent(CameraApp.getApplication(), "ARStickerApply", packageName);

        }
        // The bean reaches only the filter dialog and the returned result; the normal sticker and
        // AR paths drop it.
        if (ResourceTypes.isDownloadableType(type)) {
            if (resType == StickerType.FILTER) {
                // Only type 1 hides the system bottom UI again once the dialog closes, and only
                // for BaseActivity hosts; the listener is set right after show, which is still
                // before any dismissal can happen.
                if (ResourceTypes.isTrialOnlyType(type)) {
                    ResourceActionDialog dialog = new ResourceActionDialog(activity);
                    dialog.showFor(packageName, storeTypeBean);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                             if (activity instanceof BaseActivity) {
                                 ((BaseActivity) activity).hideBottomUIMenu();
                             }
                        }
                    });
                } else {
                    new ResourceActionDialog(activity).showFor(packageName, storeTypeBean);
                }
            } else if (resType == StickerType.NORMAL_STICKER) {
                // 5 is passed to the gallery as-is, unlike the 6 the dialog uses for filters.
                GalleryActivity.startGalleryActivity(activity, 5, resType.getCode(), packageName);
            } else if (resType == StickerType.AR_STICKER) {
                //去HomeActivity
                HomeActivity.startActivity(activity, serverId, packageName);
            }
        } else {
            returnResourceWithBean(activity, packageName, storeTypeBean);
        }
    }

    public static void applyResourceDefault(Activity activity, int type, String packageName, int serverId) {
        applyResource(activity, type, packageName, serverId, null);
    }

    public static void applyResourceSimple(Activity activity, int type, String packageName) {
        applyResourceDefault(activity, type, packageName, -1);
    }


    public static void applyResourceWithType(Activity activity, int type, int serverId, String packageName) {
        applyResourceDefault(activity, type, packageName, serverId);
    }

    public static void returnResource(Activity activity, String packageName) {
        returnResourceWithBean(activity, packageName, null);
    }

    public static void returnResourceWithBean(Activity activity, String packageName, StoreTypeBean storeTypeBean) {

        StickerType resType = typeOfPackage(packageName);
        Intent data = new Intent();
        data.putExtra("res_package_name", packageName);
        data.putExtra("extra_res_store_type_bean", storeTypeBean);
        data.putExtra("res_type", resType.getCode());
        // The server id is always -10 here, whatever id the apply call received.
        data.putExtra("extra_res_serverid", -10);
        // Setting the result before finish lets a caller that used startActivityForResult read
        // these extras in onActivityResult.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
