package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

/**
 * An overlay that does nothing but apply transformations.
 */
class PlainOverlay extends Effect {

  PlainOverlay(GlTextureRenderer source) {
    // Draws before the main pass with no timer or extra uniforms.
    super(source, 1, 2, Effect.DrawPhase.PRE_DRAW);
  }

  @Override
  public void draw(float[] projectionSurface, FloatBuffer projectionBuffer, int drawMode, int dataStride,
                   float[] textureSurface, FloatBuffer textureBuffer, int textureHandle, int offset) {
    // The output depends only on the matrices and the shader.
    computeMatrix(projectionSurface);
    glContext.prepareDraw(glProgram, mvpMatrix, projectionBuffer, dataStride, textureSurface, textureBuffer,
        textureHandle, offset);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

}
