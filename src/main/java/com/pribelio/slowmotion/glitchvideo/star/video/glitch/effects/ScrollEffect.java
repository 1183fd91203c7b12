/*
 * Stretches the frame in the PRE_DRAW phase with a scale that rises and falls as the FrameTimer's
 * elapsed frames accumulate. update runs at the start of each draw, before computeMatrix, and
 * writes the inherited scaleY and scaleZ.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class ScrollEffect extends Effect {
    private float offset = 1f;

    private final FrameTimer timer;

    ScrollEffect(GlTextureRenderer glContext) {
        super(glContext, 17, 15, DrawPhase.PRE_DRAW);
        timer = FrameTimer.createFromFps(30);

        offset = 1f;
    }

    @Override
    protected void loadLocations() {
        super.loadLocations();

        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        update();
        computeMatrix(mvpMatrix);

        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void update() {
        // grows from 1 to 4, shrinks back while below 7, then restarts
        if (offset < 4) {
            scaleY = scaleZ = offset;
        } else if (offset < 7) {
            scaleY = scaleZ = 4f - (offset - 4f);
        } else {
            offset = 1f;
        }

        // Advances 0.1 per elapsed timer frame, so rising from 1 to 4 takes 30 frames and a full
        // cycle about 60.
        offset += timer.getDeltaFrames() * 0.1f;
    }
}
