/*
 * Overlay effect that draws the kiss drawable as its texture. After super.loadProgram, loading
 * re-runs the uniform lookup against the new program, then loads the texture and resets the zoom,
 * in that order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class KissOverlayEffect extends AbstractOverlayEffect {
  KissOverlayEffect(GlTextureRenderer glContext) {
    super(glContext, 23, 18);
  }

  @Override
  public void loadProgram(boolean hasIntro) {
    super.loadProgram(hasIntro);
    this.onTeardown();
    this.loadTexture();
    this.resetZoom();
  }

  @Override
  protected void loadTexture() {
    this.textureId = GlUtil.loadTextureFromAppResource(R.drawable.kiss);
  }
}
