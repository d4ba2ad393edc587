package com.miritix.camera.android.image.source;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.miritix.camera.android.gallery.model.AlbumBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the media store's folders (buckets) for the gallery's album list.
 */
public class PhotoSourceLoader {

    /**
     * Every folder that holds photos (and, outside the edit modes, videos), the one with the newest
     * item first; each with its item count and its newest item as the cover.
     */
    public static ArrayList<AlbumBean> getAllGallFolderDatas(Context context, boolean imagesOnly) {
        LinkedHashMap<String, AlbumBean> albums = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        Cursor cursor = context.getContentResolver().query(PhotoSourceBean.FILES_URI, projection,
                PhotoSourceBean.mediaSelection(imagesOnly), null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(0);
                    AlbumBean album = albums.get(bucketId);
                    if (album == null) {
                        album = new AlbumBean();
                        album.setBucketId(bucketId);
                        album.setName(cursor.getString(1));
                        album.setCoverPath(cursor.getString(2));
                        albums.put(bucketId, album);
                    }
                    album.setCount(album.getCount() + 1);
                }
            } finally {
                cursor.close();
            }
        }
        return new ArrayList<>(albums.values());
    }
}
