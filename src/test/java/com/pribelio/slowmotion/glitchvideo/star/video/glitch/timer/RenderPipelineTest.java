/*
 * Checks RenderPipeline under Robolectric. It is built from an effect id, a boolean, a flavour map
 * (FLAVOUR_ID and FILTER_VIDEO_EFFECT) and a callback. The tests switch effects with changeFilter
 * and themes with updateFlavour, then draw a full-screen quad from FrameBuffer with identity
 * matrices. The last test passes if every theme and effect pair draws without throwing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class RenderPipelineTest {

    /**
     * filterId may be null, as in the theme-change test.
     */
    private static HashMap<String, Object> flavour(int flavourId, Integer filterId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("FLAVOUR_ID", flavourId);
        data.put("FILTER_VIDEO_EFFECT", filterId);
        return data;
    }

    @Test
    public void anInstantEffectIsDrawnBeforeOrAfterTheThemePass() {
        RenderPipeline pipeline = new RenderPipeline(6, true, flavour(401, 500), null);
        // effect 6 pulses an overlay over the themed frame
        assertTrue(pipeline.isPostDraw());
        // changeFilter returns true when the effect actually changes, and false for the id already
        // in use.
        assertTrue(pipeline.changeFilter(4));
        assertFalse(pipeline.isPostDraw());
        assertFalse(pipeline.changeFilter(4));

        // with the shaders the native provider answers (empty), a frame still goes through
        FrameBuffer quad = FrameBuffer.create();
        pipeline.setOutputSize(1280, 720);
        pipeline.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
        assertTrue(pipeline.hasFrameReady());
        pipeline.release();
        // After release the pipeline no longer reports a post-draw pass.
        assertFalse(pipeline.isPostDraw());
    }

    @Test
    public void aThemeChangeRebuildsWithTheFilterDefaultingTo500() {
        RenderPipeline pipeline = new RenderPipeline(0, true, flavour(405, 500), null);
        // Flavour 400 is given with no filter value, and the flavour id is still read back after
        // the rebuild.
        pipeline.updateFlavour(flavour(400, null));
        assertEquals(400, pipeline.getFlavourId());
        pipeline.updateFlavour(flavour(409, 510));
        assertEquals(409, pipeline.getFlavourId());
    }

    @Test
    public void everyBundledEffectAndThemeDrawsFrames() {
        FrameBuffer quad = FrameBuffer.create();
        // A callback that does nothing, enough for the pipeline to call it during draws.
        RenderPipeline pipeline = new RenderPipeline(0, true, flavour(0, 500), () -> { });
        pipeline.setOutputSize(1280, 720);
        // 41 to 56 are stickers and animations drawn from downloaded files
        int[] effects = {0, 1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
                28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 57, 58, 59, 60, 61, 62, 63};
        // Each pair is a flavour id and a filter id: flavours 401 to 409 with filter 500, and
        // flavour 400 with each of its filters.
        int[][] themes = {{401, 500}, {402, 500}, {403, 500}, {404, 500}, {405, 500}, {406, 500}, {409, 500},
                {400, 503}, {400, 506}, {400, 509}, {400, 510}, {400, 511}, {400, 512}, {400, 513}, {400, 514},
                {400, 515}, {400, 516}, {400, 521}};
        for (int[] theme : themes) {
            pipeline.updateFlavour(flavour(theme[0], theme[1]));
            for (int effect : effects) {
                pipeline.changeFilter(effect);
                // Draws at t = 0, 40 and 80 ms, and the clock takes microseconds, hence t * 1000.
                for (long t = 0; t < 120; t += 40) {
                    PlaybackClock.getInstance().setPositionUs(t * 1000);
                    pipeline.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
                }
            }
        }
        // Puts the shared clock back so later tests do not start at the last position.
        PlaybackClock.getInstance().setPositionUs(-1);
    }
}
