/*
 * Particle effect whose emitter comes from the Halloween entry of the effect registry; recording,
 * replay and drawing all come from AbstractParticleEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class HalloweenParticleEffect extends AbstractParticleEffect {

    HalloweenParticleEffect(GlTextureRenderer glContext) {
        super(glContext, 61, EffectType.PARTICLE_EFFECT_HALLOWEEN);
    }
}
