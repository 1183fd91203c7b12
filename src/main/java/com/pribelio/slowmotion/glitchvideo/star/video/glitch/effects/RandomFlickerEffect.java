/*
 * Draws the input through a shader whose cValue uniform is set from a random value refreshed on
 * every second draw; prepare must run before draw so the uniform location is loaded.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class RandomFlickerEffect extends Effect {
    private float randomValue;
    private int toggle;
    private int cValueHandle;

    RandomFlickerEffect(GlTextureRenderer p_glContext) {
        super(p_glContext, 30, 21, DrawPhase.PRE_DRAW);

        randomValue = 0;
        toggle = 0;
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        loadLocations();
    }

    @Override
    public void draw(float[] p_mvpMatrix, FloatBuffer mainVertexBuffer, int vertexOffset, int vertexStride, float[] p_texMatrix, FloatBuffer mainTexBuffer, int textureId, int texStride) {
        update();

        computeMatrix(p_mvpMatrix);

        glContext.prepareDraw(glProgram, mvpMatrix, mainVertexBuffer, vertexStride, p_texMatrix, mainTexBuffer, textureId, texStride);

        applyUniforms();

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void loadLocations() {
        cValueHandle = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    // Picks a new value on every other frame
    @Override
    protected void update() {
        if (toggle == 0) {
            final double randomInterval = Math.random(); // 0-1

            randomValue = (float) randomInterval;
            // Maps Math.random's [0, 1) onto [0.2, 0.8): 0 gives 0.2, 0.5 gives 0.5, and values
            // near 1 approach 0.8.
            randomValue = randomValue * 0.6f + 0.2f;

            // On the next call the else branch runs, so randomValue is held for two consecutive
            // draws.
            toggle = 1;
        }
        else {
            toggle = 0;
        }
    }

    @Override
    protected void applyUniforms() {
        // Uploaded on every draw, including draws where update kept the previous value.
        GlUtil.setUniform1f(cValueHandle, randomValue);
    }
}
