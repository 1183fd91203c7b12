package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;

class EdgeDetectFilter extends ConvolutionFilter {
    EdgeDetectFilter(GlRenderer renderer) {
        // Same ids and intensity as ConvolutionFilter's key 4 constructor.
        super(renderer, 4, 3, 1f);
    }
}
