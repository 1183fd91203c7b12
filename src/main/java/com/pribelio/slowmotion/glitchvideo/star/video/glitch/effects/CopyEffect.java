/*
 * Draws the incoming texture through the effect's shader in the pre-draw phase, with no extra
 * uniforms and no state between frames.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

import java.nio.FloatBuffer;

class CopyEffect extends Effect
{
    CopyEffect(GlTextureRenderer renderer)
    {
        super(renderer, 14, 12, DrawPhase.PRE_DRAW);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride)
    {
        // The matrix, the draw setup and the indexed draw make up the whole draw; nothing is
        // updated from frame to frame.
        computeMatrix(matrix);
        glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer, textureId, texStride);
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }
}
