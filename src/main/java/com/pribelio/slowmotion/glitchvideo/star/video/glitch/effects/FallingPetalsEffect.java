/*
 * Plays the falling petals frame sequence as a looping overlay, keeps its source offsets at zero
 * and reports -1 as its duration.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class FallingPetalsEffect extends FrameSequenceEffect
{
    FallingPetalsEffect(GlTextureRenderer renderer)
    {
        super(renderer, 56);
        looping = true;
    }

    @Override
    protected FrameSequence getFilterType()
    {
        return FrameSequence.FALLING_PETALS;
    }

    @Override
    protected void setSource(ViewportInfo viewportInfo)
    {
        // The viewport info is ignored, so the sequence stays at the origin for any viewport.
        offsetY = 0.0f;
        offsetX = 0.0f;
    }

    @Override
    public long getDuration()
    {
        return -1L;
    }
}
