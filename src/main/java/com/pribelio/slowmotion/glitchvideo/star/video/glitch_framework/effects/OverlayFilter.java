/*
 * Pre-draw pass that copies the current viewport region of the framebuffer into its own texture
 * and draws it back over the frame through an overlay matrix. loadProgram looks up uniforms,
 * creates the capture texture and reads the viewport rect. Each draw re-reads that rect while the
 * viewport is active, then either copies the whole rect or, when the origin is negative, shrinks
 * and repositions the viewport and copies only the part inside it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import android.graphics.Rect;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class OverlayFilter extends RenderPass {
    private static final String TAG = OverlayFilter.class.getSimpleName();
    private int cValueLocation;
    private int texture0Location, mvpLocation;
    private int textureId;
    private final float[] overlayMatrix = new float[16];

    /**
     * A copy of the viewport rect, refreshed by updateRect from loadProgram and from draw.
     */
    int width = 0, height = 0, left = 0, top = 0;
    private int offsetX = 0, offsetY = 0;

    OverlayFilter(GlTextureRenderer gr) {
        super(gr, 15, 18, DrawPhase.PRE_DRAW);
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        texture0Location = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

        // A new capture texture is created on every loadProgram; the copy calls in draw fill it.
        textureId = GlTextureRenderer.createTexture2D();

        Matrix.setIdentityM(overlayMatrix, 0);
        updateRect();
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer mVertexBuffer,
        int coordsPerVertex, int vertexStride,
        float[] texMatrix,
        FloatBuffer mTextureBuffer, int textureStride1, int textureStride2
    ) {
        applyTransform(mvpMatrix);
        // Unlike the other passes here, prepareDraw gets the raw mvpMatrix, not the transform
        // field set by applyTransform.
        glContext.prepareDraw(
            glProgram, mvpMatrix, mVertexBuffer, vertexStride, texMatrix,
            mTextureBuffer, textureStride1, textureStride2);
        // A fixed cValue of 0.59, with the captured texture bound to unit 1.
        GlUtil.setUniform1f(cValueLocation, 0.59f);
        GlUtil.bindTextureWithWrap(1, texture0Location, textureId, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

        // Overlay matrix is the texture matrix without its translation
        float[] m = texMatrix.clone();
        // Zeroing elements 12 and 13 of the column-major matrix drops its x and y translation and
        // keeps scale and rotation.
        m[13] = 0;
        m[12] = 0;
        GlUtil.setUniformMatrix4(mvpLocation,
            1,
            false,
            m,
            0);

        // updateRect also ends the viewport, so it only runs while one is active.
        if (glContext.isViewportActive())  updateRect();
        if (left >= 0 && top >= 0) {
            // The last two arguments are width + left and height + top. For example, left 10, top
            // 20 and a 100x50 rect give 110 and 70.
            GlUtil.copyTexImage(textureId, left, top, width + left, height + top);
        } else {
            // A negative left or top lands here. For example, left -30 and width 200 give offsetX
            // 30, so the size set and copied is 170 wide at offset 30.
            glContext.setSize(width - offsetX, height - offsetY);
            glContext.beginViewportAt(left, top, false);
            GlUtil.copyTexSubImage(textureId,
                offsetX, offsetY,
                width - offsetX, height - offsetY);
        }

        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    /**
     * Reads the viewport rect before endRender is called. Offsets are non-zero only for a negative
     * origin.
     */
    private void updateRect() {
        Rect r = glContext.getViewportRect();
        width = r.width();
        height = r.height();
        left = r.left;
        top = r.top;
        glContext.endViewport();
        // The offset is how far the rect extends past the left or top edge: left -30 gives 30, and
        // left 5 gives 0.
        offsetX = left < 0 ? -left : 0;
        offsetY = top < 0 ? -top : 0;

    }
}
