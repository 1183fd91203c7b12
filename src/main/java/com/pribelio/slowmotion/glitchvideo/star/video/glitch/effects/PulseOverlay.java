/*
 * Steps the shader's cValue through 0, 1 and 2 at up to 25 steps per second, drawn after the main
 * frame. The step advances only inside draw, when the timer reports a change.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

/**
 * An overlay that cycles its shader value through three states at a fixed rate.
 */
class PulseOverlay extends Effect {

  private final FrameTimer timer;
  private int colorLocation;
  private int frame = 0;

  PulseOverlay(GlTextureRenderer source) {
    super(source, 6, 4, Effect.DrawPhase.POST_DRAW);
    timer = FrameTimer.createFromFps(25);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    colorLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    // The timer exists from construction but only receives the effect's start time here.
    timer.setStartTime(startTime);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    update();
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    // The integer step is sent as a float uniform.
    GlUtil.setUniform1f(colorLocation, (float) frame);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

  @Override
  protected void update() {
    if (timer.hasChanged()) {
      // Wraps after 2, so the sequence runs 0, 1, 2, 0.
      frame = (frame + 1) % 3;
    }
  }

}
