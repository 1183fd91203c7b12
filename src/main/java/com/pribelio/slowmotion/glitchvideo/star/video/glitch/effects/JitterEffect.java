/*
 * Renders the incoming frame with two shader uniforms: JitterAmount, a value that random-walks
 * within [-0.2, 0.2], and cOrientation, an integer 0 or 1. Each draw sets up the draw call.
 * applyUniforms then advances the walk when the ticker reports a tick and uploads both values
 * before the indexed draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

/**
 * Drifts a random jitter amount on each timer tick and passes it, together with the orientation, to the shader.
 */
class JitterEffect extends Effect {
  private int jitterLocation;
  private int orientationLocation;
  private float jitter = -0.1f;
  private final FrameTimer ticker = FrameTimer.createFromFps(20);

  JitterEffect(GlTextureRenderer renderer) {
    super(renderer, 10, 8, DrawPhase.PRE_DRAW);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    loadLocations();
    ticker.setStartTime(startTime);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer buffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer tex, int textureId, int texStride) {
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, buffer, vertexStride, texMatrix, tex, textureId, texStride);
    applyUniforms();
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

  @Override
  protected void applyUniforms() {
    updateJitter();
    GlUtil.setUniform1f(jitterLocation, jitter);
    GlUtil.setUniform1i(orientationLocation, computeOrientation());
  }

  private int computeOrientation() {
    int base = orientation.isRealLandscape() ? 1 : 0;
    // Flips the base only when the effect is enabled and intensity is exactly 0. For example, a
    // real landscape gives 1 normally and 0 in that case.
    int inverted = glContext.isEffectEnabled() && intensity == 0.0f ? (1 - base) : base;
    return inverted;
  }

  private void updateJitter() {
    if (ticker.hasChanged()) {
      // Each tick adds a step in [-0.025, 0.025), from Math.random()*5-2.5 divided by 100.
      // Starting at -0.1, the walk needs more than four ticks to reach 0, and the clamps below cap
      // it at ±0.2.
      jitter = (float) (jitter + (float) (Math.random() * 5 - 2.5) / 100.0);
      if (jitter > 0.20) {
        jitter = 0.20f;
      }
      if (jitter < -0.20) {
        jitter = -0.20f;
      }
    }
  }

  @Override
  protected void loadLocations() {
    jitterLocation = GlUtil.getUniformLocation(glProgram.program, "JitterAmount");
    orientationLocation = GlUtil.getUniformLocation(glProgram.program, "cOrientation");
  }
}
