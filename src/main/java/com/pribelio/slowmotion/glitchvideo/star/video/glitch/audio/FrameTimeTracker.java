/*
 * Listens to a video decoder through CodecMonitor.CodecListener, rewrites each frame's
 * presentation time for a speed mode, and forwards decoder events to an EncoderListener.
 * shouldRenderFrame computes the mapped times before a frame is rendered, and onFrameRendered
 * reports them afterwards. Mode 0 spaces frames twice as far apart and reports each frame twice,
 * mode 2 halves the spacing, and other modes keep it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import android.media.MediaCodec;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecMonitor;

public class FrameTimeTracker implements CodecMonitor.CodecListener {

    private EncoderListener listener;

    /**
     * The constructor sets both to 0, so the first frame's delta is measured from time zero.
     */
    private long lastPts = -1;
    private long lastMapped = 0;
    /**
     * The two mapped times for the current frame; they differ only in mode 0.
     */
    private long[] outputPts = new long[2];
    private int speedMode = 1;

    public FrameTimeTracker(EncoderListener listener) {
        this.listener = listener;
        lastPts = 0L;
        lastMapped = 0L;
    }

    public void setMode(int mode) {
        speedMode = mode;
    }

    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        if (listener != null)
            listener.onFormatChanged(width, height, rotation);
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo buffer) {
        updateTimestamp(buffer.presentationTimeUs);
        return true;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
        // In mode 0 an extra buffer is reported at the midpoint before the one at lastMapped.
        if (speedMode == 0 && listener != null)
            listener.onBufferReady(info, outputPts[0]);
        if (listener != null)
            listener.onBufferReady(info, lastMapped);
    }

    @Override
    public void onEndOfStream() {
        if (listener != null)
            listener.onVideoEnded();
    }

    @Override
    public void onDecoderStopped() {
        if (listener != null)
            listener.onStopped();
    }

    @Override
    public void onError(String message) {
        if (listener != null)
            listener.onError(message);
    }

    private void updateTimestamp(long presentationTimeUs) {
        if (lastPts != -1L) {
            computeRange(presentationTimeUs);
        } else {
            outputPts[0] = presentationTimeUs;
            outputPts[1] = presentationTimeUs;
        }
        lastPts = presentationTimeUs;
        lastMapped = outputPts[1];
    }

    /**
     * Example: lastPts 0, lastMapped 0, pts 40,000 gives 40,000 and 80,000 in mode 0, 20,000 and
     * 20,000 in mode 2, and 40,000 and 40,000 otherwise. A backward jump resets both to the raw
     * pts.
     */
    private void computeRange(long presentationTimeUs) {
        long delta = presentationTimeUs - lastPts;
        if (delta < 0L) {
            outputPts[0] = presentationTimeUs;
            outputPts[1] = presentationTimeUs;
            return;
        }
        switch (speedMode) {
            case 0:
                outputPts[0] = lastMapped + delta;
                outputPts[1] = lastMapped + (delta * 2);
                break;
            case 2:
                long scaledDelta = delta / 2;
                outputPts[0] = lastMapped + scaledDelta;
                outputPts[1] = lastMapped + scaledDelta;
                break;
            default:
                outputPts[0] = lastMapped + delta;
                outputPts[1] = lastMapped + delta;
                break;
        }
    }

    public interface EncoderListener {
        void onBufferReady(MediaCodec.BufferInfo info, long pts);

        void onFormatChanged(int outputWidth, int outputHeight, int rotation);

        void onVideoEnded();

        void onStopped();

        void onError(String errorMessage);
    }
}
