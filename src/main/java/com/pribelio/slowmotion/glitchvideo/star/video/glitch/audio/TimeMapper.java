/*
 * Maps input timestamps to output timestamps by scaling the gap since the previous input: mode 0
 * doubles it, mode 2 halves it and other modes keep it. A negative gap returns the input
 * unchanged. In mode 2, with a last input and output of 100 and an input of 140, the result is
 * 120.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

public class TimeMapper {

    private long lastInput = 0L;
    private long lastOutput = 0L;
    private int mode = 1;

    private static final String logTag = "TimeMapper";

    public TimeMapper(int mode) {
        this.mode = mode;
    }

    /**
     * In mode 1 the previous input and output are kept; other modes restart both from 0.
     */
    public void reset() {
        if (mode == 1) {
            return;
        }
        lastInput = 0L;
        lastOutput = 0L;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long mapTimestamp(long inputTime) {
        long outputTime = (lastInput == -1L) ? inputTime : scaleDelta(inputTime);
        lastInput = inputTime;
        lastOutput = outputTime;
        return outputTime;
    }

    public long getOutput() {
        return lastOutput;
    }

    private long scaleDelta(long inputTime) {
        long delta = inputTime - lastInput;
        if (delta < 0) {
            return inputTime;
        }
        switch (mode) {
            case 0:
                delta = delta * 2;
                break;

            case 2:
                delta = delta / 2;
                break;
        }
        return lastOutput + delta;
    }
}
