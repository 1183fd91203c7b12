/*
 * Renders the incoming frame with a shader uniform cValue that alternates between 0 and 1. prepare
 * looks up the uniform and aligns the ticker with the effect's startTime. Each draw first flips
 * the value if the ticker reports a tick, then sets up the draw, uploads the uniform and issues
 * the indexed draw of frameBuffer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

/** Toggles the cValue uniform between 0 and 1 on every timer tick. */
class BlinkEffect extends Effect {
  private int cValueLocation;
  /**
   * Holds the current cValue; it starts at 0, so the first tick makes it 1, the next 0, and so on.
   */
  private float fadeValue = 0.0f;
  private final FrameTimer ticker = FrameTimer.createFromFps(20);

  BlinkEffect(GlTextureRenderer renderer) {
    super(renderer, 28, 20, DrawPhase.PRE_DRAW);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    loadLocations();
    // Starting the ticker at startTime keeps its ticks in step with the effect's own clock.
    ticker.setStartTime(startTime);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer buffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer tex, int textureId, int texStride) {
    update();
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, buffer, vertexStride, texMatrix, tex, textureId, texStride);
    applyUniforms();
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

  @Override
  protected void loadLocations() {
    cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
  }

  @Override
  protected void applyUniforms() {
    GlUtil.setUniform1f(cValueLocation, fadeValue);
  }

  @Override
  protected void update() {
    if (ticker.hasChanged()) {
      fadeValue = 1.0f - fadeValue;
    }
  }
}
