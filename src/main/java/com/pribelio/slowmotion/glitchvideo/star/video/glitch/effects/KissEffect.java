/*
 * Image effect whose texture is loaded from the kiss drawable. prepare frees the texture held in
 * textureId before loading the new one, so a repeated prepare replaces rather than adds a texture,
 * then it calls reset.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class KissEffect extends ImageEffect {
  KissEffect(GlTextureRenderer renderer) {
    super(renderer, 23, 18);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    loadLocations();
    GlUtil.deleteTexture(textureId);
    loadTextures();
    reset();
  }

  @Override
  protected void loadTextures() {
    textureId = GlUtil.loadTextureFromAppResource(R.drawable.kiss);
  }
}
