/*
 * Wraps a MediaMuxer that the video and audio workers share from their own threads. Each worker
 * adds its track, and the muxer starts once two tracks exist; the audio worker waits on
 * isStarted() before moving more data. Stop and release swallow errors, so cleanup always
 * completes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 동영상/오디오 트랙을 합치는 Muxer 래퍼
 */
class MuxerWrapper {
    private static final String logTag = "MuxerWrapper";

    private MediaMuxer muxer;
    private AtomicBoolean started = new AtomicBoolean(false);
    private int trackCount = 0;

    //출력 경로에 대한 Muxer를 만든다. 생성에 실패하면 원인을 담은 예외를 던진다.
    static MuxerWrapper create(String path) {
        MuxerWrapper muxerWrapper = new MuxerWrapper();

        try {
            muxerWrapper.muxer = MediaUtils.createMuxer(path);
        } catch (IOException ex) {
            // Creation failures surface as an unchecked exception, which the converter's per-clip
            // catch turns into a failed clip.
            throw new RuntimeException("Failed to create muxer for " + path, ex);
        }

        return muxerWrapper;
    }

    boolean isStarted() {
        return started.get();
    }

    /**
     * Synchronized with startIfReady so the count and the start check see each other's updates;
     * the count rises even if the muxer's addTrack throws.
     */
    synchronized int addTrack(MediaFormat format) {
        //비디오 + 오디오 트랙 수를 센다.
        this.trackCount++;
        return this.muxer.addTrack(format);
    }

    synchronized void startIfReady() {
        // Starts only when exactly two tracks have been added.
        if (this.trackCount == 2) {
            this.muxer.start();
            this.started.set(true);
        }
    }

    void writeSample(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        this.muxer.writeSampleData(track, buffer, info);
    }

    void stopMuxer() {
        // A muxer that never started is not stopped.
        if (!this.isStarted()) return;

        try {
            this.muxer.stop();
        } catch (Exception ex) {
        }
    }

    void releaseMuxer() {
        try {
            this.muxer.release();
        } catch (Exception ex) {
        }
    }

}
