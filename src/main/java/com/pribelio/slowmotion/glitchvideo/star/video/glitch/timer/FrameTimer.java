/*
 * Turns the PlaybackClock position in milliseconds into frame counts at a fixed interval. With
 * frames per second the interval is 1000/fps, so 25 fps gives 40 ms. A startTime of -1 means not
 * started: start() sets it only in that case, and getElapsedFrames sets it on its first call.
 * getDeltaFrames keeps its own lastTick, apart from startTime.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;

public class FrameTimer {
    @SuppressWarnings("unused")
    private static final String TAG = "FrameTimer";

    private long lastValue;
    private final float frameInterval;
    private long startTime;
    private long lastTick = -1;

    private FrameTimer(int framesPerSecond) {
        frameInterval = 1000f / framesPerSecond;
        lastValue = -1;
        startTime = -1;
    }

    private FrameTimer(long interval) {
        frameInterval = interval;
        lastValue = -1;
        startTime = -1;
    }

    public static FrameTimer createFromFps(int framesPerSecond) {
        return new FrameTimer(framesPerSecond);
    }

    public static FrameTimer createFromInterval(long interval) {
        return new FrameTimer(interval);
    }

    public void start() {
        if (startTime == -1)
            startTime = PlaybackClock.getInstance().getPositionMillis();
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Returns true once for each new frame index and false until the index changes again.
     */
    public boolean hasChanged() {
        long value = getFrameCount();

        if (value != lastValue) {
            lastValue = value;
            return true;
        }
        return false;
    }

    /**
     * Example: with startTime 1000, a position of 1130 and an interval of 40, this returns 3. If
     * keepBase is false the base moves to 1130, which drops the 10 ms remainder.
     */
    public int getElapsedFrames(boolean keepBase) {
        long timestamp = PlaybackClock.getInstance().getPositionMillis();

        if (startTime < 0) {
            startTime = timestamp;
            return 0;
        }

        if (timestamp - startTime >= frameInterval) {
            int value = (int) ((timestamp - startTime)/frameInterval);

            if (!keepBase) {
                startTime = timestamp;
            }
            return value;
        }
        return 0;
    }

    public long getElapsedTime() {
        long elapsedTime = PlaybackClock.getInstance().getPositionMillis() - startTime;

        // Clamps to 0 when the clock is behind startTime, for example after seeking backwards.
        return elapsedTime >= 0 ? elapsedTime:0;
    }

    /**
     * Has no clamp and no unset check, so a startTime of -1 counts frames from -1 ms.
     */
    public long getFrameCount() {
        return (long)((PlaybackClock.getInstance().getPositionMillis()-startTime)/frameInterval);
    }

    /**
     * Example: ticks of 1000 and then 1080 at 40 ms give 2.0. The first call returns 0, and the
     * absolute value makes a backward jump positive.
     */
    public float getDeltaFrames() {
        long currentTick = PlaybackClock.getInstance().getPositionMillis();

        if (lastTick < 0) {
            lastTick = currentTick;
            return 0;
        }

        float deltaFrames = (currentTick-lastTick)/frameInterval;
        lastTick = currentTick;
        
        return Math.abs(deltaFrames);
    }
}
