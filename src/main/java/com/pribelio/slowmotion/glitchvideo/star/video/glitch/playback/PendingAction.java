package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

/**
 * A request kept by PendingState until the pause is confirmed: 0 seek, 1 reposition, 2 preview,
 * 3 delete.
 */
public class PendingAction {
    public final int type;
    public long time;
    public int from;
    public int to;
    public int index;

    public PendingAction(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRange(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
