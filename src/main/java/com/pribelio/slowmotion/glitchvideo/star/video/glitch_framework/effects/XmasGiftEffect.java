/*
 * Plugs the GL_XMAS_GIFT frame sequence into ViewportFilter with argument 48 and sets offsetY to
 * -1.0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class XmasGiftEffect extends ViewportFilter {
    XmasGiftEffect(GlTextureRenderer glContext) {
        super(glContext, 48);
        Rect bounds = this.glContext.getSizeRect();
        // Portrait when the size rect is taller than wide: 720 by 1280 gives true.
        portrait = bounds.right < bounds.bottom;

        offsetY = -1.0f;
    }

    private final boolean portrait;
    private final float[] tempMatrix = new float[16];

    @Override
    protected FrameSequence getFrames() {
        return FrameSequence.GL_XMAS_GIFT;
    }
}
