package com.miritix.camera.android.filter.recorder.media;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the encoders' streams into one mp4. It starts once every encoder added its track and
 * stops when the last one stopped.
 */
public class Muxer {

    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private int startedTracks = 0;
    private int stoppedEncoders = 0;
    private boolean started = false;

    public Muxer(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void stopRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }

    synchronized boolean isStarted() {
        return started;
    }

    /**
     * Adds the encoder's track; the mp4 starts when all tracks are there.
     */
    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        startedTracks++;
        if (startedTracks == encoders.size()) {
            muxer.start();
            started = true;
            notifyAll();
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    /**
     * An encoder finished; the file is closed after the last one.
     */
    synchronized void onEncoderStopped() {
        stoppedEncoders++;
        if (stoppedEncoders == encoders.size()) {
            if (started) {
                muxer.stop();
            }
            muxer.release();
            started = false;
        }
    }
}
