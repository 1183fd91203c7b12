/*
 * A particle effect under id 60 that hands AbstractParticleEffect the flutter EffectType and adds
 * no behaviour of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class ParticleFlutterFilter extends AbstractParticleEffect {
    ParticleFlutterFilter(GlTextureRenderer textureRenderer) {
        super(textureRenderer, 60, EffectType.PARTICLE_EFFECT_FLUTTER);
    }
}
