/*
 * Configures an AspectOverlay with the argument 48, the GL_XMAS_GIFT frame sequence and offsetY of
 * -1, and records at construction whether the renderer is taller than wide.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class XmasGiftEffect extends AspectOverlay {
    private final float[] matrix = new float[16];
    private final boolean portrait;


    XmasGiftEffect(GlTextureRenderer glContext) {
        super(glContext, 48);

        Rect sizeRect = this.glContext.getSizeRect();
        // Decided once, e.g. a 1080 by 1920 size rect gives true.
        portrait = sizeRect.right < sizeRect.bottom;

        offsetY = -1f;
    }

    @Override
    protected FrameSequence getFrameSet() {
        return FrameSequence.GL_XMAS_GIFT;
    }
}
