/*
 * The simplest pre-draw pass, for factory key 1. It applies the incoming matrix, sets up the
 * vertex and texture buffers and draws the mesh, with no uniforms of its own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class PassThroughFilter2 extends RenderPass {
    PassThroughFilter2(GlTextureRenderer renderer) {
        super(renderer, 1, 2, DrawPhase.PRE_DRAW);
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer vertexBufer,
        int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer textureBuffer,
        int textureStride1, int textureStride2
    ) {
        // Same three-step sequence as CopyFilter2; the two differ only in the ids given to the
        // RenderPass constructor, 1 and 2 here.
        applyTransform(mvpMatrix);
        glContext.prepareDraw(
            glProgram, transform, vertexBufer, vertexStride,
            texMatrix, textureBuffer, textureStride1, textureStride2);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
