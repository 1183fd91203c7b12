/*
 * Alternates a flip uniform between 0 and 1 each time the FrameThrottle built with ofRate(25)
 * ticks, drawing the caller's vertex and texture buffers in a pre-draw pass. loadProgram reuses
 * onTeardown to fetch the cValue and cOrientation locations. Each draw advances the state in
 * onSetup before preparing the draw and then sets both uniforms in onPrepare.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class FlipEffect extends RenderPass {

    private float flipState = 0f;
    private final FrameThrottle timer = FrameThrottle.ofRate(25);

    private int cValueLocation;
    private int orientationLocation;

    FlipEffect(GlTextureRenderer context) {
        super(context,
              39,
              28,
              DrawPhase.PRE_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        // Here onTeardown looks up the uniform locations, so it must follow super.loadProgram
        // because the lookups read glProgram.program.
        onTeardown();
    }

    @Override
    public void draw(float[] transform, FloatBuffer vb, int vbOffset, int vbStride,
                     float[] textureTransform, FloatBuffer tb, int tbOffset,
                     int tbStride) {
        onSetup();
        applyTransform(transform);
        glContext.prepareDraw(glProgram,
                                          transform, vb, vbStride,
                                          textureTransform, tb, tbOffset, tbStride);
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    protected void onTeardown() {
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        orientationLocation = GlUtil.getUniformLocation(glProgram.program, "cOrientation");
    }

    @Override
    protected void onPrepare() {
        GlUtil.setUniform1f(cValueLocation, flipState);
        if (orientation.isPortrait()) {
            GlUtil.setUniform1i(orientationLocation, 1);
        }
        else {
            GlUtil.setUniform1i(orientationLocation, 0);
        }
    }

    @Override
    protected void onSetup() {
        if (timer.tryTick()) {
            // 1 - flipState swaps 0 and 1, so the state changes once per tick: 0, 1, 0, 1 and so
            // on.
            flipState = 1f - flipState;
        }
    }
}
