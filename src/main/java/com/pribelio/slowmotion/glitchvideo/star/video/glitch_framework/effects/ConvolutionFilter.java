/*
 * Pre-draw pass that runs a fixed 3x3 kernel over the frame. loadProgram looks up the kernel,
 * offset and intensity uniforms and sets default offsets. Each draw then sets up the geometry,
 * uploads nine kernel weights, nine 2D sample offsets and the intensity, and draws the mesh. The
 * offsets come from a texel size that defaults to 256x256 and can be changed with setTexelSize.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

/**
 * Applies a 3x3 convolution kernel to the frame
 */
class ConvolutionFilter extends RenderPass {
    /**
     * Uniform handles, valid only after loadProgram has run for the current program.
     */
    private int kernelLocation, offsetLocation, intensityLocation;
    /**
     * The weights are eight -1s and one 8, so they sum to zero and a uniform neighbourhood gives a
     * zero response.
     */
    private static final float[] EDGE_KERNEL = new float[]{
        -1f, -1f, -1f,
        -1f, 8f, -1f,
        -1f, -1f, -1f,
    };

    protected float intensity;
    protected float[] offsets;

    ConvolutionFilter(GlTextureRenderer renderer) {
        // Uses ids 4 and 3 with intensity 1, the same values EdgeDetectFilter passes explicitly.
        super(renderer, 4, 3, DrawPhase.PRE_DRAW);
        intensity = 1f;
    }

    ConvolutionFilter(GlTextureRenderer renderer, int id, int effect_id, float intensity) {
        super(renderer, id, effect_id, DrawPhase.PRE_DRAW);
        this.intensity = intensity;
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        initHandles();
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer mTextureBuffer, int textureStride1, int textureStride2
    ) {
        applyTransform(mvpMatrix);
        glContext.prepareDraw(
            glProgram, transform, mVertexBuffer, vertexStride,
            texMatrix,
            mTextureBuffer, textureStride1, textureStride2);
        uploadUniforms();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    private void initHandles() {
        kernelLocation = GlUtil.getUniformLocation(glProgram.program, "uKernel");
        offsetLocation = GlUtil.getUniformLocation(glProgram.program, "uTexOffset");
        intensityLocation = GlUtil.getUniformLocation(glProgram.program, "uColorAdjust");
        // This runs on every program load, so a size set earlier with setTexelSize is replaced by
        // 256x256 on reload.
        setTexelSize(256, 256); // default texel size
    }

    public void setTexelSize(int texelWidth, int texelHeight) {
        float texelWidthOffset = 1f / texelWidth, texelHeightOffset = 1f / texelHeight;
        // A row-major 3x3 grid of (dx, dy) pairs that lines up with the kernel. For a width of
        // 256, each step is 1/256 = 0.00390625, and the centre pair is (0, 0).
        offsets = new float[]{
            -texelWidthOffset, -texelHeightOffset, 0f, -texelHeightOffset, texelWidthOffset, -texelHeightOffset,
            -texelWidthOffset, 0f, 0f, 0f, texelWidthOffset, 0f,
            -texelWidthOffset, texelHeightOffset, 0f, texelHeightOffset, texelWidthOffset, texelHeightOffset
        };
    }

    private void uploadUniforms() {
        // A count of 9 matches the nine kernel floats and the nine vec2 pairs (18 floats) in
        // offsets.
        GlUtil.setUniform1fv(kernelLocation, 9, EDGE_KERNEL, 0);
        GlUtil.setUniform2fv(offsetLocation, 9, offsets, 0);
        GlUtil.setUniform1f(intensityLocation, intensity);
    }
}
