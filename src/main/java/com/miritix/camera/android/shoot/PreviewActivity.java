/*
 * Displays a freshly taken photo or loops a freshly recorded clip from the path in its intent, and
 * saves or shares it on request. onCreate picks the image view or the video view by isVideo, which
 * subclasses may override. Saving and sharing both go through save(), which keeps the resulting
 * uri in savedUri. The file is therefore copied or rotated and registered only once, however often
 * the buttons are pressed. A saved video is reported back to the caller through the activity
 * result.
 */
package com.miritix.camera.android.shoot;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.android.R;
import com.miritix.camera.android.analytics.EventTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.shoot.config.CameraPaths;
import com.miritix.camera.android.util.ShareUtil;
import com.miritix.camera.faceunity.util.FaceUnityConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Shows a photo or plays a video just taken (previewPath; previewType 0 photo, 1 video). Saving puts
 * it in the media store (a photo turned by photo_orientation first); a saved video is answered
 * with save_video. Sharing saves first. The art filter named by use_artfilter_name is already in
 * the pixels; it is reported with the save.
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code set once a video was saved; the caller also gets the save_video extra as true.
     */
    public static final int RESULT_SAVE_VIDEO = 245;

    protected String previewPath;
    private boolean video;
    /**
     * The uri of the first successful save; null until then, and kept so later saves and shares
     * reuse it.
     */
    private Uri savedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_activity);
        previewPath = getIntent().getStringExtra("previewPath");
        // Read once so the click handlers and save() agree with the view chosen here.
        video = isVideo();
        ImageView image = findViewById(R.id.camera_preview_image);
        VideoView videoView = findViewById(R.id.camera_preview_video);
        findViewById(R.id.camera_preview_back).setOnClickListener(this);
        findViewById(R.id.camera_preview_save).setOnClickListener(this);
        findViewById(R.id.camera_preview_share).setOnClickListener(this);
        if (video) {
            image.setVisibility(View.GONE);
            // Looping is set in the prepared callback, because the player does not exist before
            // then.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.setLooping(true);
                }
            });
            videoView.setVideoPath(previewPath);
            videoView.start();
        } else {
            videoView.setVisibility(View.GONE);
            // decodeFile gives null for an unreadable file, which leaves the image view empty.
            image.setImageBitmap(BitmapFactory.decodeFile(previewPath));
        }
    }

    protected boolean isVideo() {
        return getIntent().getIntExtra("previewType", 0) == 1;
    }

    /**
     * The art filter the photo or clip was taken with, or null.
     */
    protected String getArtFilterName() {
        return getIntent().getStringExtra("use_artfilter_name");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.camera_preview_back) {
            finish();
        } else if (id == R.id.camera_preview_save) {
            // On failure save() has already shown its own message, so the screen stays open for
            // another try.
            if (save() != null) {
                Toast.makeText(this, R.string.camera_preview_saved, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (id == R.id.camera_preview_share) {
            // Sharing saves first, so the shared item is the saved entry; the screen stays open
            // after sharing.
            Uri uri = save();
            if (uri != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                ShareUtil.share(this, getString(R.string.camera_preview_share), null, uris, video ? 0 : 1, video ? 1 : 0);
            }
        }
    }

    /**
     * Saves once; the media store's uri, or null when it failed.
     */
    private Uri save() {
        // Later presses return the first result, with no second copy, rotation or analytics event.
        if (savedUri != null) {
            return savedUri;
        }
        ContentValues values = new ContentValues();
        try {
            FaceUnityConfig.prepareDir(CameraPaths.SAVE_DIR);
            File file = new File(previewPath);
            if (video) {
                // A clip outside SAVE_DIR, for example one in the clips folder, is copied there as
                // Video_ plus a time string, so the saved video does not depend on the working
                // folder. A clip already in SAVE_DIR is registered where it is.
                if (!file.getAbsolutePath().startsWith(new File(CameraPaths.SAVE_DIR).getAbsolutePath())) {
                    File kept = new File(CameraPaths.SAVE_DIR, "Video_" + FaceUnityConfig.getTimeString() + ".mp4");
                    copy(file, kept);
                    file = kept;
                }
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            } else {
                // The photo file is overwritten in place with the turned image before it is
                // registered.
                rotate(file, getIntent().getIntExtra("photo_orientation", 0));
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            }
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            // The record names the file path directly; insert() turns any runtime failure into
            // null.
            savedUri = insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (savedUri == null) {
                // where a record may not name its file, the media scanner adds it
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
                // The file uri is returned instead, so saving and sharing still count as done.
                savedUri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            // I/O errors from preparing the folder, copying or rotating end here, and the toast is
            // the only sign of the failure.
            Toast.makeText(this, R.string.camera_preview_save_failed, Toast.LENGTH_SHORT).show();
            return null;
        }
        // Reached only on success; a missing filter name is sent as the text null.
        EventTracker.trackEventWithValue(this, video ? "VideoSave" : "PhotoSave", String.valueOf(getArtFilterName()));
        if (video) {
            setResult(RESULT_SAVE_VIDEO, new Intent().putExtra("save_video", true));
        }
        return savedUri;
    }

    /**
     * Any runtime exception from the content resolver becomes null, which sends save() to the
     * media scanner path.
     */
    private Uri insert(Uri table, ContentValues values) {
        try {
            return getContentResolver().insert(table, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Turns the saved photo upright when the phone was held sideways.
     */
    private static void rotate(File file, int degrees) throws IOException {
        // 0, 360 or -360 leave the file untouched; 90 or 270 decode, turn and rewrite it.
        if (degrees % 360 == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        // A file that cannot be decoded is left as it is, without an error.
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Passing true filters the turned pixels; at 90 degrees a 4000x3000 photo becomes
        // 3000x4000.
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        OutputStream out = new FileOutputStream(file);
        try {
            // Rewritten as JPEG at quality 95, matching the image/jpeg type that save() records.
            turned.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            out.close();
        }
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            // Copies in 64 KiB chunks until read returns -1 at end of file; both streams are
            // closed even when a read or write fails.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
