/*
 * Shows one still image from the downloaded themes path as an effect overlay.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;

// Basic example of showing an image
class BeMineOverlay extends ImageEffect {

  BeMineOverlay(GlTextureRenderer source) {
    super(source, 42, 18);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    loadLocations();
    // Each prepare deletes the previous texture before loading a new one, so preparing again does
    // not keep the old texture alive. Locations are read first because they need the program built
    // by super.prepare.
    GlUtil.deleteTexture(textureId);
    loadTextures();
    reset();
  }

  @Override
  protected void loadTextures() {
    textureId = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.BE_MINE);
  }


}
