/*
 * Draws a post-draw overlay, tinted by a fixed 3x3 hue kernel, whose horizontal offset and alpha
 * swing back and forth over time. A 10 fps frame timer drives a phase that moves back and forth
 * between -2 and 2. The phase is eased with a decelerate curve and then mapped to the offset and
 * alpha uniforms. Each draw reads the aspect ratio from the matrix and advances the phase before
 * the uniforms are uploaded, so both use the current frame's values.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class HueKernelWaveEffect extends Effect
{
    /**
     * Uploaded as nine floats to uHueKernel on every draw.
     */
    private static final float[] HUE_KERNEL = {
        1.0f, 0.9921f, 0.0f,
        1.0f, 0.0f, 0.9647f,
        0.05098f, 0.9294f, 0.9725f,
    };

    private int offsetHandle;
    private int alphaHandle;
    private int hueKernelHandle;
    private int invertHandle;

    private float aspectRatio;

    /**
     * Raw phase, kept in [-2, 2]. It starts at 0 and moves upward.
     */
    private float phase = 0.0f;
    private boolean forward = true;

    private final FrameTimer timer = FrameTimer.createFromFps(10);
    private Interpolator easing = new DecelerateInterpolator();

    HueKernelWaveEffect(GlTextureRenderer renderer)
    {
        super(renderer, 51, 30, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D)
    {
        super.prepare(sampleTexture2D);

        offsetHandle = GlUtil.getUniformLocation(glProgram.program, "uOffset");
        alphaHandle = GlUtil.getUniformLocation(glProgram.program, "uAlpha");
        invertHandle = GlUtil.getUniformLocation(glProgram.program, "invert");
        hueKernelHandle = GlUtil.getUniformLocation(glProgram.program, "uHueKernel");

        timer.setStartTime(startTime);
    }

    @Override
    protected void applyUniforms()
    {
        // When the orientation is reversed, the value is 1 only in real landscape; otherwise it is
        // 1 for anything that is not portrait. If the context has effects enabled and intensity is
        // non-zero, the result is flipped.
        int invert = orientation.isReversed()
                     ? (orientation.isRealLandscape() ? 1 : 0)
                     : (orientation.isPortrait() ? 0 : 1);
        if (glContext.isEffectEnabled() && intensity != 0.0f) {
            invert = 1 - invert;
        }

        float phase = easedPhase();
        GlUtil.setUniform1f(offsetHandle, 2.0f * phase / aspectRatio);
        // An eased phase of 0 gives alpha 0.8, and ±1 gives 0.4. A raw phase of 1 eases to 0.75,
        // which gives alpha 0.5 and an offset of 1.5 / aspectRatio.
        GlUtil.setUniform1f(alphaHandle, 0.4f + 0.4f * (1.0f - Math.abs(phase)));
        GlUtil.setUniform1i(invertHandle, invert);
        GlUtil.setUniform1fv(hueKernelHandle, 9, HUE_KERNEL, 0);
    }

    @Override
    protected void update()
    {
        if (forward) {
            phase += timer.getDeltaFrames();
            // An overshoot is clamped to the bound and the direction reverses, so even a large
            // frame step cannot leave the range.
            if (phase > 2.0f) {
                phase = 2.0f;
                forward = false;
            }
        }
        else {
            phase -= timer.getDeltaFrames();
            if (phase < -2.0f) {
                phase = -2.0f;
                forward = true;
            }
        }
    }

    @Override
    public void draw(float[] matrix,
                     FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix,
                     FloatBuffer textureBuffer, int textureId, int texStride)
    {
        // The ratio of the matrix's y scale to its x scale, stored before applyUniforms divides
        // the offset by it.
        aspectRatio = matrix[5] / matrix[0];

        update();
        computeMatrix(matrix);
        glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer, textureId, texStride);
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    private float easedPhase()
    {
        // Passes |phase| / 2, which lies in [0, 1], through the decelerate curve and then restores
        // the sign, so a phase of -1 gives -0.75.
        return phase > 0.0f
               ? easing.getInterpolation(phase / 2.0f)
               : -easing.getInterpolation(-phase / 2.0f);
    }
}
