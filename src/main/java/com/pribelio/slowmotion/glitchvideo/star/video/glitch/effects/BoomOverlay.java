/*
 * Shows one image bundled with the app as an effect overlay, using the same prepare sequence as
 * the theme-image effects.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

// Basic example of showing an image
class BoomOverlay extends ImageEffect {

  BoomOverlay(GlTextureRenderer source) {
    super(source, 20, 18);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    loadLocations();
    // Deleting before reloading keeps repeated prepare calls from leaving the previous texture
    // allocated.
    GlUtil.deleteTexture(textureId);
    loadTextures();
    reset();
  }

  @Override
  protected void loadTextures() {
    textureId = GlUtil.loadTextureFromAppResource(R.drawable.boom);
  }


}
