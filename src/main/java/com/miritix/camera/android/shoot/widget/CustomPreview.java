/*
 * Runs the camera preview and photo capture through a GL filter chain. The camera is opened,
 * reconfigured and released only on cameraThread, so its frame and picture callbacks come there
 * too; the GL thread draws the chain whenever the SurfaceTexture gets a frame or a filter changes,
 * and the UI thread swaps filters under a lock on the chain. setFilter and replace keep the colour
 * and art slots from both holding an effect, and takePicture either grabs the next drawn frame or
 * asks the camera for a full picture, both ending in savePhoto off the UI thread. pageSelected
 * must be set before onResume for the camera to open.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.miritix.camera.android.edit.beauty.listener.BeautyLevelListener;
import com.miritix.camera.android.filter.core.GPUCameraFUFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageOESFilter;
import com.miritix.camera.android.filter.core.GPUVideoEncoderFilter;
import com.miritix.camera.android.filter.image.GPUImage;
import com.miritix.camera.android.filter.listener.VideoRecordListener;
import com.miritix.camera.android.filter.renderer.BaseRenderer;
import com.miritix.camera.android.preference.AppSettings;
import com.miritix.camera.android.shoot.config.CameraMode;
import com.miritix.camera.android.shoot.helper.SensorControler;
import com.miritix.camera.android.shoot.model.CameraPageListener;
import com.miritix.camera.faceunity.FURenderer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera preview: an android.hardware.Camera drawn through a GLSurfaceView with the chain
 * camera texture → face effects (GPUCameraFUFilter) → colour filter → art filter → recorder
 * (GPUVideoEncoderFilter) → screen. The camera is opened and released on a thread of its own.
 * The view's height follows the crop mode; grid lines can be drawn over it.
 */
public class CustomPreview extends FrameLayout implements GLSurfaceView.Renderer {

    /**
     * setCropMode(int) maps 1 and 2 to the 3:4 and 1:1 modes and any other value to 9:16; LIVE is
     * laid out and cropped like 1:1.
     */
    public enum CropMode {
        RATTO_9_16, RATTO_3_4, RATIO_1_1, LIVE
    }

    /** Positions in the chain of the two slots setFilter fills. */
    private static final int COLOUR = 2, ART = 3;
    /** A frame drawn this recently (ms) means the GL thread is drawing. */
    private static final long DRAWING_MS = 1000;

    /**
     * Calls autoFocus each time it reports the phone settled; destroy stops it.
     */
    public SensorControler mSensorControler;

    private final GLSurfaceView glView;
    /**
     * Every camera call is posted here, so opening, switching, releasing, focusing and capturing
     * never overlap.
     */
    private final HandlerThread cameraThread = new HandlerThread("CustomPreview");
    private final Handler cameraHandler;
    private final GPUCameraFUFilter cameraFilter = new GPUCameraFUFilter();
    private final GPUVideoEncoderFilter encoderFilter = new GPUVideoEncoderFilter();
    /**
     * Filters in order: camera texture, face effects, colour slot (index 2), art slot (index 3),
     * encoder; a plain GPUImageFilter in a slot counts as no filter. Each access locks this
     * object, since the UI, camera and GL threads all use it.
     */
    private final GPUImageFilterGroup chain;
    /**
     * Full-screen quad and its texture coordinates, read by the chain on every draw.
     */
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private final Paint gridPaint = new Paint();

    private VideoRecordListener recordListener;
    private CameraMode cameraMode = CameraMode.PHOTO;
    private CropMode cropMode = CropMode.RATTO_9_16;
    /**
     * Null while closed or after a failed open; only the camera thread assigns it.
     */
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Sensor rotation in degrees of the opened camera, used by deliver to turn pictures upright.
     */
    private int cameraOrientation;
    private boolean front;
    private boolean pageSelected;
    private boolean gridOn;
    /**
     * The array the preview callback last filled; reset on each opening so a frame of an earlier
     * size is never decoded.
     */
    private byte[] lastFrame;
    private SurfaceTexture surfaceTexture;
    /**
     * -1 until the GL surface exists.
     */
    private int oesTexture = -1;
    /**
     * Size of the GL surface, 0 until onSurfaceChanged; replace and onCameraSizeChanged skip
     * resizing while it is 0.
     */
    private int outputWidth, outputHeight;
    /**
     * Written after each draw on the GL thread and read by takePicture on the UI thread.
     */
    private volatile long lastDrawTime;
    /**
     * A capture waiting for the next drawn frame; set on the UI thread, taken and cleared by
     * onDrawFrame.
     */
    private volatile CameraPageListener pendingCapture;

    public CustomPreview(Context context) {
        this(context, null);
    }

    public CustomPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gridPaint.setColor(Color.argb(0x99, 0xff, 0xff, 0xff));
        gridPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        chain = new GPUImageFilterGroup(new ArrayList<>(Arrays.asList(new GPUImageOESFilter(), cameraFilter,
                new GPUImageFilter(), new GPUImageFilter(), encoderFilter)));
        cubeBuffer = buffer(BaseRenderer.CUBE_VERTICES);
        textureBuffer = buffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
        glView = new GLSurfaceView(context);
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Frames are drawn only on requestRender: for new camera frames, filter swaps and a
        // pending capture.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSensorControler = new SensorControler(context, new SensorControler.OnSettledListener() {
            @Override
            public void onSettled() {
                autoFocus();
            }
        });
    }

    private static FloatBuffer buffer(float[] values) {
        // A direct buffer in native byte order, four bytes per float, as GL calls need; the
        // position is reset so reading starts at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * The host screen; the preview needs nothing of it.
     */
    public void setActivity(Activity activity) {
    }

    public void setFaceDetectStateListener(BeautyLevelListener listener) {
        cameraFilter.setFaceDetectStateListener(listener);
    }

    public FURenderer getFURenderer() {
        return cameraFilter.getFURenderer();
    }

    public void setVideoRecordingListener(VideoRecordListener listener) {
        recordListener = listener;
        encoderFilter.setVideoRecordingListener(listener);
    }

    public void setPageSelected(boolean selected) {
        pageSelected = selected;
    }

    // ---- camera ----

    public boolean isFrontCamera() {
        return front;
    }

    /**
     * Which camera the next opening uses.
     */
    public void setCameraId(boolean front) {
        this.front = front;
    }

    public void onResume() {
        glView.onResume();
        // The camera opens only while the page is selected; otherwise a later onResume or
        // asyncSwitchCamera opens it.
        if (pageSelected) {
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            });
        }
    }

    public void onPause() {
        // The GL context may be lost on pause; onSurfaceCreated makes a new texture and
        // initialises the chain again when it returns.
        glView.onPause();
        asyncReleaseCamera();
    }

    public void asyncReleaseCamera() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
            }
        });
    }

    /**
     * Opens the camera again: the same one (for a new crop) or the other one.
     */
    public void asyncSwitchCamera(final boolean restartSame) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // Releasing first matters because openCamera returns at once while a camera is
                // held; this way the new facing and crop mode take effect.
                releaseCamera();
                if (!restartSame) {
                    front = !front;
                }
                if (pageSelected) {
                    openCamera();
                }
            }
        });
    }

    public void destroy() {
        mSensorControler.stop();
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseCamera();
                // Quitting on the same thread right after the release makes the release the last
                // work the thread does.
                cameraThread.quit();
            }
        });
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        // The first camera whose facing matches front is used; if none matches, camera 0 is opened
        // and handed to the face-effects pass as back-facing.
        int id = 0;
        int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                id = i;
                facing = info.facing;
                cameraOrientation = info.orientation;
                break;
            }
        }
        try {
            // When opening fails, camera stays null and nothing else is set up.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            camera = null;
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Camera sizes are landscape, so 9:16 asks for a 16:9 size and every other mode for 4:3.
        previewSize = chooseSize(parameters.getSupportedPreviewSizes(), cropMode == CropMode.RATTO_9_16 ? 16f / 9 : 4f / 3);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        // The picture size follows the chosen preview's aspect, so the crop in deliver matches
        // what was shown.
        Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes(), (float) previewSize.width / previewSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        lastFrame = null;
        // Runs on the camera thread, where the camera was opened. The same buffer is returned at
        // once so the camera can fill it again, and lastFrame keeps referring to it.
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                lastFrame = data;
                cameraFilter.setCameraData(data);
                camera.addCallbackBuffer(data);
            }
        });
        // One NV21 buffer at 12 bits per pixel, so width × height × 3 / 2 bytes; 1280×720 gives
        // 1,382,400.
        camera.addCallbackBuffer(new byte[previewSize.width * previewSize.height * 3 / 2]);
        // The face-effects pass learns the facing and sensor rotation before the first frame
        // arrives.
        cameraFilter.switchCamera(facing, cameraOrientation);
        startPreview();
        // The face-effects pass has to learn the new preview size on the GL thread.
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                onCameraSizeChanged();
            }
        });
    }

    /**
     * Starts the preview, into the GL texture once there is one.
     */
    private void startPreview() {
        try {
            camera.stopPreview();
            // Before the GL surface exists the preview starts with no target; onSurfaceCreated
            // calls this again to attach the texture.
            if (surfaceTexture != null) {
                camera.setPreviewTexture(surfaceTexture);
            }
            camera.startPreview();
        } catch (Exception e) {
            // A camera that cannot start its preview is released, leaving camera null.
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no frame arrives for a camera that is being
            // released.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * The largest size (up to 1920 wide) of the aspect closest to the one asked for.
     */
    private static Camera.Size chooseSize(List<Camera.Size> sizes, float aspect) {
        // Example: offered 1920×1080, 1280×720 and 1440×1080 at 16:9, 1920×1080 wins with
        // difference 0; 1280×720 ties within 0.01 but is narrower; 1440×1080 is 0.44 off. If no
        // size is at most 1920 wide, the first one listed is returned.
        Camera.Size best = sizes.get(0);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - aspect);
            // Aspects within 0.01 of the best count as equal, and then the wider size is kept.
            if (size.width <= 1920 && (diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width))) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void autoFocus() {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (camera != null) {
                        // Cancelling first restarts a focus run already under way; no callback is
                        // wanted.
                        camera.cancelAutoFocus();
                        camera.autoFocus(null);
                    }
                } catch (RuntimeException ignored) {
                    // focusing is not supported by every camera
                }
            }
        });
    }

    private void setTorch(final boolean on) {
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // The torch is left alone on the front camera and while no camera is open, and a
                // mode the camera does not list is never set.
                if (camera == null || front) {
                    return;
                }
                Camera.Parameters parameters = camera.getParameters();
                List<String> modes = parameters.getSupportedFlashModes();
                String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
                if (modes != null && modes.contains(mode)) {
                    parameters.setFlashMode(mode);
                    camera.setParameters(parameters);
                }
            }
        });
    }

    public void asyncTakePhotoTorchOFF() {
        setTorch(false);
    }

    // ---- crop and grid ----

    public void setCropMode(int previewType) {
        // 1 is 3:4, 2 is 1:1, any other value 9:16.
        setCropMode(previewType == 1 ? CropMode.RATTO_3_4 : previewType == 2 ? CropMode.RATIO_1_1 : CropMode.RATTO_9_16);
    }

    /**
     * 9:16 fills the view; 3:4 is at the top; 1:1 (and LIVE) is centred in the 3:4 area. The
     * camera picks its preview size on the next opening.
     */
    public void setCropMode(CropMode mode) {
        cropMode = mode;
        int width = getResources().getDisplayMetrics().widthPixels;
        LayoutParams params = (LayoutParams) glView.getLayoutParams();
        // Example on a 1080 px wide screen: 3:4 gives a 1440 px high view at the top; 1:1 gives a
        // 1080 px high view with a 180 px top margin, (1440 − 1080) / 2, centred in that 3:4 area.
        if (mode == CropMode.RATTO_9_16) {
            params.height = LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
        } else if (mode == CropMode.RATTO_3_4) {
            params.height = width * 4 / 3;
            params.topMargin = 0;
        } else {
            params.height = width;
            params.topMargin = (width * 4 / 3 - width) / 2;
        }
        glView.setLayoutParams(params);
        // Redraws so the grid lines follow the GL view's new box.
        invalidate();
    }

    /**
     * Grid lines on or off; the new state.
     */
    public boolean switchGridlines() {
        gridOn = !gridOn;
        invalidate();
        return gridOn;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the lines over the GL view.
        super.dispatchDraw(canvas);
        if (gridOn) {
            float top = glView.getTop();
            float width = glView.getWidth();
            float height = glView.getHeight();
            // Two vertical and two horizontal lines at one and two thirds of the GL view, offset
            // by its top margin; a 1080 px square at top 180 gets horizontal lines at 540 and 900.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(width * i / 3, top, width * i / 3, top + height, gridPaint);
                canvas.drawLine(0, top + height * i / 3, width, top + height * i / 3, gridPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A record listener that handles the touch itself by returning true stops the focus
            // run.
            if (recordListener == null || !recordListener.onPreviewTouch()) {
                autoFocus();
            }
        }
        // Returning true for the down event is what lets this view receive the up event.
        return true;
    }

    // ---- filters ----

    private static boolean isPlain(GPUImageFilter filter) {
        // Exact class match: any subclass of GPUImageFilter counts as an effect.
        return filter.getClass() == GPUImageFilter.class;
    }

    /**
     * slot 1: the colour filter; slot 2: the art filter (filter is null then); -1: both. An art
     * filter and a colour filter (or sticker) exclude each other: setting one drops the other and
     * tells the page.
     */
    public void setFilter(GPUImageFilter filter, GPUImageFilter artFilter, int slot) {
        // Example: choosing an art filter in slot 2 puts a plain filter in the colour slot and
        // calls onResetEffects(true); choosing a plain one only clears the art slot. Any slot
        // other than 1 or 2 sets both slots and tells no one.
        if (slot == 2) {
            boolean art = !isPlain(artFilter);
            replace(ART, artFilter);
            if (art) {
                replace(COLOUR, new GPUImageFilter());
                if (recordListener != null) {
                    recordListener.onResetEffects(true);
                }
            }
        } else if (slot == 1) {
            replace(COLOUR, filter);
            if (!isPlain(filter)) {
                replace(ART, new GPUImageFilter());
                if (recordListener != null) {
                    recordListener.onResetEffects(false);
                }
            }
        } else {
            replace(COLOUR, filter);
            replace(ART, artFilter);
        }
    }

    /**
     * The page drops the art filter (keeping its selection), for an AR sticker.
     */
    public void removeArtFilter() {
        if (recordListener != null) {
            // Nothing in the chain changes here; only the listener is told.
            recordListener.onRemoveArtFilter();
        }
    }

    /**
     * Puts the filter in the chain; the GL thread sets it up and destroys the one it replaces.
     */
    private void replace(final int index, final GPUImageFilter filter) {
        final GPUImageFilter old;
        synchronized (chain) {
            // Swapped under the lock, together with updateMergedFilters, so a draw on the GL
            // thread never sees a half-changed chain.
            old = chain.getFilters().set(index, filter);
            chain.updateMergedFilters();
        }
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // GL objects can be freed and made only on the GL thread, so the old filter is
                // destroyed and the new one set up there; when old and new are the same object, it
                // is simply set up again.
                old.destroy();
                filter.init();
                // Before the surface has a size, onSurfaceChanged sizes the whole chain later.
                if (outputWidth > 0) {
                    chain.onOutputSizeChanged(outputWidth, outputHeight);
                    onCameraSizeChanged();
                }
            }
        });
        // Draws a frame with the new filter even when no camera frame arrives.
        glView.requestRender();
    }

    // ---- recording ----

    public void setCameraMode(CameraMode mode) {
        cameraMode = mode;
        encoderFilter.setCameraMode(mode);
    }

    /**
     * Starts a clip, or stops the one recording.
     */
    public void videoRecord() {
        // Before a clip starts, the encoder takes the face-effects pass's size and a reset clock;
        // a call while recording goes straight to the encoder.
        if (!encoderFilter.recordingStatus()) {
            encoderFilter.setRecordWidth(cameraFilter.getRecordWidth());
            encoderFilter.setRecordHeight(cameraFilter.getRecordHeight());
            encoderFilter.reSetRecordTime();
        }
        encoderFilter.videoRecord(cameraMode);
    }

    public boolean isRecording() {
        return encoderFilter.recordingStatus();
    }

    // ---- photo ----

    /**
     * Takes a photo for the listener: the frame the GL chain draws next, or, when the GL thread is
     * not drawing, the camera's picture with the colour and art filters applied off screen.
     */
    public void takePicture(final CameraPageListener listener, boolean flash) {
        // A capture while an earlier photo is still saving is dropped without telling the page it
        // started.
        if (listener.isPictureBusy()) {
            return;
        }
        listener.onTakePictureStart();
        if (flash) {
            // The torch stays on until asyncTakePhotoTorchOFF; with the flash, both paths wait 500
            // ms so the torch lights the scene first.
            setTorch(true);
        }
        // A frame drawn within the last second means the GL chain is running, so the next drawn
        // frame, with face effects and filters, becomes the photo.
        if (System.currentTimeMillis() - lastDrawTime < DRAWING_MS) {
            // with the flash, the frame is taken once the torch lit the scene
            glView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The render requested here makes onDrawFrame take this capture.
                    pendingCapture = listener;
                    glView.requestRender();
                }
            }, flash ? 500 : 0);
            return;
        }
        cameraHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without an open camera, the last preview frame, or a blank one, is used instead.
                if (camera == null) {
                    deliver(listener, pictureFromFrame());
                    return;
                }
                // Camera callbacks come to the camera thread, so deliver runs there as well.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // A picture that does not decode falls back to the preview frame.
                        Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                        deliver(listener, picture != null ? picture : pictureFromFrame());
                        // The camera stops its preview after takePicture, so it is started again.
                        startPreview();
                    }
                });
            }
        }, flash ? 500 : 0);
    }

    /**
     * The last preview frame as a picture, or an empty one of the preview size before any frame.
     */
    private Bitmap pictureFromFrame() {
        // 640×480 is used only when no camera was ever opened.
        int width = previewSize != null ? previewSize.width : 640;
        int height = previewSize != null ? previewSize.height : 480;
        if (lastFrame != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The NV21 frame is compressed to JPEG at quality 95 and decoded again, turning the
            // camera's YUV bytes into a Bitmap.
            new YuvImage(lastFrame, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, out);
            byte[] jpeg = out.toByteArray();
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (frame != null) {
                return frame;
            }
        }
        // A blank bitmap keeps deliver working when there is no frame or it fails to decode.
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Turns the camera picture upright (mirrored for the front camera), crops it to the crop mode
     * and applies the filters, then hands it on, off the UI thread.
     */
    private void deliver(CameraPageListener listener, Bitmap picture) {
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraOrientation);
        if (front) {
            // Front-camera photos are mirrored horizontally after being turned upright.
            matrix.postScale(-1, 1);
        }
        int width = picture.getWidth(), height = picture.getHeight();
        // With a sensor at 90 or 270 degrees, the upright width is the picture's height.
        boolean turned = cameraOrientation % 180 != 0;
        float uprightW = turned ? height : width, uprightH = turned ? width : height;
        float aspect = cropMode == CropMode.RATTO_9_16 ? 9f / 16 : cropMode == CropMode.RATTO_3_4 ? 3f / 4 : 1f;
        // Worked example: a 1920×1080 back picture at 90° in 3:4 mode is 1080×1920 upright; cropW
        // = min(1080, 1920 × 0.75) = 1080 and cropH = 1440, so a 1440×1080 area is taken from x =
        // 240, y = 0, and the matrix turns it into a 1080×1440 photo.
        float cropW = Math.min(uprightW, uprightH * aspect), cropH = cropW / aspect;
        int sourceW = (int) (turned ? cropH : cropW), sourceH = (int) (turned ? cropW : cropH);
        Bitmap photo = Bitmap.createBitmap(picture, (width - sourceW) / 2, (height - sourceH) / 2, sourceW, sourceH, matrix, true);
        GPUImageFilter colour, art;
        // Read under the lock, since the UI thread may swap them meanwhile.
        synchronized (chain) {
            colour = chain.getFilters().get(COLOUR);
            art = chain.getFilters().get(ART);
        }
        if (!isPlain(colour) || !isPlain(art)) {
            // Both slots are applied together off screen, colour first and art second.
            photo = GPUImage.applyFilterSafe(photo, new GPUImageFilterGroup(new ArrayList<>(Arrays.asList(colour, art))));
            // rendering off screen destroyed them: the preview sets them up again
            replace(COLOUR, colour);
            // Since old and new are the same filters, replace destroys each one and sets it up
            // again on the GL thread.
            replace(ART, art);
        }
        // Runs on the camera thread, off the UI thread as savePhoto expects.
        listener.savePhoto(photo);
    }

    // ---- GL thread ----

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        AppSettings.onGlSurfaceCreated();
        int[] textures = new int[1];
        // External OES texture that the camera writes into, sampled with linear filtering.
        GLES20.glGenTextures(1, textures, 0);
        oesTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Each new camera frame asks for a draw, which is what drives rendering in when-dirty
        // mode.
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture texture) {
                glView.requestRender();
            }
        });
        encoderFilter.setSurfaceTexture(surfaceTexture);
        synchronized (chain) {
            // Runs each time a GL context is made, including after a pause, since GL objects die
            // with their context.
            chain.init();
        }
        // The camera may have opened before this surface existed; restarting its preview attaches
        // it to the new texture.
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    startPreview();
                }
            }
        });
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for replace and onCameraSizeChanged, which run later on this thread.
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        synchronized (chain) {
            chain.onOutputSizeChanged(width, height);
        }
        onCameraSizeChanged();
    }

    /**
     * On the GL thread: the face-effects pass learns the camera size, output size and facing.
     */
    private void onCameraSizeChanged() {
        // Read once into a local, because the camera thread replaces previewSize when it reopens.
        Camera.Size size = previewSize;
        if (size != null && outputWidth > 0) {
            // NV21 has 12 bits per pixel; the fifth argument is 0 for the front camera and 90 for
            // the back one.
            cameraFilter.onCameraViewSizeChanged(size.width, size.height, outputWidth, outputHeight, front ? 0 : 90,
                    ImageFormat.getBitsPerPixel(ImageFormat.NV21));
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into oesTexture; this must run on the thread that owns
        // the GL context.
        surfaceTexture.updateTexImage();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (chain) {
            chain.onDraw(oesTexture, cubeBuffer, textureBuffer);
        }
        lastDrawTime = System.currentTimeMillis();
        // Read once and cleared, so each request captures exactly one drawn frame.
        final CameraPageListener listener = pendingCapture;
        if (listener != null) {
            pendingCapture = null;
            // Captured after drawing, so the photo has the face effects and filters, at the GL
            // surface's size.
            final Bitmap photo = BaseRenderer.captureFrame(gl, outputWidth, outputHeight);
            // Saving moves to the camera thread, so the GL thread keeps drawing and savePhoto runs
            // off the UI thread.
            cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.savePhoto(photo);
                }
            });
        }
    }
}
