package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlUtil;

class KissOverlayEffect extends AbstractOverlayEffect {
  KissOverlayEffect(GlRenderer glContext) {
    super(glContext, 23, 18);
  }

  @Override
  public void loadProgram(boolean hasIntro) {
    super.loadProgram(hasIntro);
    this.onTeardown();
    this.loadKissTexture();
    this.resetZoom();
  }

  @Override
  protected void loadKissTexture() {
    this.textureId = GlUtil.loadTextureFromAppResource(R.drawable.kiss);
  }
}
