/*
 * Checks FrameTimer against the shared PlaybackClock singleton in plain JUnit, without
 * Robolectric. Each test sets the clock's position in microseconds and reads frame counts and
 * elapsed times in milliseconds. tearDown puts the clock back to -1 because the singleton outlives
 * each test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;

import org.junit.After;
import org.junit.Test;

public class FrameTimerTest {
    private final PlaybackClock clock = PlaybackClock.getInstance();

    @After
    public void tearDown() {
        // Without this reset, the next test would start from the position this test left.
        clock.setPositionUs(-1);
    }

    @Test
    public void framesFollowThePlayerPositionForwardAndBack() {
        // the players hand the clock their position in microseconds; effects start at 1000 ms
        FrameTimer timer = FrameTimer.createFromFps(25);
        timer.setStartTime(1000);

        clock.setPositionUs(1_000_000);
        assertEquals(0, timer.getFrameCount());
        assertTrue(timer.hasChanged());
        // hasChanged reports a new frame count once, then false until the count moves again.
        assertFalse(timer.hasChanged());

        clock.setPositionUs(1_100_000);
        // At 25 fps one frame is 40 ms, so 100 ms past the start gives 100 / 40 = 2.5, truncated
        // to 2.
        assertEquals(2, timer.getFrameCount());
        assertTrue(timer.hasChanged());
        assertEquals(100, timer.getElapsedTime());

        // seeking before the start: no negative elapsed time
        clock.setPositionUs(500_000);
        assertEquals(0, timer.getElapsedTime());
        // The count dropped from 2 to 0, so this is again a change.
        assertTrue(timer.hasChanged());
    }

    @Test
    public void startTakesTheClockOnceAndDeltasCountBothWays() {
        // One frame per 1000 ms.
        FrameTimer timer = FrameTimer.createFromInterval(1000L);
        clock.setPositionUs(2_000_000);
        timer.start();
        clock.setPositionUs(7_000_000);
        timer.start();
        // The second start did not retake the clock, so the time runs from 2000 ms: (7000 - 2000)
        // / 1000 = 5.
        assertEquals(5, timer.getFrameCount());

        assertEquals(0f, timer.getDeltaFrames(), 0f);
        clock.setPositionUs(4_000_000);
        // Going back from frame 5 to frame 2 gives a delta of 3, reported as a positive number.
        assertEquals(3f, timer.getDeltaFrames(), 0f);
    }

    @Test
    public void elapsedFramesCountFromTheStartOnThePlayerPosition() {
        // an animation starting at 1000 ms, played at 1200 ms and then 1300 ms
        FrameTimer timer = FrameTimer.createFromFps(25);
        timer.setStartTime(1000);

        clock.setPositionUs(1_200_000);
        // 200 ms / 40 = 5 frames, and 300 ms / 40 = 7.5, truncated to 7.
        assertEquals(5, timer.getElapsedFrames(true));
        clock.setPositionUs(1_300_000);
        assertEquals(7, timer.getElapsedFrames(true));
    }
}
