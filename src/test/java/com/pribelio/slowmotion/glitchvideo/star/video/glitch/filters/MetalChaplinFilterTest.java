/*
 * Checks that a MetalChaplinFilter leaves no live texture in the TextureCountingGles shadow after
 * it is prepared and released. Its render state comes from the effects package's
 * FilterFactory.createFilter(0, null).
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.TextureCountingGles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextureCountingGles.class)
public class MetalChaplinFilterTest {

    @Test
    public void aReleasedFilterLeavesNoTexture() {
        TextureCountingGles.live.clear();
        MetalChaplinFilter filter = new MetalChaplinFilter(null);
        // The render state is set before prepare, in the order this test follows.
        filter.setRenderState(com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.FilterFactory.createFilter(0, null));
        filter.prepare();
        filter.release();
        assertEquals(0, TextureCountingGles.live.size());
    }
}
