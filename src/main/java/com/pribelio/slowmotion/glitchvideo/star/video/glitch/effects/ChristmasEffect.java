/*
 * Frame overlay that plays the CHRISTAMAS_ANIM frame sequence; it only supplies that sequence and
 * passes 46 with the renderer to the FrameOverlay constructor.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class ChristmasEffect extends FrameOverlay {

    ChristmasEffect(GlTextureRenderer p_glContext) {
        super(p_glContext, 46);
    }

    @Override
    protected FrameSequence getFrameSet() {
        return FrameSequence.CHRISTAMAS_ANIM;
    }
}
