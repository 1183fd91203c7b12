/*
 * Listens to codec events from CodecMonitor, rewrites each decoded frame's presentation time
 * according to a speed mode, and passes the results and lifecycle events on to a
 * FrameRateListener. shouldRenderFrame records the frame's time and always allows rendering;
 * onFrameRendered then reports the times computed from it, so each frame needs the calls in that
 * order. Output times build on the previous output, and a backward jump resets them to the input
 * time. End of stream reaches the listener as onStart, and a stopped decoder as onEnd.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback;

import android.media.MediaCodec;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.CodecMonitor;

public class FrameRateController implements CodecMonitor.CodecListener {
    private long lastPts = -1L;
    /**
     * Two output times for the current frame; they differ only in mode 0.
     */
    private long[] outputPts = new long[2];
    private int mode = 1;
    private FrameRateListener listener;
    private long lastOutput;

    public FrameRateController(FrameRateListener cb) {
        this.listener = cb;
        this.lastPts = 0L;
        this.lastOutput = 0L;
    }

    public void setMode(int val) {
        this.mode = val;
    }

    // CodecMonitor.CodecListener implementation
    @Override
    public void onResolutionChanged(int width, int height, int rotation) {
        if (this.listener != null) {
            this.listener.onFormat(width, height, rotation);
        }
    }

    @Override
    public boolean shouldRenderFrame(MediaCodec.BufferInfo info) {
        this.trackPts(info.presentationTimeUs);
        return true;
    }

    @Override
    public void onFrameRendered(MediaCodec.BufferInfo info) {
        // In mode 0 the listener gets two onFrameTime calls per frame, first with slot 0 and then
        // with lastOutput, which equals slot 1. Every other mode gives one call.
        if (this.mode == 0 && this.listener != null) {
            this.listener.onFrameTime(info, this.outputPts[0]);
        }
        if (this.listener != null) {
            this.listener.onFrameTime(info, this.lastOutput);
        }
    }

    @Override
    public void onEndOfStream() {
        if (this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public void onDecoderStopped() {
        if (this.listener != null) {
            this.listener.onEnd();
        }
    }

    @Override
    public void onError(String msg) {
        if (this.listener != null) {
            this.listener.onError(msg);
        }
    }

    private void trackPts(long val) {
        if (this.lastPts != -1) {
            this.computeOutput(val);
        } else {
            outputPts[0] = val;
            outputPts[1] = val;
        }
        this.lastPts = val;
        // lastOutput follows slot 1, so in mode 0 the chain moves forward by the doubled
        // difference.
        this.lastOutput = outputPts[1];
    }

    // Mode 0 emits a normal and a doubled timestamp, mode 2 halves the elapsed time.
    private void computeOutput(long val) {
        // For example, with lastPts 1000, lastOutput 5000 and val 1400, diff is 400. Mode 1 gives
        // 5400 in both slots, mode 2 gives 5200 in both, and mode 0 gives 5400 and 5800. A
        // negative diff, such as after a seek back, sets both slots to val.
        long diff = val - this.lastPts;
        if (diff < 0L) {
            outputPts[0] = val;
            outputPts[1] = val;
        } else {
            if (this.mode != 0) {
                if (this.mode != 2) {
                    outputPts[0] = this.lastOutput + diff;
                    outputPts[1] = outputPts[0];
                } else {
                    // Integer division truncates, so an odd diff of 33 adds 16.
                    outputPts[0] = this.lastOutput + diff / 2L;
                    outputPts[1] = this.lastOutput + diff / 2L;
                }
            } else {
                outputPts[0] = this.lastOutput + diff;
                outputPts[1] = this.lastOutput + 2L * diff;
            }
        }
    }

    public interface FrameRateListener {
        void onFormat(int width, int height, int rotation);

        void onFrameTime(MediaCodec.BufferInfo info, long pts);

        void onStart();

        void onEnd();

        void onError(String msg);
    }
}
