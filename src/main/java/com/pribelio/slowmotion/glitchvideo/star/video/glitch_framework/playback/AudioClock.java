/*
 * Wraps a TimeScaler created in mode 1 and forwards mode changes and timestamp scaling to it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.playback;

public class AudioClock {
    private boolean flag = false;
    private TimeScaler timeScaler = new TimeScaler(1);

    public void setMode(int val) {
        this.timeScaler.setMode(val);
    }

    public long scale(long val) {
        return this.timeScaler.scale(val);
    }
}
