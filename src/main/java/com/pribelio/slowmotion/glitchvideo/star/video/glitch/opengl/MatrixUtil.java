/*
 * Builds and multiplies 4x4 matrices stored as 16-float arrays in column-major order, the layout
 * GL uniforms and android.opengl.Matrix use: element m[col * 4 + row], with translation in
 * m[12..14]. The set methods overwrite all 16 entries of their output. The translate, rotate and
 * scale helpers build such a matrix in a fresh scratch array and multiply it onto the right of m,
 * so the new transform reaches vertices before m does. Every array passed must hold at least 16
 * floats.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

public class MatrixUtil {

    public static void setIdentity(float[] m) {
        m[0] = 1.0f;
        m[1] = 0.0f;
        m[2] = 0.0f;
        m[3] = 0.0f;
        m[4] = 0.0f;
        m[5] = 1.0f;
        m[6] = 0.0f;
        m[7] = 0.0f;
        m[8] = 0.0f;
        m[9] = 0.0f;
        m[10] = 1.0f;
        m[11] = 0.0f;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
    }

    public static void setScaleMatrix(float[] scale, float[] m) {
        m[0] = scale[0];
        m[1] = 0.0f;
        m[2] = 0.0f;
        m[3] = 0.0f;
        m[4] = 0.0f;
        m[5] = scale[1];
        m[6] = 0.0f;
        m[7] = 0.0f;
        m[8] = 0.0f;
        m[9] = 0.0f;
        m[10] = scale[2];
        m[11] = 0.0f;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
    }

    /**
     * Rotation about z. For radian pi/2, cos is 0 and sin is 1, so m[1] = 1 and m[4] = -1, and the
     * x axis (1, 0) maps to (0, 1), a counter-clockwise turn in the xy plane.
     */
    public static void setRotationMatrix(float radian, float[] m) {
        setIdentity(new float[16]);
        float cos = (float) Math.cos((double) radian);
        float sin = (float) Math.sin((double) radian);
        m[0] = cos;
        m[1] = sin;
        m[2] = 0.0f;
        m[3] = 0.0f;
        m[4] = -sin;
        m[5] = cos;
        m[6] = 0.0f;
        m[7] = 0.0f;
        m[8] = 0.0f;
        m[9] = 0.0f;
        m[10] = 1.0f;
        m[11] = 0.0f;
        m[12] = 0.0f;
        m[13] = 0.0f;
        m[14] = 0.0f;
        m[15] = 1.0f;
    }

    public static void setTranslationMatrix(float[] translation, float[] m) {
        m[0] = 1.0f;
        m[1] = 0.0f;
        m[2] = 0.0f;
        m[3] = 0.0f;
        m[4] = 0.0f;
        m[5] = 1.0f;
        m[6] = 0.0f;
        m[7] = 0.0f;
        m[8] = 0.0f;
        m[9] = 0.0f;
        m[10] = 1.0f;
        m[11] = 0.0f;
        m[12] = translation[0];
        m[13] = translation[1];
        m[14] = translation[2];
        m[15] = 1.0f;
    }

    /**
     * results = left * right: results[col * 4 + row] is that row of left dotted with that column
     * of right. results must be a different array from both operands, because results[0] is
     * written before results[4] reads left[0] and before results[1] reads right[0].
     */
    public static void multiplyMatrices(float[] left, float[] right, float[] results) {
        results[0] = (((left[0] * right[0]) + (left[4] * right[1])) + (left[8] * right[2])) + (left[12] * right[3]);
        results[1] = (((left[1] * right[0]) + (left[5] * right[1])) + (left[9] * right[2])) + (left[13] * right[3]);
        results[2] = (((left[2] * right[0]) + (left[6] * right[1])) + (left[10] * right[2])) + (left[14] * right[3]);
        results[3] = (((left[3] * right[0]) + (left[7] * right[1])) + (left[11] * right[2])) + (left[15] * right[3]);

        results[4] = (((left[0] * right[4]) + (left[4] * right[5])) + (left[8] * right[6])) + (left[12] * right[7]);
        results[5] = (((left[1] * right[4]) + (left[5] * right[5])) + (left[9] * right[6])) + (left[13] * right[7]);
        results[6] = (((left[2] * right[4]) + (left[6] * right[5])) + (left[10] * right[6])) + (left[14] * right[7]);
        results[7] = (((left[3] * right[4]) + (left[7] * right[5])) + (left[11] * right[6])) + (left[15] * right[7]);

        results[8] = (((left[0] * right[8]) + (left[4] * right[9])) + (left[8] * right[10])) + (left[12] * right[11]);
        results[9] = (((left[1] * right[8]) + (left[5] * right[9])) + (left[9] * right[10])) + (left[13] * right[11]);
        results[10] = (((left[2] * right[8]) + (left[6] * right[9])) + (left[10] * right[10])) + (left[14] * right[11]);
        results[11] = (((left[3] * right[8]) + (left[7] * right[9])) + (left[11] * right[10])) + (left[15] * right[11]);

        results[12] = (((left[0] * right[12]) + (left[4] * right[13])) + (left[8] * right[14])) + (left[12] * right[15]);
        results[13] = (((left[1] * right[12]) + (left[5] * right[13])) + (left[9] * right[14])) + (left[13] * right[15]);
        results[14] = (((left[2] * right[12]) + (left[6] * right[13])) + (left[10] * right[14])) + (left[14] * right[15]);
        results[15] = (((left[3] * right[12]) + (left[7] * right[13])) + (left[11] * right[14])) + (left[15] * right[15]);
    }

    public static void copyMatrix(float[] src, float[] dest) {
        System.arraycopy(src, 0, dest, 0, 16);
    }

    /**
     * Translates by (-dx, -dy), so dx 0.5 adds -0.5 to x. The product goes into result, and m is
     * left unchanged.
     */
    public static float[] translate(float[] m, float[] result, float dx, float dy) {
        float[] temp = new float[16];
        float[] translation = new float[]{-dx, -dy, 0.0f};
        setIdentity(temp);
        setTranslationMatrix(translation, temp);
        multiplyMatrices(m, temp, result);
        return result;
    }

    /**
     * result = m * rotation. m itself is not modified.
     */
    public static float[] rotate(float[] m, float[] result, float radian) {
        float[] temp = new float[16];
        setRotationMatrix(radian, temp);
        multiplyMatrices(m, temp, result);
        return result;
    }

    /**
     * Unlike translate and rotate, this returns nothing; the product is only in result.
     */
    public static void scale(float[] m, float[] result, float sx, float sy) {
        float[] temp = new float[16];
        float[] scale = new float[]{sx, sy, 1.0f};
        setScaleMatrix(scale, temp);
        multiplyMatrices(m, temp, result);
    }
    /**
     * result = m * rotation about one axis: 0 is x, 1 is y, 2 is z. m itself is not modified.
     */
    public static float[] rotateAxis(float[] m, float[] result, float radian, int axis) {
        return rotateAboutAxis(m, new float[16], result, radian, axis);
    }

    /**
     * Like rotateAxis, with the rotation built in temp, so the product lands in result.
     */
    public static float[] rotateAboutAxis(float[] m, float[] temp, float[] result, float radian, int axis) {
        // Any axis value other than 0 or 2, such as 3 or -1, takes the y layout.
        if (axis == 2) {
            setRotationMatrix(radian, temp);
        } else {
            float cos = (float) Math.cos((double) radian);
            float sin = (float) Math.sin((double) radian);
            setIdentity(temp);
            // About x, rows and columns 1 and 2 turn; about y, 0 and 2.
            int a = axis == 0 ? 5 : 0;
            int b = axis == 0 ? 6 : 8;
            int c = axis == 0 ? 9 : 2;
            int d = 10;
            // For axis 0 this sets m5 = cos, m6 = sin, m9 = -sin and m10 = cos; for axis 1 it sets
            // m0 = cos, m8 = sin, m2 = -sin and m10 = cos. These are the right-handed x and y
            // rotations.
            temp[a] = cos;
            temp[b] = sin;
            temp[c] = -sin;
            temp[d] = cos;
        }
        multiplyMatrices(m, temp, result);
        return result;
    }

    /**
     * result = m * rotation about x by xRadian * rotation about y by yRadian.
     */
    public static float[] rotateByAngles(float[] m, float[] temp, float[] result, float xRadian, float yRadian) {
        // temp receives m * Rx and is then the left operand for the y step, so temp must differ
        // from both m and result.
        rotateAboutAxis(m, new float[16], temp, xRadian, 0);
        return rotateAboutAxis(temp, new float[16], result, yRadian, 1);
    }
}
