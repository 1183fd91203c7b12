/*
 * Pre-draw pass that pulses the frame's Y and Z scale between 1 and 1.6, switching on each change
 * of a 10 fps timer. draw updates the scale first so computeMatrix builds this frame's matrix from
 * it, then draws the incoming buffers.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;

import java.nio.FloatBuffer;

class PulseScaleEffect extends Effect {
    private float scale = 1.f;
    private final FrameTimer pulseTimer = FrameTimer.createFromFps(10);

    PulseScaleEffect(GlTextureRenderer glContext) {
        super(glContext, 29, 15, DrawPhase.PRE_DRAW);
    }

    @Override
    protected void applyUniforms() {
        super.applyUniforms();

        pulseTimer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vtxStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        update();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vtxStride, texMatrix, texBuffer, textureId, texStride);
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void update() {
        if(pulseTimer.hasChanged()) {
            // Exact float compares hold because scale only ever holds the literals 1 and 1.6; any
            // other value falls back to 1.
            if (scale == 1.f) scale = 1.6f;
            else if (scale == 1.6f) scale = 1.f;
            else scale = 1.f;
            // Only Y and Z are set; scaleX keeps whatever value the base class holds.
            scaleY = scaleZ = scale;
        }
    }
}
