/*
 * Sets up a 64 kbps AAC-LC encoder at 44.1 kHz mono. Once recording starts, it reads 16-bit PCM
 * from the microphone on a separate thread and passes each chunk, with a timestamp, to queueInput
 * until capturing stops or an end is requested.
 */
package com.miritix.camera.android.filter.recorder.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC from the microphone (44.1 kHz mono), read on a thread of its own while recording.
 */
public class AudioEncoder extends MediaEncoder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHUNK = 1024;

    public AudioEncoder(Muxer muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The listener hears of the encoder only after the codec has started.
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                readMicrophone();
            }
        }, "AudioRecord").start();
    }

    private void readMicrophone() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, CHUNK * 4));
            record.startRecording();
            ByteBuffer buffer = ByteBuffer.allocateDirect(CHUNK);
            while (capturing && !endRequested) {
                buffer.clear();
                int read = record.read(buffer, CHUNK);
                if (read > 0) {
                    // read does not move the buffer's position, so the position is set to the byte
                    // count and then flipped, giving position 0 and limit read. A zero or negative
                    // result queues nothing.
                    buffer.position(read).flip();
                    queueInput(buffer, read, presentationTimeUs());
                    frameAvailableSoon();
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException, such as one from a microphone that cannot be opened, ends the
            // loop and is reported as a failed recording. The finally block still releases the
            // AudioRecord.
            listener.onFailRecord();
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }
}
