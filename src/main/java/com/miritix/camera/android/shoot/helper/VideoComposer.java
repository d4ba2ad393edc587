/*
 * Copies the encoded samples of each input clip, in list order, into a single MP4 muxer. Output
 * tracks are created from the first clip's first video track and first audio track before the
 * muxer starts, as MediaMuxer requires. Each clip's samples are shifted by a running time offset,
 * so the clips play back to back. Tracks of other types, and tracks of a type the first clip
 * lacks, are dropped.
 */
package com.miritix.camera.android.shoot.helper;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins mp4 clips one after the other into one mp4, without re-encoding. The tracks of the first
 * clip (video, and audio when there) set the output's tracks; later clips follow on their time.
 */
public class VideoComposer {

    /**
     * inPaths needs at least one path; with none, get(0) throws before any sample is written.
     */
    public static void combineVideos(List<String> inPaths, String outPath) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoTrack = -1;
        int audioTrack = -1;
        MediaExtractor first = new MediaExtractor();
        first.setDataSource(inPaths.get(0));
        for (int i = 0; i < first.getTrackCount(); i++) {
            MediaFormat format = first.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/") && videoTrack < 0) {
                videoTrack = muxer.addTrack(format);
            } else if (mime.startsWith("audio/") && audioTrack < 0) {
                audioTrack = muxer.addTrack(format);
            }
        }
        first.release();
        muxer.start();
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long offsetUs = 0;
        for (String path : inPaths) {
            long endUs = offsetUs;
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Maps the clip's track to the matching output track by mime prefix; -1 means the
                // track is skipped.
                int outTrack = mime.startsWith("video/") ? videoTrack : mime.startsWith("audio/") ? audioTrack : -1;
                if (outTrack < 0) {
                    continue;
                }
                extractor.selectTrack(i);
                // Reads this track to its end; readSampleData returns a negative size when no
                // samples remain.
                while (true) {
                    info.size = extractor.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    info.offset = 0;
                    info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                    // The extractor's sync flag becomes the muxer's key-frame flag; other flags
                    // are dropped.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                            ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(outTrack, buffer, info);
                    // endUs keeps the latest shifted time over both tracks. For example, a clip
                    // ending at 2,000,000 us with offset 0 gives 2,000,000, and the next clip then
                    // starts at 2,033,000.
                    endUs = Math.max(endUs, info.presentationTimeUs);
                    extractor.advance();
                }
                extractor.unselectTrack(i);
            }
            extractor.release();
            // the next clip starts one frame (about 33 ms) after this one's last sample
            offsetUs = endUs + 33000;
        }
        muxer.stop();
        muxer.release();
    }
}
