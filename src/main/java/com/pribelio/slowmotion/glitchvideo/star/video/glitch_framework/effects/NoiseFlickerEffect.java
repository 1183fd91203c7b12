/*
 * Runs a PRE_DRAW pass whose shader gets a random cValue that is redrawn only when the 25 per
 * second throttle ticks. Each draw refreshes the value, transforms, prepares the program, uploads
 * the value through onPrepare and draws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

// Helper class that sets a new random shader value at a fixed rate
class NoiseFlickerEffect extends RenderPass {
    NoiseFlickerEffect(GlTextureRenderer glContext) {
        super(glContext, 33, 22, DrawPhase.PRE_DRAW);
    }

    private int noiseHandle;
    private float noiseValue = 0.5f;

    private final FrameThrottle timer = FrameThrottle.ofRate(25);

    @Override
    protected void onTeardown() {
        noiseHandle = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override
    public void loadProgram(boolean vertical) {
        super.loadProgram(vertical);
        // The handle is looked up after the program is rebuilt, since it belongs to that program.
        onTeardown();
    }

    @Override
    public void draw(float[] texture, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] normalizedTouch, final FloatBuffer texBuffer, int texOffset, int texStride) {
        onSetup();
        applyTransform(texture);
        glContext.prepareDraw(glProgram, transform, vertex, vertexStride, normalizedTouch, texBuffer, texOffset, texStride);
        // The uniform is set after prepareDraw so it applies to the program just prepared.
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onSetup() {
        if (timer.tryTick()) {
            noiseValue = (float)Math.random();
            // Math.random is in [0, 1), so the value lands in [0.02, 0.10); a draw of 0.5 gives
            // 0.06. Between ticks the previous value is sent again.
            noiseValue = 0.02f + noiseValue * 0.08f;
        }
    }

    @Override
    protected void onPrepare() {
        GlUtil.setUniform1f(noiseHandle, noiseValue);
    }
}
