/*
 * Turns presentation timestamps into a percentage across a forward pass and a reverse pass.
 * forwardProgress stores pts/duration as lastPercent, which reverseProgress subtracts as an
 * offset. reverseProgress stores smoothedPercent, which forwardProgress adds to. Each pass halves
 * its change since the first value it saw after construction or reset, and setDuration must come
 * first.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render;

public class ProgressEstimator {
    private static final String TAG = "ProgressEstimator";
    private long durationUs;
    private int firstReversePercent;
    private int firstForwardPercent;
    private int lastPercent;
    private int smoothedPercent;

    ProgressEstimator() {
        this.firstReversePercent = firstForwardPercent = -1;
        this.lastPercent = 0;
        this.smoothedPercent = 0;
    }

    void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

    void reset(long startUs) {
        if (startUs == 0L) {
            this.lastPercent = 0;
        }
        this.firstReversePercent = -1;
        this.firstForwardPercent = -1;
    }

    public int getProgress(long pts, boolean decoding) {
        int progress;
        if (decoding) {
            progress = reverseProgress(pts);
        } else {
            progress = forwardProgress(pts);
        }
        return progress;
    }

    private int reverseProgress(long pts) {
        // The percent remaining, (duration − pts)/duration × 100, minus lastPercent. With a 10 s
        // duration, pts at 4 s and lastPercent 0, this is 60.
        int tmpProgress = (int) ((float) (this.durationUs - pts) / (float) this.durationUs * 100.0) - this.lastPercent;
        if (this.firstReversePercent == -1) {
            this.firstReversePercent = tmpProgress;
        }

        int delta = (this.firstReversePercent - tmpProgress) / 2;
        this.smoothedPercent = this.lastPercent + delta;
        return this.smoothedPercent;
    }

    private int forwardProgress(long pts) {
        this.lastPercent = (int) ((float) pts / (float) this.durationUs * 100.0F);
        if (this.firstForwardPercent == -1) {
            this.firstForwardPercent = this.lastPercent;
        }

        // Example: a first forward call at 2 s of 10 s anchors at 20. A later call at 8 s gives 80
        // and delta (80 − 20)/2 = 30, so it returns smoothedPercent + 30.
        int delta = (this.lastPercent - this.firstForwardPercent) / 2;
        return this.smoothedPercent + delta;
    }
}
