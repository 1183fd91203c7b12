/*
 * Pre-draw pass that sends a random cValue to its shader. The value changes only when the
 * throttle, set to rate 30, allows a tick, and the last value is held between ticks. draw calls
 * onSetup first, so any new value is ready before the uniform upload.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;
import java.util.Random;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

/**
 * Feeds a random value to the shader at a fixed rate
 */
class RandomFlickerFilter extends RenderPass {

    private int cValueLocation;
    /**
     * Created with the object, so the throttle starts from construction, not from loadProgram.
     */
    private final FrameThrottle timer = FrameThrottle.ofRate(30);
    /**
     * Stays at 0 until the first tick succeeds.
     */
    private float randomValue;

    RandomFlickerFilter(GlTextureRenderer gr) {
        super(gr, 12, 10, DrawPhase.PRE_DRAW);
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer vertexBufer, int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer textureBuffer, int textureStride1, int textureStride2
    ) {
        onSetup();
        applyTransform(mvpMatrix);
        glContext.prepareDraw(
            glProgram, transform, vertexBufer, vertexStride,
            texMatrix,
            textureBuffer, textureStride1, textureStride2);
        GlUtil.setUniform1f(cValueLocation, randomValue);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override protected void onSetup() {
        if (timer.tryTick()) {
            randomValue = randomFloat();
        }
    }

    private float randomFloat() {
        // nextInt(50) returns 0 to 49, so the result is one of 0.00, 0.01 up to 0.49; for example,
        // 37 becomes 0.37. Each call makes a new Random.
        return new Random().nextInt(50) / 100.f;
    }
}
