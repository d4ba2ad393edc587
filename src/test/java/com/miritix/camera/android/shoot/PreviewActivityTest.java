/*
 * Drives the photo and video preview screens under Robolectric and checks what a save or share
 * leaves behind: the media store row, the rewritten JPEG, the toast, the finish, the analytics log
 * and the result handed back to the caller. Each test writes its own input file into the shared
 * save or video folder, builds the activity from the intent extras it reads, clicks the preview
 * buttons and then inspects shadows. The static LiveActivity.artFilterName is cleared after every
 * test, and the test that blocks the save folder restores it before it ends.
 */
package com.miritix.camera.android.shoot;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.miritix.camera.android.AppHost;
import com.miritix.camera.android.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.shoot.config.CameraPaths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public final AppHost host = new AppHost();

    @After
    public void tearDown() {
        // The field is static, so a value set by one test (the live clip test sets "Mosaic") would
        // still be there in the next test run in the same JVM.
        LiveActivity.artFilterName = null;
    }

    /**
     * Counts the rows the content resolver returns for a table. A null cursor counts as 0 rather
     * than throwing, and the cursor is closed when the method returns.
     */
    private static int rows(Uri table) {
        try (Cursor cursor = CameraApp.getApplication().getContentResolver().query(table, null, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void photoSavedUprightOnce() throws Exception {
        File photo = new File(CameraPaths.SAVE_DIR, "Snapshot_1_a.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 40 by 30 bitmap, wider than it is high, so the later bounds check can tell
            // whether the saved file was turned.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // previewType 0 with photo_orientation 90: the saved photo is expected to come out turned
        // by 90 degrees.
        Intent intent = new Intent(CameraApp.getApplication(), PreviewActivity.class).putExtra("previewPath", photo.getPath())
                .putExtra("previewType", 0).putExtra("photo_orientation", 90).putExtra("use_artfilter_name", "Sketch");
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        int before = rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Share is clicked before Save, so Save runs on a photo that sharing has already saved.
        activity.findViewById(R.id.camera_preview_share).performClick();
        // The share intent arrives wrapped in a chooser; the inner intent carries the image type
        // and a stream Uri.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        activity.findViewById(R.id.camera_preview_save).performClick(); // saved once: no second row, no second turn
        // The count taken before either click goes up by exactly one, so Share and Save together
        // inserted a single row.
        assertEquals(before + 1, rows(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), size);
        // Only the bounds are decoded. 40 by 30 turned once by 90 degrees reads back as 30 wide
        // and 40 high; an unturned file, or one turned twice (180 degrees), would read 40 by 30
        // again.
        assertEquals(30, size.outWidth);
        assertEquals(40, size.outHeight);
        assertEquals(activity.getString(R.string.camera_preview_saved), ShadowToast.getTextOfLatestToast());
        // After saving, the screen finishes and a PhotoSave event is logged under the analytics
        // tag.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("AnalyticsSdk").toString().contains("PhotoSave"));
    }

    @Test
    public void liveClipSavedIntoTheAlbumAndAnswered() throws Exception {
        File clip = new File(CameraPaths.VIDEO_DIR, "Lumo_1_v.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Eight bytes of content, so the copy in the album can be recognised by its length
            // alone.
            out.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        // The live screen reads this static filter name, and it is expected to appear in the
        // analytics log.
        LiveActivity.artFilterName = "Mosaic";
        Intent intent = new Intent(CameraApp.getApplication(), LiveActivity.class).putExtra("previewPath", clip.getPath());
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        activity.findViewById(R.id.camera_preview_save).performClick();

        // The saved copy is found by its Video_ prefix in the album folder. Exactly one such file
        // must exist, and its size must equal the source's 8 bytes.
        File[] kept = new File(CameraPaths.SAVE_DIR).listFiles((dir, name) -> name.startsWith("Video_"));
        assertEquals(1, kept.length);
        assertEquals(8, kept[0].length());
        // The result code and the save_video flag tell the calling screen that the clip was saved.
        assertEquals(PreviewActivity.RESULT_SAVE_VIDEO, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("save_video", false));
        assertTrue(ShadowLog.getLogsForTag("AnalyticsSdk").toString().contains("Mosaic"));
    }

    @Test
    public void refusedSaveStaysOpen() throws Exception {
        // no room for the album folder: a file stands where it should be
        File dir = new File(CameraPaths.SAVE_DIR);
        // Whatever is in the album folder is removed first, because File.delete cannot remove a
        // directory that still has files in it.
        deleteTree(dir);
        dir.getParentFile().mkdirs();
        // An empty plain file now holds the folder's path, so creating the folder there fails.
        new FileOutputStream(dir).close();
        try {
                Intent intent = new Intent(CameraApp.getApplication(), PreviewActivity.class)
                    .putExtra("previewPath", new File(CameraPaths.VIDEO_DIR, "x.mp4").getPath()).putExtra("previewType", 1);
            PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
            // Sharing needs a save first. With the save refused, it shows the failure toast,
            // starts no chooser and leaves the screen open.
            activity.findViewById(R.id.camera_preview_share).performClick();
            assertEquals(activity.getString(R.string.camera_preview_save_failed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
        } finally {
            // the folder is one for all tests of the JVM
            dir.delete();
            // The folder comes back empty, since deleteTree also removed any files other tests had
            // left there.
            dir.mkdirs();
        }
    }

    /**
     * Deletes depth-first, children before their parent, since a directory must be empty before
     * File.delete removes it. listFiles returns null for a plain file or a missing path, so those
     * fall straight through to the delete.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
