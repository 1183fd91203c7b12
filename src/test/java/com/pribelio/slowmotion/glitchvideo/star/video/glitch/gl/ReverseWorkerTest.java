/*
 * Tests the frame pool and progress tracking used while reversing a video. The first test fills a
 * FramePool past its capacity and drains it, expecting frames newest first. The second walks a
 * ProgressTracker through ten one-second segments, from the end of the video to its start, and
 * requires the reported progress to rise from 0 to 100 without ever stepping back.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReverseWorkerTest {

    @Test
    public void aDecodedSegmentComesBackNewestFirstAndTheOldestIsGivenUpWhenThePoolRunsOut() {
        FramePool pool = new FramePool();
        // one segment decoded forward: 40 frames, more than the 30 the pool holds
        for (int i = 0; i < 40; i++) {
            FramePool.Frame frame = pool.obtainFree();
            // Timestamps start at 9 s and step 33333 us, so frame 39 sits at 10299987 us.
            frame.timestamp = 9_000_000L + i * 33_333L;
            pool.pushDecoded(frame);
        }
        // Forty pushes into a pool of 30 leave 30 decoded frames.
        assertEquals(30, pool.getDecodedCount());
        long previous = Long.MAX_VALUE;
        FramePool.Frame frame;
        while ((frame = pool.takeDecoded()) != null) {
            assertTrue(frame.timestamp < previous);
            previous = frame.timestamp;
            pool.recycle(frame);
        }
        // the 10 oldest frames were reused for the newest ones
        assertEquals(9_000_000L + 10 * 33_333L, previous);
    }

    @Test
    public void progressRisesSegmentBySegmentFromTheEndToTheStart() {
        // a 10 s, 30 fps video reversed in 1 s segments: each is decoded forward (reverse progress)
        // and then encoded (forward progress, from the output's start)
        ProgressTracker tracker = new ProgressTracker();
        tracker.setDuration(10_000_000L);
        List<Integer> reported = new ArrayList<>();
        for (int segment = 9; segment >= 0; segment--) {
            long start = segment * 1_000_000L;
            // true marks the decode pass over the segment and false the encode pass, whose offsets
            // count output from its start.
            for (long decoded = start; decoded < start + 1_000_000L; decoded += 33_333L) {
                reported.add(tracker.getProgress(decoded, true));
            }
            long written = (9 - segment) * 1_000_000L;
            for (long offset = written; offset <= written + 1_000_000L; offset += 100_000L) {
                reported.add(tracker.getProgress(offset, false));
            }
            // The tracker is reset to the segment's start before the earlier segment begins.
            tracker.reset(start);
            if (segment == 9) {
                // After the last second of the video is decoded and encoded, progress reads 10 out
                // of 100.
                assertEquals(Integer.valueOf(10), reported.get(reported.size() - 1));
            }
        }
        assertEquals(Integer.valueOf(0), reported.get(0));
        assertEquals(Integer.valueOf(100), reported.get(reported.size() - 1));
        for (int i = 1; i < reported.size(); i++) {
            assertTrue("progress went back at " + i, reported.get(i) >= reported.get(i - 1));
        }
    }
}
