/*
 * The speed codes change the presentation times the tracker passes on. The tracker's listener only
 * collects those times, in order. A helper feeds one frame through the same render check the
 * encoder loop uses. The test switches modes between frames and compares every written time to the
 * expected list.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FrameTimeTrackerTest {
    /**
     * Each time passed to onBufferReady lands here in order, so repeats and their order are both
     * checked.
     */
    private final ArrayList<Long> written = new ArrayList<>();

    private final FrameTimeTracker tracker = new FrameTimeTracker(new FrameTimeTracker.EncoderListener() {
        @Override
        public void onBufferReady(MediaCodec.BufferInfo info, long pts) {
            written.add(pts);
        }

        @Override
        public void onFormatChanged(int outputWidth, int outputHeight, int rotation) {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onStopped() {
        }

        @Override
        public void onError(String errorMessage) {
        }
    });

    /**
     * A frame reaches onFrameRendered only when shouldRenderFrame accepts it, matching how the
     * encoder loop drives the tracker.
     */
    private void frame(long pts) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = pts;
        if (tracker.shouldRenderFrame(info)) {
            tracker.onFrameRendered(info);
        }
    }

    /**
     * The export's speed codes: fast motion (mode 2) halves the gaps between frames, slow motion
     * (mode 0) doubles them and writes each frame twice; a jump back restarts at the new time.
     */
    @Test
    public void speedModesStretchTheFrameTimes() {
        frame(0);
        // In mode 2 the 40000 input gap is halved, so inputs 40000 and 80000 come out as 20000 and
        // 40000.
        tracker.setMode(2);
        frame(40000);
        frame(80000);
        // In mode 0 the 40000 input gap doubles to 80000 and the frame is written twice, at 80000
        // and at 120000.
        tracker.setMode(0);
        frame(120000);
        // In mode 1 the gap is kept: input 160000 follows 120000 and comes out as 160000.
        tracker.setMode(1);
        frame(160000);
        // An input earlier than the last restarts the output at that time, so 10000 is written as
        // it is.
        frame(10000);
        assertArrayEquals(new Long[]{0L, 20000L, 40000L, 80000L, 120000L, 160000L, 10000L},
                written.toArray(new Long[0]));
    }
}
