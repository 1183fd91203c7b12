/*
 * Holds one process-wide timestamp in a single eagerly created instance; it starts at -1 and
 * changes only through setTimestamp.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

public class SharedClock {
    private static final SharedClock INSTANCE = new SharedClock();
    private long timestamp = -1;

    public static SharedClock getInstance() {
        return INSTANCE;
    }

    private SharedClock() {
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
