/*
 * Makes the frame pulse in the PRE_DRAW phase by stepping a scale through three values on a
 * FrameTimer created with createFromFps(25). update runs at the start of each draw, before
 * computeMatrix, and writes the scale into the inherited scaleY and scaleZ; no uniforms are set
 * here.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class PulseEffect extends Effect {
    private float scale = 1f;
    private int frameCounter = 0;
    private int phase = 0;

    private final FrameTimer timer;

    PulseEffect(GlTextureRenderer glContext) {
        super(glContext, 32, 15, DrawPhase.PRE_DRAW);

        timer = FrameTimer.createFromFps(25);
    }

    @Override
    protected void loadLocations() {
        super.loadLocations();

        // The timer's start is aligned with startTime whenever locations are loaded.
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
        if (timer.hasChanged()) {
            // every third tick steps through 1.1 -> 1.4 -> 1.0
            if (frameCounter % 3 == 0) {
                if (phase == 0) {
                    scale = 1.1f;
                    phase = 1;
                } else if (phase == 1) {
                    scale = 1.4f;
                    phase = 2;
                } else if (phase == 2) {

                    phase = 0;
                    scale = 1f;
                } else {
                    phase = 0;
                }
            }
            frameCounter++;

            scaleY = scaleZ = scale;
        }
    }
}
