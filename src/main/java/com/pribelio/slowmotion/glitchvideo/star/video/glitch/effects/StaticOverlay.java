package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * An effect that draws with its shader and sets no extra uniforms.
 */
class StaticOverlay extends Effect {

  StaticOverlay(GlTextureRenderer source) {
    // Draws before the main pass.
    super(source, 7, 5, Effect.DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] projectionSurface, FloatBuffer projectionBuffer, int drawMode, int dataStride,
                   float[] textureSurface, FloatBuffer textureBuffer, int textureHandle, int offset) {
    // No update or uniforms are set, so the shader's own defaults decide the output.
    computeMatrix(projectionSurface);
    glContext.prepareDraw(glProgram, mvpMatrix, projectionBuffer, dataStride, textureSurface, textureBuffer,
        textureHandle, offset);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

}
