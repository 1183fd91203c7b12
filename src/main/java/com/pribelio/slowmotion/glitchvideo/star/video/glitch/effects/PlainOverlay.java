/*
 * Draws the caller's buffers through this effect's own shader program before the main pass,
 * setting no uniforms of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * An overlay that does nothing but apply transformations.
 */
class PlainOverlay extends Effect {

  PlainOverlay(GlTextureRenderer source) {
    super(source, 1, 2, Effect.DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    // The matrix is computed first because prepareDraw is handed the field this.mvpMatrix rather
    // than the caller's matrix.
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

}
