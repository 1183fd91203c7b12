/*
 * Particle effect whose emitter comes from the Happymoji entry of the effect registry; recording,
 * replay and drawing all come from AbstractParticleEffect.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class HappymojiParticleEffect extends AbstractParticleEffect {

    HappymojiParticleEffect(GlTextureRenderer glContext) {
        super(glContext, 59, EffectType.PARTICLE_EFFECT_HAPPYMOJI);
    }
}
