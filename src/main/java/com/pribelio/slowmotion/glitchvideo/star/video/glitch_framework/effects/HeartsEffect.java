/*
 * Plugs the GL_VHEARTS frame sequence into the FrameAnimationFilter base, passing 45 to its
 * constructor; getFrames is the only behavior it adds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class HeartsEffect extends FrameAnimationFilter {
    HeartsEffect(GlTextureRenderer glContext) {
        super(glContext, 45);
    }

    @Override
    protected FrameSequence getFrames() {
        return FrameSequence.GL_VHEARTS;
    }
}
