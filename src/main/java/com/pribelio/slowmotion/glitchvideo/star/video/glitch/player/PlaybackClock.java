/*
 * Process-wide playback clock that reports a set position in milliseconds, or wall-clock time
 * while no position has been set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

public class PlaybackClock {

    private static final PlaybackClock INSTANCE = new PlaybackClock();
    /**
     * -1 means no position has been set yet.
     */
    private long positionUs = -1;

    public static PlaybackClock getInstance() {
        return INSTANCE;
    }

    private PlaybackClock() {
    }

    public long getPositionMillis() {
        // For example, a position of 2,500,000 µs gives 2500 ms; any negative value falls back to
        // System.currentTimeMillis().
        if (positionUs < 0)
            return System.currentTimeMillis();
        else
            return positionUs/1000;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public void setPositionUs(long positionUs) {
        this.positionUs = positionUs;
    }
}
