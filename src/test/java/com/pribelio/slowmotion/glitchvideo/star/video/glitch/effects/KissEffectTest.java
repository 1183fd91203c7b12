/*
 * Checks that a KissEffect that is prepared and then released leaves no live texture. Textures are
 * counted through the TextureCountingGles shadow that Robolectric installs for this class.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.TextureCountingGles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextureCountingGles.class)
public class KissEffectTest {

    @Test
    public void aPreparedKissLeavesNoTextureOnceReleased() {
        // The live set is static and shared by every test that uses the shadow, so it is emptied
        // before counting.
        TextureCountingGles.live.clear();
        KissEffect kiss = new KissEffect(null);
        kiss.prepare(true);
        kiss.release();
        assertEquals(0, TextureCountingGles.live.size());
    }
}
