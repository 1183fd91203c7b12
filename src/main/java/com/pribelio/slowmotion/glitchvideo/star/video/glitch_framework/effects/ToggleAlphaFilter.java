/*
 * Pre-draw pass that flips a cValue between 0 and 1 every second draw call, regardless of elapsed
 * time, and uploads it before drawing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

/**
 * Toggle the alpha of the current frame
 */
class ToggleAlphaFilter extends RenderPass {

    private int alphaLocation;

    /**
     * 0 means the next draw flips alpha; 1 means the next draw leaves it alone.
     */
    private int toggleState;
    private float alpha = 0;

    ToggleAlphaFilter(GlTextureRenderer renderer) {
        super(renderer, 36, 25, DrawPhase.PRE_DRAW);
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        alphaLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer mVertexBuffer,
        int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer mTextureBuffer,
        int textureStride1, int textureStride2
    ) {
        // Trace from alpha 0 and state 0: draw 1 sets alpha to 1 and state to 1, draw 2 keeps
        // alpha at 1 and sets state to 0, and draw 3 sets alpha back to 0. Each value lasts two
        // draws, so the flicker speed follows the caller's draw rate.
        if (toggleState == 0) {
            alpha = 1 - alpha;
            toggleState = 1;
        } else {
            toggleState = 0;
        }

        applyTransform(mvpMatrix);
        glContext.prepareDraw(glProgram, transform, mVertexBuffer, vertexStride, texMatrix, mTextureBuffer, textureStride1, textureStride2);
        GlUtil.setUniform1f(alphaLocation, alpha);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }
}
