/*
 * Builds effects with FilterFactory.createFilter for ids 0 to 63 and checks each one's
 * vertexShaderId and the classes of a few ids. It also checks that the skipped and out-of-range
 * ids give a PassThroughEffect drawn in PRE_DRAW.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    /**
     * One renderer is shared by every createFilter call.
     */
    private final GlTextureRenderer renderer = new GlTextureRenderer(true);

    @Test
    public void eachInstantEffectIdBuildsTheEffectOfThatShader() {
        for (int id = 0; id <= 63; id++) {
            // These four ids are checked by the fallback test below.
            if (id == 2 || id == 3 || id == 49 || id == 50) continue;
            Effect effect = FilterFactory.createFilter(id, renderer);
            // 5 is the full-frame variant of edge detection, 24 warps the mesh of 19
            int shader = id == 5 ? 4 : id == 24 ? 19 : id;
            assertEquals("effect " + id, shader, effect.vertexShaderId);
        }
        // 201 lies outside 0 to 63 yet builds a FrameAnimationEffect, unlike 64 and 200 in the
        // test below.
        assertSame(FrameAnimationEffect.class, FilterFactory.createFilter(201, renderer).getClass());
        assertSame(HeartOverlayEffect.class, FilterFactory.createFilter(21, renderer).getClass());
        assertSame(XmasGiftEffect.class, FilterFactory.createFilter(48, renderer).getClass());
    }

    @Test
    public void unknownIdsFallBackToThePassThrough() {
        // The skipped ids, ids just past and far past the range, and a negative id all fall back.
        for (int id : new int[]{2, 3, 49, 50, 64, 200, -1}) {
            Effect effect = FilterFactory.createFilter(id, renderer);
            assertSame(PassThroughEffect.class, effect.getClass());
            assertEquals(Effect.DrawPhase.PRE_DRAW, effect.getDrawPhase());
        }
    }
}
