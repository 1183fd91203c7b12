/*
 * Draws a pass that feeds its shader a wandering offset, JitterAmount, plus an integer flag,
 * cOrientation. The offset takes a bounded random walk whose steps are gated by a frame throttle.
 * Both uniforms are written in onPrepare, between the renderer's prepareDraw and the element draw,
 * so the walk advances only when a frame is drawn. loadProgram fetches both uniform locations
 * once, through onTeardown.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

class JitterEffect2
    extends RenderPass {

  private int jitterAmountLocation;
  /**
   * Starting point of the random walk; updateJitterOffset keeps it within -0.2 to 0.2 from then
   * on.
   */
  private float jitterOffset = -.1f;

  private final FrameThrottle jitterTimer = FrameThrottle.ofRate(20);
  private int orientationLocation;

  JitterEffect2(GlTextureRenderer glContext) {
    super(glContext, 10, 8, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean hasIntro) {
    super.loadProgram(hasIntro);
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
  protected void onPrepare() {
    this.updateJitterOffset();
    GlUtil.setUniform1f(this.jitterAmountLocation, this.jitterOffset);
    GlUtil.setUniform1i(this.orientationLocation, this.computeOrientationValue());
  }

  private int computeOrientationValue() {
    // The result is 1 for real landscape and 0 otherwise, and it is inverted when the effect is
    // enabled and rotationRad is exactly 0. So landscape, enabled and unrotated gives 0.
    int orientationValue = this.orientation.isRealLandscape() ? 1 : 0;
    if (this.glContext.isEffectEnabled() && this.rotationRad == 0f) {
      orientationValue = 1 - orientationValue;
    }
    return orientationValue;
  }

  private void updateJitterOffset() {
    if (this.jitterTimer.tryTick()) {
      // the "/ 100.0" scales the -2.5 to 2.5 range down to -0.025 to 0.025.
      this.jitterOffset = (float) (this.jitterOffset + (float) (Math.random() * 5 - 2.5) / 100.0);
      // Clamping keeps the walk inside [-0.2, 0.2]; for example, 0.19 plus a 0.02 step would give
      // 0.21 and is cut back to 0.2.
      if (this.jitterOffset > 0.2f) {
        this.jitterOffset = 0.2f;
      }
      if (this.jitterOffset < -0.2f) {
        this.jitterOffset = -0.2f;
      }
    }
  }

  @Override
  protected void onTeardown() {
    this.jitterAmountLocation = GlUtil.getUniformLocation(
        this.glProgram.program,
        "JitterAmount"
    );
    this.orientationLocation = GlUtil.getUniformLocation(
        this.glProgram.program, "cOrientation"
    );
  }
}
