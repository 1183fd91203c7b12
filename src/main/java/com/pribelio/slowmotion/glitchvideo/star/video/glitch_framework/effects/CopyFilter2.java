/*
 * Plain pre-draw pass for factory key 7 that draws the frame through its program with no uniforms
 * of its own. It applies the transform, sets up the geometry, then clears and draws the mesh
 * indices.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

class CopyFilter2 extends RenderPass {
    CopyFilter2(GlTextureRenderer renderer) {
        super(renderer, 7, 5, DrawPhase.PRE_DRAW);
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer vertexBufer,
        int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer textureBuffer,
        int textureStride1, int textureStride2
    ) {
        // applyTransform runs first because prepareDraw reads the transform field rather than the
        // incoming mvpMatrix.
        applyTransform(mvpMatrix);
        glContext.prepareDraw(
            glProgram, transform, vertexBufer, vertexStride,
            texMatrix, textureBuffer, textureStride1, textureStride2);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
