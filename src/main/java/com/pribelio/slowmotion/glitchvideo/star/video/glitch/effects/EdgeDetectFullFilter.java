/*
 * An edge-detect subclass that adds nothing: the same ids 4 and 3, colorAdjust 1.0 and PRE_DRAW
 * phase.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class EdgeDetectFullFilter extends EdgeDetectFilter {
    EdgeDetectFullFilter(GlTextureRenderer renderer) {
        super(renderer, 4, 3, 1.0f);
    }
}
