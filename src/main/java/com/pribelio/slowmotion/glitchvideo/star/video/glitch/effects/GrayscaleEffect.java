/*
 * Draws the source with the caller's vertices and texture coordinates. When the shader exposes a
 * colorMatrix uniform, it also uploads the fixed 4x4 GRAYSCALE_MATRIX before drawing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.opengl.GLException;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

/**
 * 세피아 톤 색상 행렬 이펙트
 */
class GrayscaleEffect extends Effect {
    private static final float[] GRAYSCALE_MATRIX = new float[] {
            0.3588f, 0.7044f, 0.1368f, 0,
            0.299f, 0.587f, 0.114f, 0,
            0.2392f, 0.4696f, 0.0912f, 0,
            0, 0, 0, 1
    };

    private int colorMatrixLocation;
    private boolean supported;

    GrayscaleEffect(GlTextureRenderer glContext) {
        super(glContext, 9, 7, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        // A GLException from the lookup marks the uniform unsupported; draw then still renders,
        // just without uploading the matrix.
        try {
            colorMatrixLocation = GlUtil.getUniformLocation(glProgram.program, "colorMatrix");
            supported = true;
        } catch (GLException e) {
            supported = false;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        // Uses the caller's vertex and texture buffers, unlike the POST_DRAW effects, which draw
        // their own FrameBuffer geometry.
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
        if (supported) {
            // Uploaded every frame, between prepareDraw and the draw call.
            GlUtil.setUniformMatrix4(colorMatrixLocation, 1, false, GRAYSCALE_MATRIX, 0);
        }
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }
}
