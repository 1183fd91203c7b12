package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

public class PlaybackClock {

    private static final PlaybackClock INSTANCE = new PlaybackClock();
    private long offsetMs = -1;

    public static PlaybackClock getInstance() {
        return INSTANCE;
    }

    private PlaybackClock() {
    }

    public long getPositionSeconds() {
        if (offsetMs < 0)
            return System.currentTimeMillis();
        else
            return offsetMs/1000;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void setOffsetMs(long offsetMs) {
        this.offsetMs = offsetMs;
    }
}
