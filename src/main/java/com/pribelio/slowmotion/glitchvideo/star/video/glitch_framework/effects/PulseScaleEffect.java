/*
 * Runs a PRE_DRAW pass that scales the picture in steps. Each tick of a 25 per second throttle may
 * advance a three-phase cycle, and the current scale is written to the inherited scaleX and scaleY
 * before applyTransform uses them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

// Helper class that performs a simple stepped scaling
class PulseScaleEffect extends RenderPass {
    PulseScaleEffect(GlTextureRenderer glContext) {
        super(glContext, 32, 15, DrawPhase.PRE_DRAW);
    }

    private float pulseScale = 1.0f;
    private int frameCount = 0;
    private int phase = 0;
    private final FrameThrottle timer = FrameThrottle.ofRate(25);

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] texMatrix, final FloatBuffer texBuffer, int texOffset, int texStride) {
        onSetup();
        applyTransform(mvpMatrix);
        glContext.prepareDraw(glProgram, transform, vertex, vertexStride, texMatrix, texBuffer, texOffset, texStride);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onSetup() {
        if (timer.tryTick()) {
            // Only every third tick changes phase: ticks 0, 3 and 6 set 1.1, 1.4 and 1.0, so one
            // full cycle spans 9 ticks.
            if (frameCount % 3 == 0) {
                if (phase == 0) {
                    pulseScale = 1.1f;
                    phase = 1;
                }
                else if (phase == 1) {
                    pulseScale = 1.4f;
                    phase = 2;
                }
                else if (phase == 2) {
                    phase = 0;
                    pulseScale = 1.0f;
                }
                else {
                    phase = 0;
                }

            }

            frameCount++;

            // Written on every tick, even when the phase did not change, so the scale always
            // matches pulseScale.
            scaleX = scaleY = pulseScale;
        }
    }
}
