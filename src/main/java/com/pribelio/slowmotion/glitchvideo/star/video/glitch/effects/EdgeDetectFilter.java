/*
 * Runs the input texture through the fixed 3x3 kernel in a shader as a pre-draw effect. prepare
 * runs the superclass prepare, looks up the kernel, offset and colour uniforms, and fills
 * texOffset for a 256x256 texture. draw then computes the matrix, has glContext prepare the
 * program and buffers, uploads those three uniforms and draws the indexed geometry. prepare must
 * come before draw, because until then texOffset is null and the locations are 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class EdgeDetectFilter extends Effect {
    /**
     * Eighteen floats forming nine (x, y) pairs for uTexOffset; each resize builds a fresh array
     * instead of editing this one.
     */
    protected float[] texOffset;
    /**
     * Sent unchanged as uColorAdjust on every draw; it is 1.0 unless the four-argument constructor
     * supplies another value.
     */
    protected float colorAdjust;
    private int kernelLocation;
    private int texOffsetLocation;
    private int colorAdjustLocation;

    // 3x3 Laplacian edge-detection kernel
    private static final float[] KERNEL = {
            -1f, -1f, -1f,
            -1f, 8f, -1f,
            -1f, -1f, -1f
    };

    EdgeDetectFilter(GlTextureRenderer glTextureRenderer) {
        super(glTextureRenderer, 4, 3, DrawPhase.PRE_DRAW);
        colorAdjust = 1.0f;
    }

    EdgeDetectFilter(GlTextureRenderer glTextureRenderer, int vertexShaderId, int fragmentShaderId, float colorAdjust) {
        super(glTextureRenderer, vertexShaderId, fragmentShaderId, DrawPhase.PRE_DRAW);
        this.colorAdjust = colorAdjust;
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        // Runs after super.prepare because it reads glProgram.program; it also resets offsets to
        // 256x256, replacing any size set earlier.
        loadKernelLocations();
    }

    @Override
    public void draw(float[] VertexMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        computeMatrix(VertexMatrix);
        glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);
        // Uploaded after prepareDraw, which is handed glProgram; GL uniform calls write to the
        // program in use at the time.
        applyKernelUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    private void loadKernelLocations() {
        kernelLocation = GlUtil.getUniformLocation(glProgram.program, "uKernel");
        texOffsetLocation = GlUtil.getUniformLocation(glProgram.program, "uTexOffset");
        colorAdjustLocation = GlUtil.getUniformLocation(glProgram.program, "uColorAdjust");
        changeFragmentShaderTexOffset(256, 256);
    }

    // Texel offsets of the 3x3 neighbourhood, row by row, as (x, y) pairs.
    public void changeFragmentShaderTexOffset(int width, int height) {
        float[] texOffset = new float[18];
        // For width 256, rw = 0.00390625, one texel in texture coordinates; a width of 0 gives
        // Infinity in float arithmetic, not an exception.
        float rw = 1.0f / width;
        float rh = 1.0f / height;
        int i = 0;
        texOffset[i++] = -rw;
        texOffset[i++] = -rh;
        texOffset[i++] = 0f;
        texOffset[i++] = -rh;
        texOffset[i++] = rw;
        texOffset[i++] = -rh;
        texOffset[i++] = -rw;
        texOffset[i++] = 0f;
        // Indices 8 and 9 hold the centre pair (0, 0), which matches the kernel's middle weight.
        texOffset[i++] = 0f;
        texOffset[i++] = 0f;
        texOffset[i++] = rw;
        texOffset[i++] = 0f;
        texOffset[i++] = -rw;
        texOffset[i++] = rh;
        texOffset[i++] = 0f;
        texOffset[i++] = rh;
        texOffset[i++] = rw;
        texOffset[i] = rh;
        this.texOffset = texOffset;
    }

    private void applyKernelUniforms() {
        GlUtil.setUniform1fv(kernelLocation, 9, KERNEL, 0);
        GlUtil.setUniform2fv(texOffsetLocation, 9, texOffset, 0);
        GlUtil.setUniform1f(colorAdjustLocation, colorAdjust);
    }
}
