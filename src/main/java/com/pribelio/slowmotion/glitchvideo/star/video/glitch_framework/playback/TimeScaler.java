/*
 * Turns a clock value into a scaled one by adding the elapsed input time, changed by the mode, to
 * the previous output.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback;

public class TimeScaler {
    private static final String TAG = "TimeScaler";
    private long lastInput = 0L;
    private long lastOutput = 0L;
    private int mode = 1;

    public TimeScaler(int val) {
        this.mode = val;
    }

    public void setMode(int val) {
        this.mode = val;
    }

    public long scale(long clock) {
        long time = this.lastInput == -1 ? clock : this.computeScaled(clock);
        // Both values are stored after each call, so the next call measures from this one.
        this.lastInput = clock;
        this.lastOutput = time;
        return time;
    }

    // Mode 0 doubles the elapsed time, mode 2 halves it, other modes keep it.
    private long computeScaled(long val) {
        // For example, with lastInput 2000, lastOutput 2000 and clock 2100, mode 0 returns 2200
        // and mode 2 returns 2050. A clock that goes backward is returned unchanged, and the chain
        // restarts from it.
        long diff = val - this.lastInput;
        if (diff < 0L) {
            return val;
        }
        if (this.mode != 0) {
            if (this.mode == 2) {
                diff /= 2L;
            }
        } else {
            diff *= 2L;
        }
        return this.lastOutput + diff;
    }
}
