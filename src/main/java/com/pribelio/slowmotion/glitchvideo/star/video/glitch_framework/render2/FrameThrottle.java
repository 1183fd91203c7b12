package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;

/**
 * Utility to limit how often something should update based on a target frame rate.
 */
public class FrameThrottle{

    private static final String TAG = "FrameThrottle";

    private final long interval;
    private long lastTick;

    private FrameThrottle(int fps) {
        // Integer division: 30 fps gives 33 ms, 60 fps gives 16 ms, and an fps of 0 throws
        // ArithmeticException.
        interval = 1000 / fps;
        // Starting one interval back makes the first tryTick succeed as soon as the clock reads 0
        // or more.
        lastTick = - interval;
    }

    private FrameThrottle(long intervalInMillis) {
        interval = intervalInMillis;
        lastTick = - interval;
    }

    public static FrameThrottle ofRate(int fps){
        return new FrameThrottle(fps);
    }

    /**
     *
     * @param intervalInMillis Apply like 1000 / (fps)
     */
    public static FrameThrottle ofInterval(long intervalInMillis){
        return new FrameThrottle(intervalInMillis);
    }
    /**
     * Returns true if we've waited long enough and should update now, false otherwise.
     */
    public boolean tryTick() {
        long now = PlaybackClock.getInstance().getPositionMillis();
        if(now - lastTick >= interval) {
            lastTick = now;
            return  true;
        }
        return false;
    }

    public int ticksElapsed( boolean fraction ) {
        long now = PlaybackClock.getInstance().getPositionMillis();
        // at start, reset
        if( lastTick < 0 ) {
            lastTick = now;
            return 0;
        }

        // at least one interval elapsed
        if( now - lastTick >= interval ) {
            // The count is truncated: 100 elapsed with an interval of 33 gives 3.
            int count = (int)((now - lastTick) / (float)interval);
            // restart unless the caller keeps the last tick
            if( !fraction )
                lastTick = now;
            return count;
        }
        else
            // not enough time elapsed yet
            return 0;
    }

    public float fractionElapsed() {
        long now = PlaybackClock.getInstance().getPositionMillis();
        if( lastTick < 0 ) {
            lastTick = now;
            return 0;
        }
        float fraction = (now - lastTick) / (float)interval;
        lastTick = now;
        return fraction;
    }

}
