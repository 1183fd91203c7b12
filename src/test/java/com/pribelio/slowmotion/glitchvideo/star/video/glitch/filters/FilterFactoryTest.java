/*
 * Checks which shader type FilterFactory.create picks for each flavour and filter code by reading
 * effectType on the GlEffect it returns. Flavours 401 to 411 decide the type whatever the filter
 * is, while with flavour 400 the filter code decides. Unknown codes give an OverlayFilter, of type
 * 500 where the filter is the unknown part.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private final GlTextureRenderer renderer = new GlTextureRenderer(true);

    @Test
    public void themesAndColourFiltersComeFromTheFlavourMap() {
        for (int flavour = 401; flavour <= 411; flavour++) {
            // Christmas (408) draws with the snowfall filter's shader
            int shader = flavour == 408 ? 518 : flavour;
            // For example, flavour 405 with filter 503 yields effectType 405, and 408 yields 518.
            assertEquals("theme " + flavour, shader, FilterFactory.create(flavour, 503, renderer).effectType);
        }
        for (int filter : new int[]{503, 506, 509, 510, 511, 512, 513, 514, 515, 516, 521}) {
            // 521 is the haunted filter, drawn with the shader of 502
            int shader = filter == 521 ? 502 : filter;
            // With flavour 400 the filter picks the shader, so filter 510 yields 510 and 521
            // yields 502.
            assertEquals("filter " + filter, shader, FilterFactory.create(400, filter, renderer).effectType);
        }
    }

    @Test
    public void unknownFlavoursAndFiltersFallBackToThePlainOverlay() {
        assertSame(OverlayFilter.class, FilterFactory.create(0, 503, renderer).getClass());
        assertSame(OverlayFilter.class, FilterFactory.create(412, 503, renderer).getClass());
        // 502 itself falls back to the overlay, even though filter 521 draws with shader 502.
        for (int filter : new int[]{500, 501, 502, 517, 520}) {
            GlEffect effect = FilterFactory.create(400, filter, renderer);
            assertSame(OverlayFilter.class, effect.getClass());
            assertEquals(500, effect.effectType);
        }
    }
}
