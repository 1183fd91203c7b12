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
    public void prepare(boolean glES3) {
        super.prepare(glES3);
        cValueLocation = GlUtil.getUniformLocation(shaderProgram.program, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(shaderProgram.program, "uOverlayMVPMatrix");
        shadowTexture = GlUtil.loadTexture(R.drawable.shadow);
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexStride, int vertexCount, float[] texMatrix, FloatBuffer texCoords, int coordsPerVertex, int vertexOffset) {
        update();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(
                shaderProgram,
                this.mvpMatrix,
                frameBuffer.vertexBuffer,
                vertexCount,
                texMatrix,
                frameBuffer.texCoordBuffer,
                coordsPerVertex,
                vertexOffset
        );
        computeMatrix();
        applyUniforms();
        glContext.clearAndDrawElements(shaderProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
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
            if (shiftX <= -1.5f) {
                shiftX = 1.2f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtil.setUniform1f(cValueLocation, 0.7f);
        GlUtil.bindTexture(1, sTextureLocation, shadowTexture, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, finalMatrix, 0);
    }

    private void computeMatrix() {
        MatrixUtil.setIdentityM(baseMatrix);
        MatrixUtil.setIdentityM(shiftMatrix);
        float[] translation = new float[3];
        translation[2] = 0;
        translation[1] = -0;
        translation[0] = -shiftX;
        MatrixUtil.translateM(translation, translationMatrix);
        MatrixUtil.multiplyMM(baseMatrix, translationMatrix, shiftMatrix);
        if (orientation.isPortrait()) {
            MatrixUtil.rotateM(shiftMatrix, baseMatrix, -1.570795f);
            MatrixUtil.scaleM(new float[]{}, shiftMatrix);
        } else {
            MatrixUtil.rotateM(shiftMatrix, baseMatrix, 1.570795f);
            MatrixUtil.scaleM(new float[]{}, shiftMatrix);
        }
        MatrixUtil.multiplyMM(baseMatrix, shiftMatrix, finalMatrix);
    }
}
