/*
 * Configures a FrameOverlay with the argument 45 and the GL_VHEARTS frame sequence; everything
 * else comes from FrameOverlay.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class HeartsEffect extends FrameOverlay {


    HeartsEffect(GlTextureRenderer glContext) {
        super(glContext, 45);
    }

    @Override
    protected FrameSequence getFrameSet() {
        return FrameSequence.GL_VHEARTS;
    }
}
