/*
 * Declares the bubble-pop particle effect; its behaviour comes entirely from
 * AbstractParticleEffect, driven by the effect type passed to it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fx.model.EffectType;

class BubblePopOverlay extends AbstractParticleEffect {

  BubblePopOverlay(GlTextureRenderer source) {
    super(source, 63, EffectType.PARTICLE_EFFECT_BUBBLE_POP);
  }

}
