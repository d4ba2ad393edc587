package com.miritix.camera.android.filter.recorder.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;

import java.io.IOException;

/**
 * H.264 from the frames drawn onto the codec's input surface by its MediaRenderer.
 */
public class VideoEncoder extends MediaEncoder {

    private final int width, height;
    private MediaRenderer renderer;

    public VideoEncoder(Muxer muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 6);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        renderer = new MediaRenderer(codec.createInputSurface(), width, height);
        codec.start();
        listener.onPrepared(this);
    }

    public MediaRenderer getRenderer() {
        return renderer;
    }

    /**
     * The GL thread's context, which owns the texture to record.
     */
    public void setEglContext(EGLContext sharedContext, int textureId) {
        renderer.setEglContext(sharedContext, textureId);
    }

    /**
     * The texture holds a new frame: it is drawn onto the input surface and drained.
     */
    public void onFrameAvailable() {
        if (capturing && renderer.draw(presentationTimeUs() * 1000)) {
            frameAvailableSoon();
        }
    }

    @Override
    protected void signalEndOfInputStream() {
        codec.signalEndOfInputStream();
    }

    @Override
    protected void release() {
        if (renderer != null) {
            renderer.release();
        }
        super.release();
    }
}
