/*
 * Sets the shader's cValue to a fresh random level whenever its 30 fps timer reports a change,
 * before the main frame is drawn. The value is picked only inside draw. It stays fixed between
 * timer ticks and is 0 until the first tick.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;
import java.util.Random;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

/**
 * Overlay that randomly changes brightness at a specified frequency.
 */
class RandomAlphaOverlay extends Effect {

  private final FrameTimer timer;
  private float alpha;
  private int colorLocation;

  RandomAlphaOverlay(GlTextureRenderer source) {
    super(source, 12, 10, Effect.DrawPhase.PRE_DRAW);
    timer = FrameTimer.createFromFps(30);
  }

  /**
   * Gets a random alpha value.
   */
  private float randomAlpha() {
    // nextInt(50) yields 0 to 49, so the result ranges from 0.00 to 0.49 in steps of 0.01; for
    // example, 37 gives 0.37. A new Random is created on each call.
    return (float) new Random().nextInt(50) / 100f;
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    colorLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    // The timer is started from the effect's start time once the program exists.
    timer.setStartTime(startTime);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    update();
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    GlUtil.setUniform1f(colorLocation, alpha);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

  @Override
  protected void update() {
    if (timer.hasChanged()) {
      alpha = randomAlpha();
    }
  }
}
