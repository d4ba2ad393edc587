/*
 * Records the filter's output to an MP4 file while still showing it on screen. videoRecord toggles
 * recording: a start builds a Muxer, a VideoEncoder and, for VIDEO, an AudioEncoder; a stop asks
 * the muxer to stop. When the video encoder reports it is prepared, setVideoEncoder posts a task
 * to worker, and onDraw runs that task on the drawing thread. The task hands the encoder the
 * current EGL context and the fbo texture. From then on each recorded frame is drawn into fbo,
 * copied to the screen and signalled to the encoder with its elapsed time. onOutputSizeChanged
 * must run before recording starts so that fbo exists.
 */
package com.miritix.camera.android.filter.core;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.filter.shader.FrameBuffer;
import com.miritix.camera.android.filter.shader.GLTaskQueue;
import com.miritix.camera.android.filter.shader.ScreenDrawer;
import com.miritix.camera.android.filter.shader.SurfaceRenderer;
import com.miritix.camera.android.filter.recorder.media.AudioEncoder;
import com.miritix.camera.android.filter.recorder.media.MediaEncoder;
import com.miritix.camera.android.filter.recorder.media.MediaRenderer;
import com.miritix.camera.android.filter.recorder.media.Muxer;
import com.miritix.camera.android.filter.recorder.media.VideoEncoder;
import com.miritix.camera.android.filter.listener.VideoRecordListener;
import com.miritix.camera.android.log.LogUtils;
import com.miritix.camera.android.shoot.config.CameraMode;
import com.miritix.camera.android.shoot.config.CameraPaths;
import com.miritix.camera.faceunity.util.FaceUnityConfig;

import java.io.File;
import java.nio.FloatBuffer;

public class GPUVideoEncoderFilter extends GPUImageFilter {

    /**
     * Read on every onDraw and changed only by videoRecord.
     */
    boolean isRecording = false;
    private FrameBuffer fbo;
    /**
     * Zero means the output width is used, and the same holds for mRecordHeight.
     */
    private int mRecordWidth = 0;
    private int mRecordHeight = 0;
    private CameraMode mCameraMode = CameraMode.PHOTO;
    private ScreenDrawer screenDrawer;
    private GLTaskQueue worker;

    private File mOutFile;
    /**
     * Millisecond timestamp of the first timed frame; 0 means none yet, and onStopped sets it back
     * to 0.
     */
    private long mStartTime = 0;
    protected VideoRecordListener mVideoRecordingListener;
    private Muxer mMuxer;
    /**
     * Elapsed milliseconds since mStartTime, as last reported to the listener.
     */
    private long recordTime = 0;
    private VideoEncoder mVideoEncoder;
    SurfaceTexture mSurfaceTexture;


    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onPrepared(final MediaEncoder encoder) {
            // Only a VideoEncoder is kept. The reported time is reset to 0 while no frame has been
            // timed, so a fresh recording starts at 0.
            if (encoder instanceof VideoEncoder) {
                setVideoEncoder((VideoEncoder) encoder);
                if (mVideoRecordingListener != null) {
                    if (mStartTime == 0) {
                        recordTime = 0;
                    }

                    mVideoRecordingListener.onRecordTimeChanged(recordTime);
                }
            }
        }

        @Override
        public void onStopped(final MediaEncoder encoder) {
            // Cleared for either encoder type, so frames stop being sent as soon as any encoder
            // stops.
            mVideoEncoder = null;
            if (encoder instanceof VideoEncoder) {
                if (mVideoRecordingListener != null) {
                    mStartTime = 0;
                    mVideoRecordingListener.onRecordTimeChanged(recordTime);
                    mVideoRecordingListener.onRecordFinished(mOutFile.getPath(), recordTime);
                }
            }
        }

        @Override
        public void onFailRecord() {
            // Only logs; isRecording and the encoders are left as they are.
            if (LogUtils.isDebug()) {
                LogUtils.warn("TAG", "---------录音失败");
            }
        }
    };

    public GPUVideoEncoderFilter() {
        super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
        screenDrawer = new ScreenDrawer(CameraApp.getApplication());
        worker = new ScreenDrawer(CameraApp.getApplication());
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        screenDrawer.init();
    }

    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        // The old framebuffer is released first, so only one exists, sized to the new output.
        if (fbo != null) {
            fbo.release();
            fbo = null;
        }

        fbo = FrameBuffer.getInstance().create(mOutputWidth, mOutputHeight);
        screenDrawer.setSize(mOutputWidth, mOutputHeight);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {

        // Runs tasks posted by setVideoEncoder before drawing, so a newly prepared encoder can
        // take this frame.
        worker.runPendingTasks();

        // while recording, render into the FBO so its texture feeds both the screen and the encoder
        if (isRecording) {
            fbo.bind();
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        if (isRecording) {
            fbo.unbind();

            // The filter drew into fbo rather than to the screen, so its texture is drawn again
            // for the preview.
            screenDrawer.draw(fbo.getTextureId());
            sendRecordingData();
        }
    }

    public void setRecordWidth(int mRecordWidth) {
        this.mRecordWidth = mRecordWidth;
    }

    public void setRecordHeight(int mRecordHeight) {
        this.mRecordHeight = mRecordHeight;
    }

    public void setCameraMode(CameraMode mCameraMode) {
        this.mCameraMode = mCameraMode;
    }

    public File videoRecord(CameraMode cameraMode) {
        // Each call toggles recording. If starting fails, isRecording goes back to false, so the
        // next call starts again.
        isRecording = !isRecording;
        if (isRecording) {
            try {
                FaceUnityConfig.makeDirs(CameraPaths.VIDEO_DIR);
                String fileName = "Lumo_" + FaceUnityConfig.getTimeStamp() + "_v.mp4";
                mOutFile = new File(CameraPaths.VIDEO_DIR, fileName);
                mMuxer = new Muxer(mOutFile.getAbsolutePath());
                // For example, no record size with a 721x1280 output gives 721x1280, which the odd
                // check below turns into 720x1280.
                int videoWidth = (mRecordWidth == 0 ? mOutputWidth : mRecordWidth);
                int videoHeight = (mRecordHeight == 0 ? mOutputHeight : mRecordHeight);
                // round odd sizes down to even
                if ((videoWidth & 1) == 1) {
                    videoWidth--;
                }
                if ((videoHeight & 1) == 1) {
                    videoHeight--;
                }

                // Uses the mCameraMode field from setCameraMode, not the cameraMode argument, and
                // overrides the even rounding with a fixed 240x240.
                if (mCameraMode == CameraMode.LIVE) {
                    videoWidth = 240;
                    videoHeight = 240;
                }

                // The instance is not kept here; it comes back only through onPrepared.
                new VideoEncoder(mMuxer,
                        mMediaEncoderListener, videoWidth, videoHeight);
                if (cameraMode == CameraMode.VIDEO) {
                    new AudioEncoder(mMuxer, mMediaEncoderListener);
                }

                // The muxer is prepared before recording starts.
                mMuxer.prepare();
                mMuxer.startRecording();
            } catch (Throwable e) {
                if (LogUtils.isDebug()) {
                    LogUtils.error("TAG", "视频录制失败startCapture:", e);
                }
                isRecording = false;
                return null;
            }
        } else {
            // The finished path is delivered later, when onStopped runs for the video encoder.
            if (mMuxer != null) {
                mMuxer.stopRecording();
            }
            System.gc();
        }
        // Returns the file of the current or last recording. It is null if recording never
        // started or this start failed.
        return mOutFile;
    }

    protected void sendRecordingData() {
        // Frames are sent only after the task posted by setVideoEncoder has run. Read once, as an
        // encoder's thread may clear the field meanwhile.
        VideoEncoder videoEncoder = mVideoEncoder;
        if (null != videoEncoder) {
            videoEncoder.onFrameAvailable();
            if (mSurfaceTexture != null) {
                // getTimestamp is in nanoseconds, so 5,000,000,000 becomes 5000 ms; with a start
                // of 2000 ms, recordTime is 3000.
                long time = mSurfaceTexture.getTimestamp() / 1000000;
                if (mStartTime == 0) {
                    mStartTime = time;
                }
                if (mVideoRecordingListener != null) {
                    recordTime = time - mStartTime;
                    mVideoRecordingListener.onRecordTimeChanged(recordTime);
                }
            }
        }
    }

    public void setVideoEncoder(final VideoEncoder encoder) {
        // The work waits for the next onDraw, where EGL14.eglGetCurrentContext returns the context
        // current while drawing.
        worker.post(new Runnable() {
            @Override
            public void run() {
                if (encoder != null) {
                    final MediaRenderer renderer = encoder.getRenderer();
                    if (renderer != null) {
                        renderer.setRenderer(new SurfaceRenderer(CameraApp.getApplication()));
                        encoder.setEglContext(EGL14.eglGetCurrentContext(), fbo.getTextureId());
                        // Set last, so sendRecordingData sees the encoder only once its renderer
                        // and context are set; with no renderer it is never used.
                        mVideoEncoder = encoder;
                    }
                }
            }
        });
    }

    public void setVideoRecordingListener(VideoRecordListener videoRecordingListener) {
        mVideoRecordingListener = videoRecordingListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        screenDrawer.release();

        if (fbo != null) {
            // fbo is released but not set to null.
            fbo.release();
        }

        if (worker != null) {
            worker.release();
        }
    }

    public void reSetRecordTime() {
        // Only the reported value is cleared; mStartTime is kept, so the next frame is measured
        // from the same start again.
        recordTime = 0;
    }

    public boolean recordingStatus() {
        // True from a successful start until the next videoRecord call, even before the encoder is
        // prepared.
        return isRecording;
    }

}
