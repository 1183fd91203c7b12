/*
 * Runs a PRE_DRAW pass that zooms in and out in a loop. onSetup maps the growing scaleValue onto
 * the inherited scaleX and scaleY before applyTransform uses them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

// Helper class that scales up, then back down, and restarts the loop
class ScaleLoopEffect extends RenderPass {
    ScaleLoopEffect(GlTextureRenderer glContext) {
        super(glContext, 17, 15, DrawPhase.PRE_DRAW);
        scaleValue = 1.0F;
    }
    private float scaleValue = 1.0f;

    private final FrameThrottle timer = FrameThrottle.ofRate(30);

    @Override
    public void draw(float[] texture, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] normalizedTouch, final FloatBuffer texBuffer, int texOffset, int texStride) {
        onSetup();
        applyTransform(texture);
        glContext.prepareDraw(glProgram, transform, vertex, vertexStride, normalizedTouch, texBuffer, texOffset, texStride);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    /**
     * Below 4 the scale equals the value. From 4 up to 7 the scale mirrors it as 8 - value, so 5.5
     * gives 2.5 and the scale returns toward 1. At 7 or above the value resets to 1 and the scale
     * keeps its last setting for that call.
     */
    @Override
    protected void onSetup() {
        if (scaleValue < 4f) {
            scaleX = scaleY = scaleValue;
        }
        else if (scaleValue < 7f){
            scaleX = scaleY = 4.0f - (scaleValue - 4.0f);
        }
        else {
            scaleValue = 1f;
        }
        // Growth is a tenth of the throttle's fractionElapsed per call.
        scaleValue += timer.fractionElapsed() * 0.1f;
    }
}
