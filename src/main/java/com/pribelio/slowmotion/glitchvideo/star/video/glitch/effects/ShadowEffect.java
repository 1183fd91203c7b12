/*
 * Slides a shadow texture across the frame. A 30 fps FrameTimer steps shiftX leftward, and the
 * private computeMatrix turns shiftX, the orientation and the renderer's aspect ratio into an
 * overlay matrix sent as uOverlayMVPMatrix. draw runs update, the base computeMatrix, prepareDraw,
 * then the overlay matrix and the uniforms, so the overlay matches this frame's shift.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

/**
 * @brief Shadow Glitch Effect
 */
class ShadowEffect extends Effect {
    /**
     * Scratch matrices reused every frame; shiftMatrix first holds the translation and later the
     * scale.
     */
    private final float[] finalMatrix = new float[16];
    private final float[] shiftMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private final float[] translationMatrix = new float[16];
    private final FrameTimer timer = FrameTimer.createFromFps(30);
    private int cValueLocation;
    private int sTextureLocation;
    private int mvpLocation;
    private int shadowTexture;
    private float shiftX = 1.f;

    ShadowEffect(GlTextureRenderer glContext) {
        super(glContext, 31, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        shadowTexture = GlUtil.loadTextureFromAppResource(R.drawable.shadow);
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        update();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(
                glProgram,
                this.mvpMatrix,
                frameBuffer.vertexBuffer,
                vertexStride,
                texMatrix,
                frameBuffer.textureBuffer,
                textureId,
                texStride
        );
        // Must come after update so the overlay uses the shiftX just stepped.
        computeMatrix();
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(shadowTexture);
    }

    @Override
    protected void update() {
        if (timer.hasChanged()) {
            shiftX -= 0.24f;
            // Starting from 1.2, shiftX takes the values 1.2, 0.96 and so on down to -1.44. The
            // next step, -1.68, is at or below -1.5 and resets it, so each sweep shows 12
            // positions.
            if (shiftX <= -1.5f) {
                shiftX = 1.2f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        // cValue is always 0.7. REPEAT wrapping lets the shifted shadow texture tile instead of
        // clamping.
        GlUtil.setUniform1f(cValueLocation, 0.7f);
        GlUtil.bindTextureWithWrap(1, sTextureLocation, shadowTexture, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, finalMatrix, 0);
    }

    /**
     * Translates by -shiftX on x, then applies a quarter turn, negative in portrait and positive
     * in landscape. It then multiplies by a scale: portrait uses (1/aspect, 2, 1) and landscape
     * uses (1, 2/aspect, 1). Example: landscape with aspect ratio 1.5 gives scale (1, 1.333, 1).
     */
    private void computeMatrix() {
        MatrixUtil.setIdentity(baseMatrix);
        MatrixUtil.setIdentity(shiftMatrix);
        float[] translation = new float[3];
        translation[2] = 0;
        translation[1] = -0;
        translation[0] = -shiftX;
        MatrixUtil.setTranslationMatrix(translation, translationMatrix);
        MatrixUtil.multiplyMatrices(baseMatrix, translationMatrix, shiftMatrix);
        if (orientation.isPortrait()) {
            MatrixUtil.rotate(shiftMatrix, baseMatrix, -1.570795f);
            MatrixUtil.setScaleMatrix(new float[]{1.0f / glContext.getAspectRatio(), 2.0f, 1.0f}, shiftMatrix);
        } else {
            MatrixUtil.rotate(shiftMatrix, baseMatrix, 1.570795f);
            MatrixUtil.setScaleMatrix(new float[]{1.0f, 2.0f / glContext.getAspectRatio(), 1.0f}, shiftMatrix);
        }
        MatrixUtil.multiplyMatrices(baseMatrix, shiftMatrix, finalMatrix);
    }
}
