/*
 * Convolution pass fixed at ids 4 and 3 with intensity 1, the same settings the short
 * ConvolutionFilter constructor uses.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class EdgeDetectFilter extends ConvolutionFilter {
    EdgeDetectFilter(GlTextureRenderer renderer) {
        super(renderer, 4, 3, 1f);
    }
}
