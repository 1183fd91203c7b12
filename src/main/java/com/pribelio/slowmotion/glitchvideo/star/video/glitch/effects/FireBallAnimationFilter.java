/*
 * Loops the fire-ball frame sequence as a FrameSequenceEffect under id 53 and never shifts it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class FireBallAnimationFilter extends FrameSequenceEffect {
    FireBallAnimationFilter(GlTextureRenderer renderer) {
        super(renderer, 53);
        looping = true;
    }

    @Override
    protected FrameSequence getFilterType() {
        return FrameSequence.FIRE_BALL_ANIMATION;
    }

    @Override
    protected void setSource(ViewportInfo viewportInfo) {
        offsetY = 0.0f;
        offsetX = 0.0f;
    }

    @Override
    public long getDuration() {
        // -1, the same value FlamesFilter returns, and not a length computed from the sequence.
        return -1;
    }
}
