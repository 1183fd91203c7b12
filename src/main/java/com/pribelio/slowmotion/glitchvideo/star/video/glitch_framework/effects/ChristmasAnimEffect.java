/*
 * Plugs the CHRISTAMAS_ANIM frame sequence into the FrameAnimationFilter base, passing 46 to its
 * constructor; getFrames is the only behavior it adds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class ChristmasAnimEffect extends FrameAnimationFilter {
    ChristmasAnimEffect(GlTextureRenderer glContext) {
        super(glContext, 46);
    }

    @Override
    protected FrameSequence getFrames() {
        return FrameSequence.CHRISTAMAS_ANIM;
    }
}
