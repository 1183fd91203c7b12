/*
 * Redraws the input with two extra overlay matrices, uOverlayMVPMatrix and uOverlayMVPMatrix2,
 * made from the texture matrix turned by -0.15 and -0.3 about its centre. The effect's inherited
 * rotation grows with a 30 fps timer. prepare must run first to load both uniform locations and
 * start the timer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class WaveOverlayEffect extends Effect {
    private final float[] overlayMvpMatrix = new float[16];
    private int mvpHandle, mvpHandle2;
    private final FrameTimer timer = FrameTimer.createFromFps(30);

    WaveOverlayEffect(GlTextureRenderer p_glContext) {
        super(p_glContext, 25, 19, DrawPhase.PRE_DRAW);

        // Set in the constructor, before any computeMatrix call reads the inherited scale.
        scaleX = 1.35f;
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        loadLocations();

        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] p_mvpMatrix, FloatBuffer mainVertexBuffer, int vertexOffset, int vertexStride, float[] p_texMatrix, FloatBuffer mainTexBuffer, int textureId, int texStride) {
        update();

        computeMatrix(p_mvpMatrix);

        // Uses the effect's own frameBuffer vertex and texture buffers rather than the main
        // buffers passed in; only the strides and texture come from the caller.
        glContext.prepareDraw(glProgram, mvpMatrix, frameBuffer.vertexBuffer, vertexStride, p_texMatrix, frameBuffer.textureBuffer, textureId, texStride);

        applyWave(p_texMatrix);

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void loadLocations() {
        mvpHandle = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        mvpHandle2 = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix2");
    }

    @Override
    protected void update() {
        // Rotation grows by 0.1 times getDeltaFrames: a result of 3 adds 0.3.
        rotation += timer.getDeltaFrames() * 0.1f;
    }

    private void applyWave(float[] rotationMatrix) {
        // Both uniforms share overlayMvpMatrix, so each must be uploaded before the next build
        // overwrites it.
        buildRotatedMatrix(rotationMatrix, -0.15f);
        GlUtil.setUniformMatrix4(mvpHandle, 1, false, overlayMvpMatrix, 0);

        buildRotatedMatrix(rotationMatrix, -0.3f);
        GlUtil.setUniformMatrix4(mvpHandle2, 1, false, overlayMvpMatrix, 0);
    }

    // Rotates a copy of the given matrix by angle around the point (0.5, 0.5)
    protected void buildRotatedMatrix(float[] rotationMatrix, float angle) {
        // The caller's matrix is only read; the result is left in overlayMvpMatrix for the caller
        // to upload.
        MatrixUtil.copyMatrix(rotationMatrix, overlayMvpMatrix);

        final float[] buffer = new float[16];
        final float[] translation = new float[16];

        // Translate x, y by 0.5
        MatrixUtil.setTranslationMatrix(new float[]{0.5f, 0.5f, 0.0f}, translation);
        // The running matrix is copied to buffer first so multiplyMatrices never writes into one
        // of its own inputs.
        MatrixUtil.copyMatrix(overlayMvpMatrix, buffer);

        MatrixUtil.multiplyMatrices(buffer, translation, overlayMvpMatrix);

        final float[] rotationZ = new float[16];
        MatrixUtil.setRotationMatrix(angle, rotationZ);
        MatrixUtil.copyMatrix(overlayMvpMatrix, buffer);

        MatrixUtil.multiplyMatrices(buffer, rotationZ, overlayMvpMatrix); // Rotated

        // Translate x, y by -0.5
        MatrixUtil.setTranslationMatrix(new float[]{-0.5f, -0.5f, 0.0f}, translation);
        MatrixUtil.copyMatrix(overlayMvpMatrix, buffer);

        MatrixUtil.multiplyMatrices(buffer, translation, overlayMvpMatrix); // Rotated, then offset
    }
}
