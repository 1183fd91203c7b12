package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

/**
 * Pass through filter that cycles a step value through three states at a
 * fixed rate and hands it to the shader.
 */
class CycleFrameFilter extends RenderPass {

    private int alphaLocation;
    private final FrameThrottle timer;

    /**
     * Always 0, 1 or 2, passed to the shader as a float.
     */
    private int step = 0;

    CycleFrameFilter(GlTextureRenderer renderer) {
        // Drawn in POST_DRAW, unlike most plain passes.
        super(renderer, 6, 4, DrawPhase.POST_DRAW);
        int framerate = 25;
        timer = FrameThrottle.ofRate(framerate);
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        alphaLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer mTextureBuffer, int textureStride1, int textureStride2
    ) {
        onSetup();
        applyTransform(mvpMatrix);
        glContext.prepareDraw(glProgram, transform, mVertexBuffer, vertexStride, texMatrix, mTextureBuffer, textureStride1, textureStride2);
        GlUtil.setUniform1f(alphaLocation, step);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override protected void onSetup() {
        // Step goes 0, 1, 2, 0 with one advance per tick, at most 25 per second. Between ticks the
        // same step is uploaded.
        if (timer.tryTick()) {
            // Number of actions is 3, increment the step every interval, but move back to the
            // first action after the last one
            step = ++step % 3;
        }
    }
}
