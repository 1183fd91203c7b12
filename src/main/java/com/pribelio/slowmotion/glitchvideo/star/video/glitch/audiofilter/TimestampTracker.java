/*
 * Maps each frame's input timestamp to output timestamps for its two chunks, scaling the gap since
 * the previous frame by speed mode. It keeps the last input and output values. A base of -1 means
 * no history, so the first frame passes through unchanged, and reset restores the base.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audiofilter;

/**
 * Class will helps to calculate the timestamps in between the Slow & Fast Speed
 * change mode
 */

class TimestampTracker {
    private long baseValue;
    private long lastInput;
    private long lastOutput;

    TimestampTracker(int baseValue) {
        this.baseValue = baseValue;
        this.lastInput = this.baseValue;
        this.lastOutput = this.baseValue;
    }

    public void reset() {
        this.lastInput = this.baseValue;
        this.lastOutput = this.baseValue;
    }

    long[] computeTimestamps(long timestamp, int value, long[] timeStamp, int speedMode) {
        if (this.lastInput != -1) {
            fillTimestamps(timestamp, timeStamp, speedMode);
        } else {
            timeStamp[0] = timestamp;
            timeStamp[1] = timestamp;
        }

        this.lastInput = timestamp;
        // The next gap is measured from the second chunk's time.
        this.lastOutput = timeStamp[1];
        return timeStamp;
    }

    private void fillTimestamps(long timestamp, long[] timeStamp, int speedMode) {
        // For example, with last input 1000, last output 5000 and new input 1400, the gap is 400.
        // Mode 49 gives 5200 for both chunks, mode 50 gives 5400 and 5800, and any other mode
        // gives 5400. A negative gap passes the input through unchanged.
        long duration = timestamp - this.lastInput;

        if (duration < 0) {
            timeStamp[0] = timestamp;
            timeStamp[1] = timestamp;
            return;
        }
        switch (speedMode) {
            case 49:
                timeStamp[0] = this.lastOutput + (duration / 2);
                timeStamp[1] = this.lastOutput + (duration / 2);
                break;
            case 50:
                timeStamp[0] = this.lastOutput + duration;
                timeStamp[1] = this.lastOutput + (duration * 2);
                break;
            default:
                timeStamp[1] = timeStamp[0] = this.lastOutput + duration;
                break;
        }
    }
}
