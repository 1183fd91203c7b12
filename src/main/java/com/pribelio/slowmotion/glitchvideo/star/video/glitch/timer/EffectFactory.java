package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.Effect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects.FilterFactory;

/**
 * Delegates to effects.FilterFactory. The same int selects both main effects and the secondary effect
 * that RenderPipeline creates.
 */
class EffectFactory {
    private static final String TAG = "EffectFactory";

    static Effect createEffect(int filterAndEffect, GlTextureRenderer glContext) {
        return FilterFactory.createFilter(filterAndEffect, glContext);
    }
}
