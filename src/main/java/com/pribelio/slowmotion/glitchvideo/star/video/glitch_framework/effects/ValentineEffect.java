/*
 * Plugs the GL_VDAY frame sequence into ViewportFilter with argument 44 and sets the inherited
 * offsetY to 1.0 at construction.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class ValentineEffect extends ViewportFilter {
    ValentineEffect(GlTextureRenderer glContext) {
        super(glContext, 44);
        offsetY = 1.0f;
    }

    @Override
    protected FrameSequence getFrames() {
        return FrameSequence.GL_VDAY;
    }
}
