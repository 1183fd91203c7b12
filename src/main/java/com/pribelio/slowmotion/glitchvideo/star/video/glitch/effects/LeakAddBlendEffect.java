/*
 * Adds a light-leak texture over the frame in the post-draw phase, at a random strength each
 * frame. prepare looks up the uniforms and loads the blend image into a texture, which release
 * deletes. Each draw picks a new alpha and prepares the draw from the effect's own frame buffer.
 * It then rebuilds the overlay matrix and uploads the alpha, texture and matrix before drawing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import java.nio.FloatBuffer;

class LeakAddBlendEffect extends Effect
{
    private int cValueHandle;
    private int textureHandle;
    private int mvpHandle;

    private int blendTextureHandle;

    /**
     * These scratch and result matrices are reused on every draw rather than allocated each frame.
     */
    private final float[] overlayMvpMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] modelMatrix = new float[16];

    private float randomAlpha = 1.0f;

    LeakAddBlendEffect(GlTextureRenderer renderer)
    {
        super(renderer, 34, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D)
    {
        super.prepare(sampleTexture2D);

        cValueHandle = GlUtil.getUniformLocation(glProgram.program, "cValue");
        textureHandle = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpHandle = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

        blendTextureHandle = GlUtil.loadTextureFromAppResource(R.drawable.leak_add_blend);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride)
    {
        update();
        computeMatrix(matrix);
        // The vertices and texture coordinates come from the effect's own frame buffer, not from
        // the buffers the caller passed in.
        glContext.prepareDraw(glProgram, this.mvpMatrix, frameBuffer.vertexBuffer, vertexStride, texMatrix, frameBuffer.textureBuffer, textureId, texStride);
        // This must run before applyUniforms, which uploads overlayMvpMatrix.
        updateMatrices();
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    public void release()
    {
        super.release();
        GlUtil.deleteTexture(blendTextureHandle);
    }

    @Override
    protected void applyUniforms()
    {
        GlUtil.setUniform1f(cValueHandle, randomAlpha);
        // The blend image is bound on texture unit 1 with clamp-to-edge wrapping.
        GlUtil.bindTextureWithWrap(1, textureHandle, blendTextureHandle, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpHandle, 1, false, overlayMvpMatrix, 0);
    }

    @Override
    protected void update()
    {
        randomAlpha = (float)Math.random();
        // Math.random() lies in [0, 1), so the alpha lies in [0.2, 1.0); for example, 0.5 becomes
        // 0.6.
        randomAlpha = randomAlpha * 0.8f + 0.2f;
    }

    private void updateMatrices()
    {
        MatrixUtil.setIdentity(modelMatrix);

        MatrixUtil.setIdentity(tempMatrix);

        // Rotate a quarter turn, direction depending on orientation
        if (orientation.isPortrait()) {
            MatrixUtil.rotate(tempMatrix, modelMatrix, -1.570795f);
            // With an aspect ratio of 2, portrait scales the x axis by 0.5; landscape scales the y
            // axis instead.
            MatrixUtil.setScaleMatrix(new float[]{1.0f / glContext.getAspectRatio(), 1.0f, 1.0f}, tempMatrix);
        }
        else {
            MatrixUtil.rotate(tempMatrix, modelMatrix, 1.570795f);
            MatrixUtil.setScaleMatrix(new float[]{1.0f, 1.0f / glContext.getAspectRatio(), 1.0f}, tempMatrix);
        }

        // Combine matrices
        MatrixUtil.multiplyMatrices(modelMatrix, tempMatrix, overlayMvpMatrix);
    }
}
