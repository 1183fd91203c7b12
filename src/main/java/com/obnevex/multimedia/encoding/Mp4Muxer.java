/*
 * Shares one MediaMuxer between encoder threads; every method is synchronized on the instance.
 * setOutputFile creates the muxer. Each addTrack registers a track, and when the count reaches
 * trackCount the muxer starts and flushes the held samples. writeSampleData writes directly once
 * started and otherwise copies the sample into pending. release stops the muxer only if it
 * started, always releases it and tells the listener when stopping fails.
 */
package com.obnevex.multimedia.encoding;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Writes the encoders' samples into an MP4 file. The muxer starts once all expected tracks are
 * added; samples written before that are held and written then.
 */
class Mp4Muxer {
    private static final String TAG = "Mp4Muxer";
    /**
     * Number of addTrack calls needed before start, since a MediaMuxer takes no tracks after it
     * starts.
     */
    private final int trackCount;
    private final MediaEncoder.ErrorListener listener;
    /**
     * Copies of samples that arrived before start, in arrival order.
     */
    private final ArrayList<SampleBuffer> pending = new ArrayList<>();
    private MediaMuxer muxer;
    private int addedTracks;
    private boolean started;

    Mp4Muxer(int trackCount, MediaEncoder.ErrorListener listener) {
        this.trackCount = trackCount;
        this.listener = listener;
    }

    synchronized void setOutputFile(File outputFile) {
        try {
            muxer = new MediaMuxer(outputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "Cannot create " + outputFile, e);
            if (listener != null) listener.onErrorOccurred("Failed to create output file");
        }
    }

    synchronized int addTrack(MediaFormat format, String mime) {
        // Without an output file this returns -1, and AudioEncoder then writes nothing because its
        // track index stays negative.
        if (muxer == null) return -1;
        int index = muxer.addTrack(format);
        Log.d(TAG, "added " + mime + " track " + index);
        // With trackCount 2, the first call only registers; the second starts the muxer and
        // flushes pending.
        if (++addedTracks == trackCount) {
            muxer.start();
            started = true;
            for (SampleBuffer sample : pending) {
                muxer.writeSampleData(sample.trackIndex, sample.buffer, sample.bufferInfo);
            }
            pending.clear();
        }
        return index;
    }

    synchronized void writeSampleData(ByteBuffer buffer, int trackIndex, MediaCodec.BufferInfo info) {
        if (muxer == null) return;
        if (started) {
            muxer.writeSampleData(trackIndex, buffer, info);
        } else {
            // The caller releases the codec buffer right after this returns, so the data is copied
            // into a buffer of offset + size bytes.
            SampleBuffer sample = new SampleBuffer(ByteBuffer.allocate(info.offset + info.size), trackIndex, new MediaCodec.BufferInfo());
            sample.write(buffer, trackIndex, info);
            pending.add(sample);
        }
    }

    synchronized void release() {
        if (muxer == null) return;
        try {
            // MediaMuxer.stop throws if start never ran, hence the check.
            if (started) {
                muxer.stop();
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "release failed", e);
            if (listener != null) listener.onErrorOccurred("Failed to save video");
        } finally {
            // Released even when stop throws.
            muxer.release();
        }
        muxer = null;
        started = false;
    }
}
