/*
 * Drives the shader's cValue uniform with a blink counted in draw calls rather than time, so its
 * speed follows the frame rate.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

/**
 * Overlay that flips its value between 0 and 1 on every second drawn frame.
 */
class BlinkOverlay extends Effect {

  private int colorLocation;
  private float alpha= 0.0f;
  private int phase;

  BlinkOverlay(GlTextureRenderer source) {
    super(source, 36, 25, Effect.DrawPhase.PRE_DRAW);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    // Looked up after super.prepare because it needs the compiled program.
    colorLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    // Alpha flips only when phase is 0, so each value holds for two draws: starting from 0,
    // successive draws give 1, 1, 0, 0, 1 and so on.
    if (phase == 0){
      alpha = 1.0f - alpha;
      phase = 1;
    } else {
      phase = 0;
    }
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    GlUtil.setUniform1f(colorLocation, alpha);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }
}
