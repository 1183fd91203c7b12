/*
 * Draws in the post-draw phase with an invert flag, chosen from the screen orientation and sent
 * after the base class's uniforms. prepare looks up the flag's location. Each draw computes the
 * matrix, prepares the draw, sets the uniforms and draws.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class InvertEffect extends Effect
{
    private int invertHandle;

    InvertEffect(GlTextureRenderer renderer)
    {
        super(renderer, 8, 6, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D)
    {
        super.prepare(sampleTexture2D);
        invertHandle = GlUtil.getUniformLocation(glProgram.program, "invert");
    }

    @Override
    protected void applyUniforms()
    {
        super.applyUniforms();

        // This mapping is the opposite of HueKernelWaveEffect's. When reversed, the flag is 0 in
        // real landscape and 1 otherwise; when not reversed, it is 1 only for portrait. With
        // effects enabled and a non-zero intensity the flag flips, so portrait at intensity 0.5
        // sends 0.
        int invert = orientation.isReversed()
                ? (orientation.isRealLandscape()  ? 0 : 1)
                : (orientation.isPortrait() ? 1 : 0);
        if (glContext.isEffectEnabled() && intensity != 0.0f) {
            invert = 1 - invert;
        }

        GlUtil.setUniform1i(invertHandle, invert);
    }

    @Override
    public void draw(float[] matrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride)
    {
        computeMatrix(matrix);
        glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer, textureId, texStride);
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }
}
