/*
 * Works as a CodecWorker. prepare builds an extractor, an AVC encoder with an input surface, and a
 * decoder drawing onto that surface, and each step call moves data through those three stages. The
 * encoder's output format, with the rotation added, registers the muxer track, and samples flow
 * again only once the muxer has started. The worker ends in DONE when the encoder emits end of
 * stream, or in ERROR on a failed setup. release frees every resource and then signals finished.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.transcode;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.obnevex.multimedia.utils.MediaBitrate;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Re-encodes the video track of a clip to AVC at the given display size and writes it to the
 * muxer. The decoder renders straight into the encoder's input surface, scaled to fit; the clip's
 * rotation is kept as the track's rotation.
 */
class VideoTranscoder extends CodecWorker {
    private final String sourcePath;
    private final int width;
    private final int height;
    private final int rotation;

    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaCodec encoder;
    private Surface inputSurface;
    private MediaFormat outputFormat;
    private final MediaCodec.BufferInfo decodeInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo encodeInfo = new MediaCodec.BufferInfo();
    private boolean extractorDone;
    private boolean decoderDone;
    /**
     * Index returned by the muxer for this track; -1 until the encoder's output format is known.
     */
    private int muxerTrack = -1;

    /**
     * width and height are the displayed size; for a clip rotated by 90 or 270 the coded frames
     * are height x width.
     */
    VideoTranscoder(MuxerWrapper muxer, String sourcePath, int width, int height, int rotation) {
        super(muxer);
        this.sourcePath = sourcePath;
        this.rotation = rotation;
        // Example: a 90-degree clip displayed as 720x1280 gets a 1280x720 encoder, its coded size,
        // and the rotation is restored through the track format.
        boolean swap = rotation == 90 || rotation == 270;
        this.width = swap ? height : width;
        this.height = swap ? width : height;
    }

    @Override
    protected void prepare() {
        try {
            MediaCodecInfo info = MediaUtils.findEncoder(MediaFormat.MIMETYPE_VIDEO_AVC);
            extractor = MediaUtils.createExtractor(sourcePath);
            int track = MediaUtils.selectVideoTrack(extractor);
            // A missing AVC encoder or a missing video track fails the worker before any codec is
            // created.
            if (info == null || track < 0) {
                status.set(CodecWorker.ERROR);
                return;
            }
            MediaFormat target = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            target.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The bitrate is chosen from the coded size, with one key frame per second at the
            // nominal 30 fps.
            target.setInteger(MediaFormat.KEY_BIT_RATE, MediaBitrate.getBitrateForResolution(width, height));
            target.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
            target.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            AtomicReference<Surface> surface = new AtomicReference<>();
            // The encoder is created first because the decoder needs its input surface as output.
            encoder = MediaUtils.createEncoderWithSurface(info, target, surface);
            inputSurface = surface.get();
            decoder = MediaUtils.createDecoderWithSurface(extractor.getTrackFormat(track), inputSurface);
            decoder.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        } catch (IOException | IllegalStateException | IllegalArgumentException ex) {
            status.set(CodecWorker.ERROR);
        }
    }

    /**
     * One non-blocking pass: extractor to decoder, decoder to the encoder's surface, encoder to
     * the muxer. Like the audio worker, it holds back once the output format is known until the
     * muxer has started.
     */
    @Override
    protected void step() {
        // A failed prepare leaves the codecs null, so each step reports ERROR again.
        if (decoder == null || encoder == null) {
            status.set(CodecWorker.ERROR);
            return;
        }
        // Between the encoder's format change and the muxer start, flowing is false and this call
        // only tries to add the track. As a result, no sample is written before the muxer can take
        // it.
        boolean flowing = outputFormat == null || muxer.isStarted();
        if (flowing && !extractorDone) {
            int index = decoder.dequeueInputBuffer(MediaUtils.TIMEOUT_USEC);
            if (index >= 0) {
                ByteBuffer buffer = isApi21Plus ? decoder.getInputBuffer(index) : decoder.getInputBuffers()[index];
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    // End of input is queued as an empty buffer carrying the EOS flag.
                    decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    extractorDone = true;
                } else {
                    decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        if (flowing && !decoderDone) {
            int index = decoder.dequeueOutputBuffer(decodeInfo, MediaUtils.TIMEOUT_USEC);
            if (index >= 0) {
                // Rendering sends the frame to the encoder's surface. Empty buffers, such as a
                // bare EOS buffer, are dropped.
                decoder.releaseOutputBuffer(index, decodeInfo.size > 0);
                if ((decodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // The encoder reads from a surface, so its end of stream has to be signalled
                    // through the codec rather than through a buffer.
                    encoder.signalEndOfInputStream();
                    decoderDone = true;
                }
            }
        }
        if (flowing) {
            int index = encoder.dequeueOutputBuffer(encodeInfo, MediaUtils.TIMEOUT_USEC);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                outputFormat = encoder.getOutputFormat();
                // The muxed track carries the clip's rotation while the frames stay in coded
                // orientation.
                outputFormat.setInteger(MediaFormat.KEY_ROTATION, rotation);
            } else if (index >= 0) {
                ByteBuffer buffer = isApi21Plus ? encoder.getOutputBuffer(index) : encoder.getOutputBuffers()[index];
                // Config buffers are skipped because the output format already carries the codec
                // setup data; empty buffers are skipped too.
                if (encodeInfo.size != 0 && (encodeInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    // Records the time of the last written sample.
                    presentationUs.set(encodeInfo.presentationTimeUs);
                    muxer.writeSample(muxerTrack, buffer, encodeInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((encodeInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // compareAndSet leaves an ERROR that is already set in place.
                    status.compareAndSet(CodecWorker.BUSY, CodecWorker.DONE);
                }
            }
        }
        // Runs once per worker, because muxerTrack stays set after the first add.
        if (!muxer.isStarted() && muxerTrack == -1 && outputFormat != null) {
            muxerTrack = muxer.addTrack(outputFormat);
            muxer.startIfReady();
        }
    }

    @Override
    protected void release() {
        // Each resource is freed separately, so one failure does not skip the rest; finished is
        // released last.
        try {
            if (extractor != null) extractor.release();
        } catch (Exception ignored) {
        }
        stopAndRelease(decoder);
        stopAndRelease(encoder);
        try {
            if (inputSurface != null) inputSurface.release();
        } catch (Exception ignored) {
        }
        finished.release();
    }
}
