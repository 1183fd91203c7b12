/*
 * Declares the color-bomb particle effect; its behaviour comes entirely from
 * AbstractParticleEffect, driven by the effect type passed to it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectType;

class ColorBombOverlay extends AbstractParticleEffect {

  ColorBombOverlay(GlTextureRenderer source) {
    super(source, 58, EffectType.PARTICLE_EFFECT_COLOR_BOMB);
  }

}
