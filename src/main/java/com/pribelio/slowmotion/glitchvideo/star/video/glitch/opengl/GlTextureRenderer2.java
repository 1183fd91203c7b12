package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;

/**
 * Copies the camera's external texture onto the current surface (the preview, then the encoder
 * input) through a GlTextureRenderer, with the pass-through effect's program from ShaderFactory.
 * The program is made on the first draw, so a GL context must be current there.
 */
public class GlTextureRenderer2 {
    private static final int PASS_THROUGH = 1;
    /**
     * Column-major matrix mapping t to 1 - t.
     */
    private static final float[] FLIP_Y = {1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f};

    private final GlTextureRenderer renderer = new GlTextureRenderer(true);
    private final float[] flippedMatrix = new float[16];
    private ShaderProgram program;

    /**
     * A new external texture for the camera to write into.
     */
    public int createTexture() {
        return renderer.createTexture();
    }

    public void drawFrame(float[] mvpMatrix, FrameBuffer quad, float[] texMatrix, int textureId, boolean flipY) {
        if (program == null) {
            program = GlTextureRenderer.loadProgram(ShaderFactory.getInstance().createProgram(PASS_THROUGH, true, false));
        }
        float[] matrix = texMatrix;
        if (flipY) {
            MatrixUtil.multiplyMatrices(texMatrix, FLIP_Y, flippedMatrix);
            matrix = flippedMatrix;
        }
        renderer.prepareDraw(program, mvpMatrix, quad.getVertexBuffer(), quad.getTexStride(), matrix, quad.getTexCoordBuffer(), textureId, quad.getTexStride());
        renderer.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    /**
     * Draws into the window surface at (x, y) with the given size.
     */
    public void setViewport(int x, int y, int width, int height) {
        renderer.setSize(width, height);
        renderer.beginViewportAt(x, y, true);
    }

    public void release() {
        if (program != null) {
            GlTextureRenderer.deleteProgram(program.program, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }
}
