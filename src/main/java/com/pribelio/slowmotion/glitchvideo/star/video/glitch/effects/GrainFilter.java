/*
 * Sends the shader uniform cValue a value that random-walks, stepping at most once per tick of a
 * 30 fps FrameTimer, and draws with scaleX 1.15. prepare must run first so the location is loaded
 * and the timer starts at startTime.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class GrainFilter extends Effect {
    /**
     * Starts at the lower clamp bound.
     */
    private float jitter = -0.1f;
    private final FrameTimer timer;
    private int cValueLoc;

    GrainFilter(GlTextureRenderer renderer) {
        super(renderer, 13, 11, DrawPhase.PRE_DRAW);
        timer = FrameTimer.createFromFps(30);
        scaleX = 1.15f;
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        loadLocations();
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] VertexMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        computeMatrix(VertexMatrix);
        glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void applyUniforms() {
        // Stepping happens inside applyUniforms, so each draw advances the walk at most once;
        // between ticks the old value is re-sent.
        update();
        GlUtil.setUniform1f(cValueLoc, jitter);
    }

    // Random walk of the jitter value, clamped to [-0.1, 0.1].
    @Override
    protected void update() {
        if (timer.hasChanged()) {
            // Math.random() in [0, 1) gives a step in [-0.05, 0.05); 0.9 gives (4.5 - 2.5) / 50 =
            // 0.04, moving -0.1 to -0.06.
            jitter = (float) (((double) jitter) + ((Math.random() * 5.0d) - 2.5d) / 50.0d);
            if (jitter > 0.1f) {
                jitter = 0.1f;
            }
            if (jitter < -0.1f) {
                jitter = -0.1f;
            }
        }
    }

    @Override
    protected void loadLocations() {
        cValueLoc = GlUtil.getUniformLocation(glProgram.program, "cValue");
    }
}
