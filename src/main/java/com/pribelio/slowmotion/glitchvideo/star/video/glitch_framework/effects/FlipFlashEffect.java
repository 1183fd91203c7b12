/*
 * Draws a pass whose shader uniform cValue alternates between 0 and 1, flipping each time the
 * frame throttle allows a tick. On each draw, onSetup may toggle the value, then the transform is
 * applied and the renderer prepares the program and buffers. After that, onPrepare uploads the
 * value and the stored mesh's indices are drawn.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

class FlipFlashEffect extends RenderPass {
  private int flipLocation;
  private float flipValue = 0f;

  private final FrameThrottle flipTimer = FrameThrottle.ofRate(20);

  FlipFlashEffect(GlTextureRenderer glContext) {
    super(glContext, 28, 20, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean hasIntro) {
    super.loadProgram(hasIntro);
    // Uniform locations belong to the linked program, so this lookup has to follow
    // super.loadProgram; onTeardown here only fetches the location.
    this.onTeardown();
  }

  @Override
  public void draw(
      float[] w,
      FloatBuffer vertices, int vc,
      int vCount,
      float[] uT,
      FloatBuffer texCoords, int tc,
      int tCount
  ) {
    this.onSetup();
    this.applyTransform(w);
    this.glContext.prepareDraw(
        this.glProgram,
        this.transform,
        vertices, vCount,
        uT,
        texCoords, tc, tCount
    );
    this.onPrepare();
    this.glContext.clearAndDrawElements(this.glProgram, this.mesh.indexCount, this.mesh.indexBuffer);
  }

  @Override
  protected void onTeardown() {
    this.flipLocation = GlUtil.getUniformLocation(this.glProgram.program, "cValue");
  }

  @Override
  protected void onPrepare() {
    GlUtil.setUniform1f(this.flipLocation, this.flipValue);
  }

  @Override
  protected void onSetup() {
    if (this.flipTimer.tryTick()) {
      // Starting from 0, successive ticks give 1, 0, 1 and so on; without a tick the previous
      // value is uploaded again.
      this.flipValue = 1f - this.flipValue;
    }
  }
}
