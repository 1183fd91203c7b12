/*
 * Checks that PlainEffect.computeMatrix, given a translateX and no scale of its own, multiplies
 * the caller's matrix by a translation of -translateX and does not replace it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {

    @Test
    public void aTranslationWithoutScaleKeepsTheCallersMatrix() {
        PlainEffect effect = new PlainEffect(null);
        effect.translateX = 0.5f;
        float[] caller = new float[16];
        MatrixUtil.setScaleMatrix(new float[]{2f, 2f, 1f}, caller);

        effect.computeMatrix(caller);

        // caller * translation by -0.5: the shift is scaled by the caller's 2 as well
        assertEquals(2f, effect.mvpMatrix[0], 0f);
        // Index 12 holds the x translation in column-major order: 2 times -0.5 gives -1.
        assertEquals(-1f, effect.mvpMatrix[12], 0f);
    }
}
