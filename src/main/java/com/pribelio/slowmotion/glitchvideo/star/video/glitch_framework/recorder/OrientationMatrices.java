package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.recorder;

import android.opengl.Matrix;

/**
 * Texture matrices that turn the camera image upright: normal[k] rotates the texture coordinates
 * by k quarter turns about the centre, mirrored[k] also flips them left to right (front camera).
 */
class OrientationMatrices {
    final float[][] normal = new float[4][];
    final float[][] mirrored = new float[4][];

    OrientationMatrices() {
        for (int k = 0; k < 4; k++) {
            normal[k] = build(k * 90, false);
            mirrored[k] = build(k * 90, true);
        }
    }

    private static float[] build(int degrees, boolean mirror) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f);
        if (mirror) {
            Matrix.scaleM(m, 0, -1f, 1f, 1f);
        }
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        return m;
    }
}
