/*
 * Tests EffectsPlayer under Robolectric with a one-clip timeline and a theme map. The player sets
 * up its renderer at 1280x720, then each filter pick is applied and a frame is drawn before the
 * test reads the effect id the renderer holds. TestStore.fresh at the start and TestStore.done
 * after each test reset the store's state, so no state carries over between tests.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import static org.junit.Assert.assertEquals;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.GateKeepClass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.InApp.store.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The framework's own player drawing through its renderer (AudioSink over GlitchRenderer).
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsPlayerTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, even one that fails, so the store reset by
        // TestStore.fresh never leaks into the next test.
        TestStore.done(GateKeepClass.class);
    }

    /**
     * Builds the map that applyFilter reads: FILTER_ID carries the effect id, and FILTER_TYPE is 1
     * for every pick in this test.
     */
    private static HashMap<String, Object> pick(int id) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("FILTER_ID", id);
        item.put("FILTER_TYPE", 1);
        return item;
    }

    @Test
    public void anUnboughtEffectIsPreviewedAndSpeedsPlayThePlainFrame() throws Exception {
        TestStore.fresh(RuntimeEnvironment.getApplication());
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/movie.mp4", 10_000_000), 0);
        HashMap<String, Object> theme = new HashMap<>();
        theme.put("FLAVOUR_ID", 0);
        theme.put("FILTER_VIDEO_EFFECT", 500);
        theme.put("default_filter_id", 100);
        EffectsPlayer player = new EffectsPlayer(movie, theme, null, null, false);
        // The renderer is set up before any filter is applied or any frame is drawn, which is the
        // order this test relies on.
        player.initRenderer(1280, 720, 100);

        // nothing is recorded where the movie stands, so the picked effect is drawn as a preview
        player.applyFilter(pick(6));
        player.renderFrame();
        // The id is read only after renderFrame, so it is the effect the renderer drew, not just
        // the one that was picked.
        assertEquals(6, player.getEffectId());
        // slow motion is the decoder's: the renderer draws effect 0
        player.applyFilter(pick(49));
        player.renderFrame();
        // Picking 49 leaves the renderer on 0, not on 49.
        assertEquals(0, player.getEffectId());
    }
}
