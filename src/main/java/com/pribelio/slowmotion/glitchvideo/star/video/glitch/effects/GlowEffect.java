/*
 * Draws in the PRE_DRAW phase with a flickering cValue uniform: a FrameTimer created with
 * createFromFps(25) decides when update picks a new random value, and applyUniforms uploads it
 * after prepareDraw in each draw. prepare must run first, since it looks up the uniform location
 * and sets the timer's start.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class GlowEffect extends Effect {
    private int cValueLocation;
    /**
     * Holds 0.5 until the timer first reports a change.
     */
    private float randomValue = 0.5f;
    private final FrameTimer timer;

    GlowEffect(GlTextureRenderer glContext) {
        super(glContext, 33, 22, DrawPhase.PRE_DRAW);
        timer = FrameTimer.createFromFps(25);
    }


    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        loadLocations();
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {

        update();
        computeMatrix(mvpMatrix);

        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void loadLocations() {
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override
    protected void update() {
        // A new value is drawn only when hasChanged reports true; otherwise the previous value is
        // uploaded again.
        if (timer.hasChanged()) {
            randomValue = (float) Math.random();
            // Math.random gives [0, 1), so the value lands in [0.02, 0.1); e.g. 0.5 gives 0.06.
            randomValue = randomValue * 0.08f + 0.02f;
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtil.setUniform1f(cValueLocation, randomValue);
    }
}
