package com.miritix.camera.android.filter.renderer;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.image.ImageRenderer;
import com.miritix.camera.android.filter.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TextureCoordinatesTest {

    private static final Utils.VERTEX_MODE ABDC = Utils.VERTEX_MODE.ABDC;

    static float[] read(FloatBuffer buffer) {
        float[] values = new float[8];
        buffer.position(0);
        buffer.get(values);
        buffer.position(0);
        return values;
    }

    @Test
    public void scalesPhotoForEachScaleTypeWithRotationAndFlips() {
        ImageRenderer renderer = new ImageRenderer(new GPUImageFilter());
        renderer.onSurfaceChanged(null, 200, 100);
        renderer.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), false);
        renderer.onDrawFrame(null);
        // Same aspect as the output: nothing to cut, nothing to shrink.
        assertArrayEquals(TextureRotationUtil.TEXTURE_NO_ROTATION, read(renderer.textureBuffer), 0.001f);
        assertArrayEquals(BaseRenderer.CUBE_VERTICES, read(renderer.vertexBuffer), 0.001f);

        // A quarter turn makes it 50x100: cropped to the output, a quarter of its width shows...
        renderer.setFlipAndRotation(Rotation.ROTATION_90, true, false);
        float[] turned = TextureRotationUtil.getRotation(Rotation.ROTATION_90, true, false);
        float[] cropped = read(renderer.textureBuffer);
        for (int i = 0; i < 8; i += 2) {
            assertEquals(turned[i] == 0 ? 0.375f : 0.625f, cropped[i], 0.001f);
            assertEquals(turned[i + 1], cropped[i + 1], 0.001f);
        }
        assertArrayEquals(BaseRenderer.CUBE_VERTICES, read(renderer.vertexBuffer), 0.001f);
        float[] upsideDown = read(renderer.flippedTextureBuffer);
        assertEquals(1 - cropped[1], upsideDown[1], 0.001f);

        // ...fitted, all of it shows in a quarter of the output's width.
        renderer.setScaleType(GPUImageBase.ScaleType.FIT_CENTER);
        assertArrayEquals(turned, read(renderer.textureBuffer), 0.001f);
        assertArrayEquals(new float[]{-0.25f, -1, 0.25f, -1, -0.25f, 1, 0.25f, 1}, read(renderer.vertexBuffer), 0.001f);
    }

    // The only test that fails when Utils breaks the camera's or face swap's turn, flips or read-back.
    @Test
    public void utilsTurnsThenMirrorsCoordinatesAndMovesReadRectPastPadding() {
        assertArrayEquals(TextureRotationUtil.TEXTURE_NO_ROTATION, Utils.getTextureCoord(false, false, 0, ABDC), 0);
        assertArrayEquals(TextureRotationUtil.TEXTURE_ROTATED_90, Utils.getTextureCoord(false, false, 90, ABDC), 0);
        assertArrayEquals(TextureRotationUtil.TEXTURE_ROTATED_270, Utils.getTextureCoord(false, false, -90, ABDC), 0);
        assertArrayEquals(TextureRotationUtil.getRotation(Rotation.NORMAL, true, false),
                Utils.getTextureCoord(true, false, 0, ABDC), 0);
        // Flips act on screen after the turn: mirrored left-right at 90 is mirrored top-bottom at 270.
        assertArrayEquals(Utils.getTextureCoord(false, true, 270, ABDC), Utils.getTextureCoord(true, false, 90, ABDC), 0);
        // A cropped set keeps its crop.
        float[] crop = {0, 1, 0.8f, 1, 0, 0, 0.8f, 0};
        Utils.getRotationTextureCoord(crop, true, false, 0, ABDC);
        assertArrayEquals(new float[]{0.8f, 1, 0, 1, 0.8f, 0, 0, 0}, crop, 0);

        Rect rect = new Rect(10, 20, 30, 40);
        float[] upright = Utils.getTextureCoord(false, false, 0, ABDC);
        Utils.countReadPixelRect(rect, 2, false, false, upright, ABDC);
        Utils.countReadPixelRect(rect, 2, true, false, upright, ABDC);
        assertEquals(new Rect(10, 20, 30, 40), rect);
        // The picture's bottom is drawn at the framebuffer's bottom, so bottom padding moves it up.
        Utils.countReadPixelRect(rect, 2, false, true, upright, ABDC);
        assertEquals(new Rect(10, 22, 30, 42), rect);
        // Half a turn puts the right-hand padding at the left.
        Utils.countReadPixelRect(rect, 2, true, false, Utils.getTextureCoord(false, false, 180, ABDC), ABDC);
        assertEquals(new Rect(12, 22, 32, 42), rect);
    }
}
