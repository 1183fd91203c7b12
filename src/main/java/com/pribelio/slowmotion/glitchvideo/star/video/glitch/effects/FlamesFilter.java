/*
 * Loops the flames frame sequence as a FrameSequenceEffect under id 52, always unshifted.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class FlamesFilter extends FrameSequenceEffect {
    FlamesFilter(GlTextureRenderer glTextureRenderer) {
        super(glTextureRenderer, 52);
        looping = true;
    }

    @Override
    protected FrameSequence getFilterType() {
        return FrameSequence.FLAMES;
    }

    @Override
    protected void setSource(ViewportInfo viewportInfo) {
        // viewportInfo is unused; both offsets stay 0 whatever the viewport.
        offsetY = 0.0f;
        offsetX = 0.0f;
    }

    @Override
    public long getDuration() {
        // Returns -1, matching FireBallAnimationFilter.
        return -1;
    }
}
