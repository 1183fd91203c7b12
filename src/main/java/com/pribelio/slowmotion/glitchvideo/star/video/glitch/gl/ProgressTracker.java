/*
 * Turns timestamps into a percent progress value for a pass that decodes backwards and encodes
 * forwards. Each direction halves its gain since the base set by its first call after reset, then
 * adds that to the other direction's last result. reset clears both bases, so the next call in
 * each direction sets a new one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.gl;

public class ProgressTracker {
    private static final String TAG = "ProgressTracker";
    private int reverseProgress = 0;
    private int reverseBase = -1;
    private int forwardBase = -1;
    private int forwardProgress = 0;

    private long durationUs;

    ProgressTracker() {
    }

    void setDuration(long durationUs) {
        this.durationUs = durationUs;
    }

    void reset(long timestamp) {
        // forwardProgress is zeroed only for a zero timestamp.
        if (timestamp == 0) {
            forwardProgress = 0;
        }
        reverseBase = -1;
        forwardBase = -1;
    }

    public int getProgress(long timestamp, boolean reverse) {
        return reverse ? computeReverse(timestamp) : computeForward(timestamp);
    }

    private int computeReverse(long timestamp) {
        // Example: with a 10 s duration and forwardProgress 0, a timestamp of 9 s gives 10, which
        // becomes the base. A later 9.5 s gives 5, so reverseProgress is 0 + (10 - 5) / 2 = 2.
        int curProgress = (int) ((float) (durationUs - timestamp) / (float) durationUs * 100.0) - forwardProgress;
        if (reverseBase == -1) {
            reverseBase = curProgress;
        }
        reverseProgress = forwardProgress + ((reverseBase - curProgress) / 2);
        return reverseProgress;
    }

    private int computeForward(long timestamp) {
        int progress = (int) ((float) timestamp / (float) durationUs * 100);
        forwardProgress = progress;
        if (forwardBase == -1) {
            forwardBase = progress;
        }
        int compensated = reverseProgress + ((progress - forwardBase) / 2);
        return compensated;
    }
}
