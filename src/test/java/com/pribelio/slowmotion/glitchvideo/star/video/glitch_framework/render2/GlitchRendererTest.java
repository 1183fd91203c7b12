/*
 * Draws frames through GlitchRenderer and through single filter passes by setting the shared
 * PlaybackClock position and then calling draw with identity matrices and the quad's buffers. One
 * test sweeps effect ids, themes and filters and only checks that drawing goes through. Another
 * captures the MVP matrix a pass hands to prepareDraw to check its zoom. The last draws after
 * release. PlaybackClock is reached through getInstance, so each test that moves it sets it back
 * to -1 before it ends.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.ShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.FilterFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.RenderPass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GlitchRendererTest {
    /**
     * A single quad whose vertex and texture buffers feed every draw call in this class.
     */
    private final FrameBuffer quad = FrameBuffer.create();

    /**
     * FLAVOUR_ID selects the theme and FILTER_VIDEO_EFFECT the filter, as applyConfig and the
     * constructor read them.
     */
    private static HashMap<String, Object> flavour(int flavourId, Integer filterId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("FLAVOUR_ID", flavourId);
        data.put("FILTER_VIDEO_EFFECT", filterId);
        return data;
    }

    private void frame(GlitchRenderer renderer, long ms) {
        // Converts milliseconds to the clock's microseconds before drawing, so time-driven effects
        // see this frame's position: 40 ms becomes 40000 µs.
        PlaybackClock.getInstance().setPositionUs(ms * 1000);
        renderer.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
    }

    @Test
    public void everyBundledEffectAndThemeOfThePlayersEngineDrawsFrames() {
        GlitchRenderer renderer = new GlitchRenderer(0, true, flavour(0, 500), () -> { });
        // Sets the 1280x720 target size before the first draw.
        renderer.resize(1280, 720);
        // 41 to 48 are stickers drawn from downloaded files
        for (int id = 0; id <= 40; id++) {
            renderer.changeEffect(id);
            // changeEffect is reflected by getEffectId at once, before any frame is drawn.
            assertEquals(id, renderer.getEffectId());
            // Draws five frames at 0, 40, 80, 120 and 160 ms, so animated effects run at several
            // clock positions.
            for (long t = 0; t < 200; t += 40) frame(renderer, t);
        }
        for (int theme : new int[]{401, 402, 403, 404, 405, 406}) {
            renderer.applyConfig(flavour(theme, 500));
            for (long t = 0; t < 200; t += 40) frame(renderer, t);
        }
        // Runs filters 500 to 521 under flavour 400, drawing one frame each at 0 ms.
        for (int filter = 500; filter <= 521; filter++) {
            renderer.applyConfig(flavour(400, filter));
            frame(renderer, 0);
        }
        // Resets the shared clock so later tests do not inherit the last position.
        PlaybackClock.getInstance().setPositionUs(-1);
    }

    @Test
    public void theJitterAndZoomEffectsDrawTheFrameZoomedIn() {
        // A one-element array lets the anonymous subclass store the matrix it sees.
        float[][] drawn = new float[1][];
        GlTextureRenderer context = new GlTextureRenderer(false) {
            @Override
            public void prepareDraw(ShaderProgram program, float[] mvpMatrix, FloatBuffer posVertex, int posSize, float[] texMatrix, FloatBuffer texVertex, int texId, int texSize) {
                // Cloned so that later changes to the caller's array cannot change the recorded
                // matrix.
                drawn[0] = mvpMatrix.clone();
                super.prepareDraw(program, mvpMatrix, posVertex, posSize, texMatrix, texVertex, texId, texSize);
            }
        };
        RenderPass jitter = FilterFactory.createFilter(13, context);
        jitter.loadProgram(false);
        jitter.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
        // Entries 0 and 5 are the x and y scale of the 4x4 matrix, so 1.15 draws the frame 15%
        // larger.
        assertEquals(1.15f, drawn[0][0], 1e-6f);
        assertEquals(1.15f, drawn[0][5], 1e-6f);

        RenderPass zoom = FilterFactory.createFilter(29, context);
        zoom.loadProgram(false);
        // The zoom pass reads the clock, so the position is fixed at 0 to get a known scale of
        // 1.6.
        PlaybackClock.getInstance().setPositionUs(0);
        zoom.draw(GlUtil.IDENTITY_MATRIX, quad.vertexBuffer, 0, 8, GlUtil.IDENTITY_MATRIX, quad.textureBuffer, 0, 8);
        PlaybackClock.getInstance().setPositionUs(-1);
        // drawn was captured before the clock was reset, so resetting the clock first does not
        // affect this check.
        assertEquals(1.6f, drawn[0][0], 1e-6f);
    }

    @Test
    public void aFrameAfterReleaseDrawsNothing() {
        GlitchRenderer renderer = new GlitchRenderer(0, true, flavour(0, 500), () -> { });
        renderer.setOverlayMode(201);
        renderer.release();
        // The test has no assertion: it passes as long as drawing after release throws nothing.
        frame(renderer, 0);
        PlaybackClock.getInstance().setPositionUs(-1);
    }
}
