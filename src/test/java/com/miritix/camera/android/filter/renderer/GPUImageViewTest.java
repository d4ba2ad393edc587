/*
 * One test places a GPUImageView in a bare activity with a 40x30 bitmap, FIT_CENTER and a quarter
 * turn, then drives its renderer by hand and checks the vertex and texture buffers. It then saves
 * a 60x80 capture and waits for the media scanner to record it. It borrows
 * TextureCoordinatesTest.read to copy the buffers.
 */
package com.miritix.camera.android.filter.renderer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GPUImageViewTest {

    @Test
    public void showsPhotoWithFilterScaleTypeAndRotationAndSavesCaptureOfGivenSize() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GPUImageView view = new GPUImageView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(200, 100));
        GPUImageFilter filter = new GPUImageFilter();
        view.setFilter(filter);
        view.setScaleType(GPUImageBase.ScaleType.FIT_CENTER);
        view.setRotation(Rotation.ROTATION_90);
        view.setImage(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Runs what the view posted to the main looper before the renderer is driven.
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric's GLSurfaceView never gets a surface, so the test draws as its GL thread.
        BaseRenderer renderer = view.getGPUImage().mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 200, 100);
        renderer.onDrawFrame(null);
        assertSame(filter, renderer.filter);
        // The source is a bitmap, so the renderer reports no OES texture.
        assertFalse(renderer.usesOesTexture());
        // The filter is sized to the 200x100 surface, not to the photo.
        assertEquals(200, filter.getOutputWidth());
        // Turned, the 40x30 photo is 30x40: fitted into 200x100 it is 75 wide and 100 high.
        assertArrayEquals(new float[]{-0.375f, -1, 0.375f, -1, -0.375f, 1, 0.375f, 1},
                TextureCoordinatesTest.read(renderer.vertexBuffer), 0.001f);
        // The fit lives in the vertices alone; the texture side keeps the whole photo and carries
        // only the quarter turn.
        assertArrayEquals(TextureRotationUtil.TEXTURE_ROTATED_90, TextureCoordinatesTest.read(renderer.textureBuffer), 0);

        view.saveToPictures("GPUImageTest", "capture.jpg", 60, 80, null);
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "GPUImageTest/capture.jpg");
        // The capture needs frames, so the loop keeps idling the main looper and drawing until the
        // scanner shadow lists the file or 10 seconds pass.
        long deadline = System.currentTimeMillis() + 10000;
        while (!ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath())
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            renderer.onDrawFrame(null);
            // Short real sleeps let other threads advance while the loop waits.
            Thread.sleep(5);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(60, bounds.outWidth);
        assertEquals(80, bounds.outHeight);
        // The view returns to its own size afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(200, view.getChildAt(0).getWidth());
        // A single child remains once the capture is over.
        assertEquals(1, view.getChildCount());
        assertTrue(file.length() > 0);
    }
}
