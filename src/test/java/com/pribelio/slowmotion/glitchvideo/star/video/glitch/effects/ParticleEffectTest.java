/*
 * Drives a RenderPipeline running effect 58 frame by frame on the shared PlaybackClock, with
 * touches fed through the OrientationManager singleton, and checks when the pipeline's end
 * callback runs. The first test records a touch live, reads the recorded track back with
 * getFilterData and replays it into a fresh pipeline through changeFilterWithData, where the
 * callback fires on a similar schedule. The second test shows that with no touch the callback
 * never runs. Each frame sets the clock before calling draw, so the pipeline sees the new position
 * on that draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.OrientationManager;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.RenderPipeline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ParticleEffectTest {
    private static final int COLOUR_BOMB = 58;
    private final FrameBuffer quad = FrameBuffer.create();
    private final HashMap<String, Object> noTheme = new HashMap<>();
    /**
     * Counts calls of the end callback; it is set back to 0 before the replay so the two runs are
     * judged apart.
     */
    private int ended;

    @Before
    public void setUp() {
        noTheme.put("FLAVOUR_ID", 0);
        noTheme.put("FILTER_VIDEO_EFFECT", 500);
        PlaybackClock.getInstance().setPositionUs(0);
    }

    @After
    public void tearDown() {
        // Leaves the process-wide clock at -1 after each test, as the other test classes here also
        // do, so no later test inherits a position.
        PlaybackClock.getInstance().setPositionUs(-1);
    }

    /** Draws a frame at ms on the playback clock (the players feed it microseconds). */
    private void frame(RenderPipeline pipeline, long ms) {
        // The players feed microseconds, so a frame at 400 ms sets 400000 here.
        PlaybackClock.getInstance().setPositionUs(ms * 1000);
        pipeline.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
    }

    @Test
    public void aTouchRecordedOnceIsReplayedAndEndsTheEffectAfterItsParticles() {
        RenderPipeline live = new RenderPipeline(COLOUR_BOMB, true, noTheme, () -> ended++);
        OrientationManager touch = OrientationManager.getInstance();
        touch.setLandscape(true);
        // The finger is held for 11 frames, from 0 to 400 ms in 40 ms steps, its first angle
        // moving from 0.2 to 0.6 while the second stays at 0.5.
        for (long t = 0; t <= 400; t += 40) {
            touch.setAngles(0.2f + t / 1000f, 0.5f);
            frame(live, t);
        }
        touch.setLandscape(false);
        for (long t = 440; t <= 1000; t += 40) frame(live, t);
        // the finger is up but the last particles are still flying
        assertEquals(0, ended);
        // Particles still fly until past 1000 ms, and by 1600 ms the callback must have run at
        // least once.
        for (long t = 1040; t <= 1600; t += 40) frame(live, t);
        assertTrue(ended > 0);

        ArrayList<?> track = (ArrayList<?>) live.getFilterData();
        assertFalse(track.isEmpty());

        // played back later, the stored track drives the same emission without any touch
        ended = 0;
        PlaybackClock.getInstance().setPositionUs(0);
        // Starts on effect 0 and switches to 58 with the recorded track at position 0. The
        // orientation manager was left out of landscape, so no live touch reaches the replay.
        RenderPipeline replay = new RenderPipeline(0, true, noTheme, () -> ended++);
        replay.changeFilterWithData(COLOUR_BOMB, track, 0);
        for (long t = 0; t <= 1000; t += 40) frame(replay, t);
        assertEquals(0, ended);
        // The replay is given up to 1700 ms, a little longer than the live run, before the
        // callback must have fired.
        for (long t = 1040; t <= 1700; t += 40) frame(replay, t);
        assertTrue(ended > 0);
    }

    @Test
    public void withoutATouchTheEffectNeverEnds() {
        RenderPipeline pipeline = new RenderPipeline(COLOUR_BOMB, true, noTheme, () -> ended++);
        for (long t = 0; t <= 3000; t += 40) frame(pipeline, t);
        assertEquals(0, ended);
    }
}
