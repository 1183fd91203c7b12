/*
 * Draws a texture through a GlTextureRenderer2 onto one quad made at construction, either with
 * GlUtil.IDENTITY_MATRIX or with a rotation matrix built in preallocated arrays. Once release
 * runs, renderer is null, so every other method then throws NullPointerException.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.opengl.Matrix;

public class FrameDrawer {
    private GlTextureRenderer2 renderer;
    /**
     * Scratch 4x4 matrices reused by drawRotated, so no arrays are allocated per frame.
     */
    private final float[] mvpMatrix;
    private final float[] tempMatrix;
    private final float[] rotationMatrix;
    private final float[] translationMatrix;
    private final FrameBuffer quad;

    public FrameDrawer(GlTextureRenderer2 renderer) {
        this.renderer = renderer;
        this.mvpMatrix = new float[16];
        this.tempMatrix = new float[16];
        this.rotationMatrix = new float[16];
        this.translationMatrix = new float[16];
        this.quad = FrameBuffer.create();
    }

    /**
     * releaseRenderer decides whether the renderer's own release runs; either way this drawer
     * drops it, and a second call does nothing.
     */
    public void release(boolean releaseRenderer) {
        if (renderer != null) {
            if (releaseRenderer)
                renderer.release();
            renderer = null;
        }
    }

    public int getRenderState() {
        return renderer.createTexture();
    }

    public void draw(int texId, float[] texMatrix, boolean flipY) {
        renderer.drawFrame(GlUtil.IDENTITY_MATRIX, quad, texMatrix, texId, flipY);
    }

    public void setViewport(int x, int y, int width, int height) {
        renderer.setViewport(x, y, width, height);
    }

    public void setOffscreenViewport(int x, int y, int width, int height) {
        renderer.setViewport(x, y, width, height);
    }

    /**
     * Both translation matrices stay identity, so mvpMatrix ends up as the rotation alone. The
     * axis is -Z, so a positive angle turns the opposite way to a rotation about +Z. The Y flip is
     * always off.
     */
    public void drawRotated(int texId, float[] texMatrix, float degrees) {
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.translateM(translationMatrix, 0, 0, 0, 0);
        Matrix.rotateM(rotationMatrix, 0, degrees, 0, 0, -1f);
        Matrix.multiplyMM(tempMatrix, 0, translationMatrix, 0, rotationMatrix, 0);
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, translationMatrix, 0, tempMatrix, 0);
        renderer.drawFrame(mvpMatrix, quad, texMatrix, texId, false);
    }
}
