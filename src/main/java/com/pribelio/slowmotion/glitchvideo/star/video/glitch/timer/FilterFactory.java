package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters.GlEffect;

/**
 * Delegates to filters.FilterFactory. RenderPipeline passes its flavour id as filterId and its video
 * effect value as effectId.
 */
class FilterFactory {
    static GlEffect createFilter(int filterId, int effectId, GlTextureRenderer glContext) {
        return com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters.FilterFactory.create(filterId, effectId, glContext);
    }
}
