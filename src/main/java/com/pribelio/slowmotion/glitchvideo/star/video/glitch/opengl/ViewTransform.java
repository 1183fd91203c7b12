/*
 * Computes the 4x4 matrix that orients and scales a source frame for display: it rotates by the
 * Orientation angle, which MatrixUtil treats as radians, then scales each axis using the scale and
 * ratio arguments, extraScale, and either the stored scaleX and scaleY or the source size. The two
 * working matrices are fields reused on every call, so one instance must not compute from two
 * threads at once. Callers set scale, source size and extra scale first; transform only reads
 * them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

/**
 * Class that manages the GL transformation matrices for view.
 */
class ViewTransform {
    private static final String TAG = "ViewTransform";

    private final float[] baseMatrix = new float[16];
    private final float[] adjustMatrix = new float[16];
    private float scaleX = 1;
    private float scaleY = 1;
    private int sourceWidth = 0;
    private int sourceHeight = 0;
    private float extraScale = 1;
    private final boolean preserveAspect;

    ViewTransform(boolean preserveAspect) {
        this.preserveAspect = preserveAspect;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    void setSourceSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
    }

    void setExtraScale(float extraScale) {
        this.extraScale = extraScale;
    }

    boolean isPreserveAspect() {
        return preserveAspect;
    }

    public void transform(float scale, float ratio, Orientation orientation,
            float[] matrix) {
        // A true preserveAspect selects computeFillMatrix, which ignores scaleX and scaleY; false
        // selects computeFitMatrix, which ignores the source size.
        if (preserveAspect) {
            computeFillMatrix(scale, ratio, orientation, matrix);
        } else {
            computeFitMatrix(scale, ratio, orientation, matrix);
        }
    }

    /**
     * The result is rotation times scale, so vertices are scaled first and rotated second. In real
     * landscape, y is divided by ratio; otherwise x is multiplied by ratio. With scale 1, ratio 2
     * and the other factors 1, this gives (1, 0.5) or (2, 1). extraScale multiplies only the axis
     * that carries ratio.
     */
    private void computeFitMatrix(float scale, float ratio, Orientation orientation,
            float[] matrix) {
        MatrixUtil.setIdentity(adjustMatrix);
        MatrixUtil.setIdentity(baseMatrix);
        if (orientation.isRealLandscape()) {
            MatrixUtil.rotate(baseMatrix, adjustMatrix, orientation.getAngle());
            float[] scale1 = new float[] {scale, scale / ratio, 1};
            scale1[0] = scale1[0] * scaleX;
            scale1[1] = scale1[1] * (scaleY * extraScale);
            MatrixUtil.setScaleMatrix(scale1, baseMatrix);
        } else {
            MatrixUtil.rotate(baseMatrix, adjustMatrix, orientation.getAngle());
            float[] scale2 = new float[] {scale * ratio, scale, 1};
            scale2[0] = scale2[0] * (scaleX * extraScale);
            scale2[1] = scale2[1] * scaleY;
            MatrixUtil.setScaleMatrix(scale2, baseMatrix);
        }
        MatrixUtil.multiplyMatrices(adjustMatrix, baseMatrix, matrix);
    }

    /**
     * For a source taller than wide, ratio multiplies; otherwise it divides. The axis it lands on
     * is x in portrait and y otherwise. A 1080x1920 source in portrait with scale 1, ratio 0.5 and
     * extraScale 1 gives (0.5, 1). A square source, or the default size of 0x0, takes the dividing
     * branch.
     */
    private void computeFillMatrix(float scale, float ratio, Orientation orientation,
            float[] matrix) {
        MatrixUtil.setIdentity(adjustMatrix);
        MatrixUtil.setIdentity(baseMatrix);
        //先旋转
        MatrixUtil.rotate(baseMatrix, adjustMatrix, orientation.getAngle());
        if (sourceHeight > sourceWidth) {
            float[] scale2;
            if (orientation.isPortrait()) {
                scale2 = new float[] {scale * ratio * extraScale, scale, 1};
            } else {
                scale2 = new float[] {scale, scale * ratio * extraScale, 1};
            }
            MatrixUtil.setScaleMatrix(scale2, baseMatrix);
        } else if (orientation.isPortrait()) {
            MatrixUtil.setScaleMatrix(new float[] {scale / ratio * extraScale, scale, 1},
                    baseMatrix);
        } else {
            MatrixUtil.setScaleMatrix(new float[] {scale, scale / ratio * extraScale, 1},
                    baseMatrix);
        }
        //只需要处理后的结果矩阵
        MatrixUtil.multiplyMatrices(adjustMatrix, baseMatrix, matrix);
    }
}
