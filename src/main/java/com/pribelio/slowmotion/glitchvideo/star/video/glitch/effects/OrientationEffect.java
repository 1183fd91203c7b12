/*
 * Sends the shader a 0 or 1 orientation flag, cOrientation, in the pre-draw phase. prepare looks
 * up its location. Each draw computes the matrix, prepares the draw and uploads the flag, computed
 * from the current orientation, before drawing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

import java.nio.FloatBuffer;

class OrientationEffect extends Effect
{
    private int orientationHandle;

    OrientationEffect(GlTextureRenderer renderer)
    {
        super(renderer, 16, 14, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D)
    {
        super.prepare(sampleTexture2D);
        loadLocations();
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

    @Override
    protected void loadLocations()
    {
        orientationHandle = GlUtil.getUniformLocation(glProgram.program, "cOrientation");
    }

    @Override
    protected void applyUniforms()
    {
        GlUtil.setUniform1i(orientationHandle, computeOrientation());
    }

    private int computeOrientation()
    {
        // With effects disabled, the flag is 1 only in real landscape, and intensity has no
        // effect.
        int orientation = this.orientation.isRealLandscape() ? 1 : 0;

        if (glContext.isEffectEnabled()) {
            // With effects enabled, landscape no longer matters: the flag is 1 only at the zero
            // angle. For example, angle 0 with intensity 0.3 gives 1, which becomes 0 after the
            // flip.
            orientation = (this.orientation.getAngle() == Orientation.ANGLE_0.getAngle()) ? 1 : 0;

            // A non-zero intensity flips the result
            if (intensity != 0.0f) {
                orientation = 1 - orientation;
            }
        }

        return orientation;
    }
}
