package com.miritix.camera.android.filter.recorder.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec stream of a Muxer, drained on a thread of its own from startRecording until the
 * stream ended after stopRecording.
 */
public abstract class MediaEncoder implements Runnable {

    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);

        void onFailRecord();
    }

    private static final long TIMEOUT_US = 10000;

    protected final Muxer muxer;
    protected final MediaEncoderListener listener;
    protected MediaCodec codec;
    protected volatile boolean capturing;
    protected volatile boolean endRequested;
    private boolean endSignalled;
    private final Object frameLock = new Object();
    private int pendingFrames;
    private int track = -1;
    private long firstTimeUs = -1;

    MediaEncoder(Muxer muxer, MediaEncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.addEncoder(this);
    }

    /**
     * Configures the codec, then tells the listener.
     */
    abstract void prepare() throws IOException;

    void startRecording() {
        capturing = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        endRequested = true;
        frameAvailableSoon();
    }

    /**
     * New input is there; the drain thread takes the output.
     */
    public void frameAvailableSoon() {
        synchronized (frameLock) {
            pendingFrames++;
            frameLock.notifyAll();
        }
    }

    /**
     * Tells the codec its input ended (the video encoder's surface input overrides this).
     */
    protected void signalEndOfInputStream() {
        queueInput(null, 0, presentationTimeUs());
    }

    protected void queueInput(ByteBuffer data, int length, long timeUs) {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            if (data != null) {
                input.put(data);
            }
            codec.queueInputBuffer(index, 0, length, timeUs,
                    data == null ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }
    }

    protected long presentationTimeUs() {
        long now = System.nanoTime() / 1000;
        if (firstTimeUs < 0) {
            firstTimeUs = now;
        }
        return now - firstTimeUs;
    }

    @Override
    public void run() {
        try {
            boolean ended = false;
            while (!ended) {
                synchronized (frameLock) {
                    while (pendingFrames == 0) {
                        frameLock.wait();
                    }
                    pendingFrames--;
                }
                if (endRequested && !endSignalled) {
                    endSignalled = true;
                    signalEndOfInputStream();
                }
                ended = drain();
            }
        } catch (Exception e) {
            listener.onFailRecord();
        } finally {
            release();
        }
    }

    /**
     * Writes what the codec has ready; true at the end of the stream.
     */
    private boolean drain() throws InterruptedException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (capturing) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endRequested) {
                    return false;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                track = muxer.addTrack(format);
                synchronized (muxer) {
                    while (!muxer.isStarted() && !endRequested) {
                        muxer.wait(100);
                    }
                }
            } else if (index >= 0) {
                ByteBuffer output = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    info.size = 0;
                }
                if (info.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, output, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
        return true;
    }

    protected void release() {
        capturing = false;
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        muxer.onEncoderStopped();
        listener.onStopped(this);
    }
}
