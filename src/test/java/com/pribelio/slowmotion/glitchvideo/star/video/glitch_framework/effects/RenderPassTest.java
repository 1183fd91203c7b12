/*
 * Checks that IdentityFilter.applyTransform multiplies the caller's matrix by a translation when
 * only translateX is set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import static org.junit.Assert.assertEquals;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderPassTest {

    @Test
    public void aTranslationWithoutScaleKeepsTheCallersMatrix() {
        IdentityFilter pass = new IdentityFilter(null);
        pass.translateX = 0.5f;
        float[] caller = new float[16];
        // The caller's matrix scales x and y by 2, stored column-major as OpenGL expects.
        MatrixUtil.setScaleMatrix(new float[]{2f, 2f, 1f}, caller);

        pass.applyTransform(caller);

        // caller * translation by -0.5: the shift is scaled by the caller's 2 as well
        assertEquals(2f, pass.transform[0], 0f);
        // In column-major order index 0 holds the x scale and index 12 the x translation: 2 × -0.5
        // = -1.
        assertEquals(-1f, pass.transform[12], 0f);
    }
}
