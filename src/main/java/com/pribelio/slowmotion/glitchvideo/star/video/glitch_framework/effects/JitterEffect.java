/*
 * Shakes the frame in a pre-draw pass by feeding a random-walk value to the cValue uniform, with
 * the inherited scale set to 1.15 in the constructor. loadProgram uses onTeardown to look up
 * cValue. onPrepare advances the walk through onSetup just before uploading it, so the walk steps
 * during the draw, after prepareDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class JitterEffect extends RenderPass {

    private float jitter = -0.1f;
    private final FrameThrottle timer = FrameThrottle.ofRate(30);

    private int cValueLocation;

    JitterEffect(GlTextureRenderer context) {
        super(context,
              13,
              11,
              DrawPhase.PRE_DRAW);
        scale = 1.15f;
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        onTeardown();
    }

    @Override
    public void draw(float[] transform, FloatBuffer vb, int vbOffset, int vbStride,
                     float[] textureTransform, FloatBuffer tb, int tbOffset,
                     int tbStride) {
        applyTransform(transform);
        // Passes the inherited transform field rather than the parameter, after applyTransform has
        // been given the caller's matrix.
        glContext.prepareDraw(glProgram,
                                          this.transform, vb, vbStride,
                                          textureTransform, tb, tbOffset, tbStride);
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onPrepare() {
        onSetup();
        GlUtil.setUniform1f(cValueLocation, jitter);
    }

    @Override
    protected void onSetup() {
        // random walk, clamped to [-0.1, 0.1]
        if (timer.tryTick()) {
            // Each step falls in [-0.05, 0.05). For example, a random 0.9 gives (4.5 - 2.5) / 50 =
            // 0.04, so from the start value of -0.1 the next value is -0.06.
            jitter += (Math.random() * 5 - 2.5) / 50;
            if (jitter > 0.1f) {
                jitter = 0.1f;
            }
            if (jitter < -0.1f) {
                jitter = -0.1f;
            }
        }
    }

    @Override
    protected void onTeardown() {
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }
}
