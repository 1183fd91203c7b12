/*
 * Renders the frame with a shader value cValue that toggles between 0 and 1 on ticks of a 20 fps
 * frame timer, which gives a blinking alpha. Each draw advances the toggle first, then computes
 * the matrix, prepares the draw, uploads the value and draws. prepare must run before draw so that
 * the uniform location and the timer's start are set.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class AlphaFadeEffect extends Effect
{
    private int valueHandle;

    private float value = 0.0f;

    private final FrameTimer timer = FrameTimer.createFromFps(20);

    AlphaFadeEffect(GlTextureRenderer renderer)
    {
        super(renderer, 38, 27, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D)
    {
        super.prepare(sampleTexture2D);
        loadLocations();
        // The timer counts from the effect's start time, so the blinking is measured from when the
        // effect began.
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride)
    {
        update();
        computeMatrix(matrix);
        glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer, textureId, texStride);
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void loadLocations()
    {
        valueHandle = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }

    @Override
    protected void update()
    {
        if (timer.hasChanged()) {
            // 0 becomes 1 and 1 becomes 0, so the value only ever takes 0 or 1.
            value = 1.0f - value;
        }
    }

    @Override
    protected void applyUniforms()
    {
        GlUtil.setUniform1f(valueHandle, value);
    }
}
