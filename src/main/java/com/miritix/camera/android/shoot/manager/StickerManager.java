package com.miritix.camera.android.shoot.manager;

import android.content.ContentResolver;

import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ArStickerDao;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.entity.StickerInfo;
import com.miritix.camera.android.edit.sticker.model.StickerModel;
import com.miritix.camera.android.edit.type.StickerType;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR stickers that come with the app. They are recorded in the resource database like the
 * installed ones, with their image as icon, preview and local file, but not as downloaded, so
 * the downloaded list leaves them out.
 */
public class StickerManager {

    private static final StickerManager INSTANCE = new StickerManager();
    private final List<StickerModel> stickers = new ArrayList<>();
    private boolean recorded;

    private StickerManager() {
        stickers.add(new StickerModel("com.miritix.camera.android.arsticker.ears", "Ears", R.drawable.camera_ar_sticker_ears));
        stickers.add(new StickerModel("com.miritix.camera.android.arsticker.glasses", "Glasses", R.drawable.camera_ar_sticker_glasses));
    }

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The built-in stickers; the first call records the missing ones in the database.
     */
    public synchronized List<StickerModel> getStickerList() {
        if (!recorded) {
            recorded = true;
            ArStickerDao dao = ResourceDatabase.getInstance(CameraApp.getApplication()).arStickerDao();
            for (StickerModel model : stickers) {
                if (dao.findByPackageName(model.getPackageName()) == null) {
                    String image = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + CameraApp.getApplication().getPackageName() + "/" + model.getImageRes();
                    dao.save(new StickerInfo(model.getImageRes(), model.getPackageName(), StickerType.AR_STICKER.getCode(),
                            model.getName(), image, image, null, image, false));
                }
            }
        }
        return stickers;
    }
}
