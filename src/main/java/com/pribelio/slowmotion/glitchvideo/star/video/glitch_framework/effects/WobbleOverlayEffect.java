/*
 * Runs a PRE_DRAW pass with an inherited scale of 1.35 and two overlay matrices, rotated by -0.15
 * and -0.30 about the texture center, uploaded to uOverlayMVPMatrix and uOverlayMVPMatrix2. Each
 * draw first grows the inherited rotation through onSetup, then transforms, prepares the program
 * with the mesh buffers, uploads both matrices and draws. Both matrices are built from the
 * normalizedTouch array passed to draw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

// Helper class that rotates two overlay matrices around the texture center over time
class WobbleOverlayEffect extends RenderPass {
    WobbleOverlayEffect(GlTextureRenderer glContext) {
        super(glContext, 25, 19, DrawPhase.PRE_DRAW);
        scale = 1.35f;
    }
    private final float[] overlayMatrix = new float[16];

    private final FrameThrottle timer = FrameThrottle.ofRate(30);

    private int mvpHandle;
    private int mvpHandle2;

    @Override
    protected void onTeardown() {
        mvpHandle = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        mvpHandle2 = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix2");
    }

    @Override
    public void draw(float[] texture, FloatBuffer vertex, int vertexOffset, int vertexStride, float[] normalizedTouch, final FloatBuffer texBuffer, int texOffset, int texStride) {
        onSetup();
        applyTransform(texture);
        // The mesh's own vertex and texture buffers are used rather than the ones passed in; only
        // offsets and strides come from the caller.
        glContext.prepareDraw(glProgram, transform, mesh.vertexBuffer, vertexStride, normalizedTouch, mesh.textureBuffer, texOffset, texStride);
        drawOverlayMatrices(normalizedTouch);
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void loadProgram(boolean vertical) {
        super.loadProgram(vertical);
        // Handles are looked up after the program is rebuilt, since they belong to that program.
        onTeardown();
    }

    /**
     * Both rotations share overlayMatrix, so each result must be uploaded before the next
     * applyRotation overwrites it.
     */
    private void drawOverlayMatrices(float[] normalizedTouch)
    {
        applyRotation(normalizedTouch, -0.15f);
        GlUtil.setUniformMatrix4(mvpHandle, 1, false, overlayMatrix, 0);
        applyRotation(normalizedTouch, -0.30f);
        GlUtil.setUniformMatrix4(mvpHandle2, 1, false, overlayMatrix, 0);
    }

    /**
     * Copies target into overlayMatrix, then composes a translation by (0.5, 0.5), a rotation by
     * rotAngle and a translation by (-0.5, -0.5), the usual pattern for rotating about the center
     * of the 0 to 1 texture square. helper gets a copy before each multiply; the rotation step
     * reads from helper while writing overlayMatrix.
     */
    protected void applyRotation(float[] target, float rotAngle) {
        MatrixUtil.copyMatrix(target, overlayMatrix);

        float[] helper  = new float[16];


        float[] transMatrix = new float[16];
        MatrixUtil.setTranslationMatrix(new float[] {0.5f, 0.5f, 0.0f}, transMatrix);
        MatrixUtil.copyMatrix(overlayMatrix, helper);
        MatrixUtil.multiplyMatrices(overlayMatrix, transMatrix, overlayMatrix);

        float[] rotMatrix = new float[16];
        MatrixUtil.setRotationMatrix(rotAngle, rotMatrix);
        MatrixUtil.copyMatrix(overlayMatrix, helper);
        MatrixUtil.multiplyMatrices(helper, rotMatrix, overlayMatrix);

        MatrixUtil.setTranslationMatrix(new float[] {-0.5f, -0.5f, 0.0f}, transMatrix);
        MatrixUtil.copyMatrix(overlayMatrix, helper);
        MatrixUtil.multiplyMatrices(overlayMatrix, transMatrix, overlayMatrix);
    }

    @Override
    protected void onSetup() {
        // Each draw adds a tenth of the throttle's fractionElapsed to rotation.
        rotation += timer.fractionElapsed() * 0.1f;
    }
}
