/*
 * Configures an AspectOverlay with the argument 44 and the GL_VDAY frame sequence, and shifts it
 * by setting offsetY to 1.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class VdayEffect extends AspectOverlay {

    VdayEffect(GlTextureRenderer glContext) {
        super(glContext, 44);
        offsetY = 1f;
    }

    @Override
    protected FrameSequence getFrameSet() {
        return FrameSequence.GL_VDAY;
    }
}
