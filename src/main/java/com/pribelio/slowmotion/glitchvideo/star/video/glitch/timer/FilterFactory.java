package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.filters.FilterRegistry;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters.GlEffect;

/**
 * Delegates to FilterRegistry. RenderPipeline passes its flavour id as filterId and its video
 * effect value as effectId.
 */
class FilterFactory {
    static GlEffect createFilter(int filterId, int effectId, GlTextureRenderer glContext) {
        return FilterRegistry.create(filterId, effectId, glContext);
    }
}
