/*
 * Runs a pre-draw pass with its own shader program over the caller's buffers. Its draw matches
 * PlainOverlay's; only the ids passed to Effect differ.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * An effect that draws with its shader and sets no extra uniforms.
 */
class StaticOverlay extends Effect {

  StaticOverlay(GlTextureRenderer source) {
    super(source, 7, 5, Effect.DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    // computeMatrix runs first because prepareDraw reads the field this.mvpMatrix, not the
    // caller's matrix.
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

}
