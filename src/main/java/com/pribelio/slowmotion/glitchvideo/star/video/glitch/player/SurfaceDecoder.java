package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the video track of one file into a Surface. Every decoded frame is offered to the
 * listener (shouldRenderFrame) with its source time, and rendered when the listener accepts it.
 */
public class SurfaceDecoder {
    private static final String TAG = "SurfaceDecoder";
    private static final long TIMEOUT_US = 10000L;

    private final Surface surface;
    private final CodecMonitor.CodecListener listener;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private MediaExtractor extractor;
    private MediaCodec codec;
    private boolean inputEos;
    private boolean outputEos;

    public SurfaceDecoder(Surface surface, CodecMonitor.CodecListener listener) {
        this.surface = surface;
        this.listener = listener;
    }

    /**
     * Opens the first video track and reports its size and rotation.
     */
    public void open(File file) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(file.getAbsolutePath());
        int track = -1;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                track = i;
                break;
            }
        }
        if (track < 0) {
            extractor.release();
            extractor = null;
            throw new IOException("No video track in " + file);
        }
        extractor.selectTrack(track);
        MediaFormat format = extractor.getTrackFormat(track);
        try {
            codec = CodecFactory.createDecoder(format, surface);
            codec.start();
        } catch (IllegalStateException | IllegalArgumentException | IOException e) {
            release();
            throw new IOException("Couldn't create video decoder", e);
        }
        inputEos = false;
        outputEos = false;
        int rotation = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
        listener.onResolutionChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), rotation);
    }

    /**
     * Moves to the sync frame at or before the source time; frames before the target are offered
     * to the listener, which skips them.
     */
    public void seek(long sourceUs) {
        if (extractor == null) return;
        stopOutput();
        extractor.seekTo(sourceUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    /**
     * Drops what the decoder holds, so no frame from before a seek comes out.
     */
    public void stopOutput() {
        if (codec == null) return;
        try {
            codec.flush();
        } catch (IllegalStateException e) {
            Log.w(TAG, "flush failed", e);
        }
        inputEos = false;
        outputEos = false;
    }

    /**
     * Feeds and drains until one frame has come out, or the stream has ended.
     */
    public void decodeOne() {
        for (int i = 0; i < 100 && codec != null && !outputEos; i++) {
            if (advance()) return;
        }
    }

    /**
     * One step: queues one sample and takes at most one output buffer. Returns true when a frame
     * came out or the stream ended.
     */
    public boolean advance() {
        if (codec == null) return true;
        try {
            if (!inputEos) {
                queueInput();
            }
            int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                listener.onResolutionChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT), 0);
                return false;
            }
            if (index < 0) {
                return false;
            }
            boolean eos = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            boolean frame = bufferInfo.size > 0 || !eos;
            boolean render = frame && listener.shouldRenderFrame(bufferInfo);
            codec.releaseOutputBuffer(index, render);
            if (render) {
                listener.onFrameRendered(bufferInfo);
            }
            if (eos) {
                outputEos = true;
                listener.onEndOfStream();
            }
            return true;
        } catch (IllegalStateException e) {
            listener.onError(e.getMessage() == null ? "Video decoder failed" : e.getMessage());
            return true;
        }
    }

    private void queueInput() {
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) return;
        ByteBuffer buffer = CodecFactory.useIndexedBuffers() ? codec.getInputBuffer(index) : codec.getInputBuffers()[index];
        int size = buffer == null ? -1 : extractor.readSampleData(buffer, 0);
        if (size < 0) {
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            inputEos = true;
        } else {
            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
            extractor.advance();
        }
    }

    public void release() {
        try {
            if (codec != null) {
                codec.stop();
            }
        } catch (IllegalStateException e) {
            Log.w(TAG, "release failed", e);
        }
        if (codec != null) {
            codec.release();
        }
        codec = null;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        listener.onDecoderStopped();
    }
}
