/*
 * Shakes the frame like a moving camera. Each tick of a 25 fps FrameTimer nudges rotation and
 * translation by small random steps. The base computeMatrix applies them, together with a fixed
 * 1.35 horizontal scale, to the caller's vertices.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

/**
 * 카메라 이동 이펙트
 */
class ShakeEffect extends Effect {
    private final FrameTimer timer = FrameTimer.createFromFps(25);

    ShakeEffect(GlTextureRenderer glContext) {
        super(glContext, 18, 16, DrawPhase.PRE_DRAW);
        // Because scaleX is not 1, the scale step in computeMatrix always runs for this effect.
        scaleX = 1.35f;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        update();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(
                glProgram,
                this.mvpMatrix,
                vertices,
                vertexStride,
                texMatrix,
                texCoords,
                textureId,
                texStride
        );
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
        // There is no prepare override here, so the timer's start is set again after every draw.
        timer.setStartTime(startTime);
    }

    @Override
    protected void update() {
        if (timer.hasChanged()) {
            // 회전은 약 ±6도(π/30 라디안) 이내로 제한
            rotation += ((float)(Math.random() * 5.f) - 2.5f) / 300.f;
            if (rotation > 0.10472f) {
                rotation = 0.10472f;
            }
            if (rotation < -0.10472f) {
                rotation = -0.10472f;
            }
            // Random walk: each translation step lies in [-0.025, 0.025) and the sum is clamped to
            // ±0.2; each rotation step above lies in [-0.00833, 0.00833).
            translateX += ((float)(Math.random() * 5.f) - 2.5f) * 1.f / 100;
            if (translateX > 0.2f) {
                translateX = 0.2f;
            }
            if (translateX < -0.2f) {
                translateX = -0.2f;
            }
            translateY += ((float)(Math.random() * 5.f) - 2.5f) * 1.f / 100;
            if (translateY > 0.2f) {
                translateY = 0.2f;
            }
            if (translateY < -0.2f) {
                translateY = -0.2f;
            }
        }
    }
}
