package com.miritix.camera.android.edit.result;

import android.content.Intent;

import java.io.Serializable;

/**
 * Reads back what the screens hand each other in an Intent: the photo under "res_bean", and a
 * store resource (its package name, its StoreTypeBean, its server id) returned by the store.
 */
public class EditResultUtil {

    public static final String EXTRA_BEAN = "res_bean";
    public static final String EXTRA_PACKAGE_NAME = "res_package_name";
    public static final String EXTRA_STORE_TYPE_BEAN = "extra_res_store_type_bean";
    public static final String EXTRA_SERVER_ID = "extra_res_serverid";

    /** The photo bean under "res_bean"; failing that, the store's StoreTypeBean. */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T getResultBean(Intent data) {
        if (data == null) {
            return null;
        }
        Serializable bean = data.getSerializableExtra(EXTRA_BEAN);
        return (T) (bean != null ? bean : data.getSerializableExtra(EXTRA_STORE_TYPE_BEAN));
    }

    /** The package name (or path) of the resource the store returned. */
    public static String getResultName(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_PACKAGE_NAME);
    }

    /** The server id of the resource the store returned, -1 when none. */
    public static int getResultId(Intent data) {
        return data == null ? -1 : data.getIntExtra(EXTRA_SERVER_ID, -1);
    }
}
