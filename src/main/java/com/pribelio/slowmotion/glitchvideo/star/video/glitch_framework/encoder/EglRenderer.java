/*
 * Fits a content rectangle inside a stored view size and turns the result into scale and
 * translation matrices that are multiplied onto a caller's matrix. setViewport records the view
 * size on its first call with a zero view; later calls derive scaleX and scaleY in computeFit and
 * then the offsets in computeTranslation. transform builds its matrices from those fields and
 * swaps the axes when setRotation has stored a nonzero angle. The three scratch matrices are
 * overwritten on every call, so concurrent calls on one instance would share them.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

public class EglRenderer {
    public float scaleX;
    public float scaleY;
    private static final String TAG = "EglRenderer";
    private final float[] scaleMatrix = new float[16];
    private final float[] translateMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotateMatrix = new float[16];
    private float rotationRad;
    private float viewHeight = 0f;
    private float viewWidth = 0f;
    private int fitMode;
    private float translateX;
    private float translateY;

    /**
     * The view size stays zero here, so the first setViewport call only records its arguments as
     * the view.
     */
    public EglRenderer() {
        MatrixUtil.setIdentity(tempMatrix);
    }

    public EglRenderer(float width, float height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.scaleX = 1;
        this.scaleY = 1;
        this.fitMode = 0;
        this.translateX = 0;
        this.translateY = 0;
        MatrixUtil.setIdentity(tempMatrix);
    }

    public void setViewport(float width, float height, int degrees) {
        if (viewWidth == 0 || viewHeight == 0) {
            this.viewWidth = width;
            this.viewHeight = height;
            this.scaleX = 1;
            this.scaleY = 1;
            this.fitMode = 0;
            this.translateX = 0;
            this.translateY = 0;
        } else {
            // computeFit must run first because computeTranslation reads the scaleX and scaleY it
            // sets.
            computeFit(width, height);
            computeTranslation(width, height);
        }
    }

    /**
     * Below API 21 the angle is kept here as radians (about a quarter turn, negative for 90 and
     * positive for 270, zero otherwise) and 0 is returned. From API 21 the stored angle is zero
     * and the degrees go back to the caller unchanged.
     */
    public int setRotation(int degrees) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (degrees == 90) {
                rotationRad = -1.570795F;
            } else if (degrees == 270) {
                rotationRad = 1.570795F;
            } else {
                rotationRad = 0f;
            }
            return 0;
        } else {
            rotationRad = 0;
            return degrees;
        }
    }

    public float getRotation() {
        return rotationRad;
    }

    /**
     * With a stored angle the swapped-axis variant is used; otherwise dest is source times
     * translation times scale.
     */
    public void transform(float[] source, float[] dest) {
        if (rotationRad != 0) {
            applyRotated(source, dest);
        } else {
            // computeTranslation stores translateY as zero or negative, so negating it gives a Y
            // offset of zero or more.
            float[] translate = {translateX, -translateY, 0};
            float[] scale = {scaleX, scaleY, 0f};
            MatrixUtil.setTranslationMatrix(translate, translateMatrix);
            MatrixUtil.setScaleMatrix(scale, scaleMatrix);
            MatrixUtil.multiplyMatrices(source, translateMatrix, tempMatrix);
            MatrixUtil.multiplyMatrices(tempMatrix, scaleMatrix, dest);
        }
    }

    private void applyRotated(float[] source, float[] dest) {
        // For a quarter turn the X offset takes -translateY, the Y offset takes translateX, and
        // the two scale factors trade places.
        float[] translate = {-translateY, translateX, 0};
        float[] scale = {scaleY, scaleX, 0f};
        MatrixUtil.setTranslationMatrix(translate, translateMatrix);
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        MatrixUtil.multiplyMatrices(source, translateMatrix, tempMatrix);
        MatrixUtil.multiplyMatrices(tempMatrix, scaleMatrix, dest);
    }

    public void applyRotation(float[] source, float[] dest) {
        MatrixUtil.setRotationMatrix(rotationRad, rotateMatrix);
        MatrixUtil.multiplyMatrices(source, rotateMatrix, dest);
    }

    /**
     * Unlike the two-argument transform, scale is multiplied before translation here, and
     * skipTranslation zeroes both offsets so only the scale applies.
     */
    public void transform(float[] source, float[] dest, boolean skipTranslation) {
        float[] translate = {translateX, -translateY, 0};
        if (skipTranslation) {
            translate[0] = 0;
            translate[1] = 0;
        }
        float[] scale = {scaleX, scaleY, 0f};
        MatrixUtil.setTranslationMatrix(translate, translateMatrix);
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        MatrixUtil.multiplyMatrices(source, scaleMatrix, tempMatrix);
        MatrixUtil.multiplyMatrices(tempMatrix, translateMatrix, dest);
    }

    private void computeTranslation(float width, float height) {
        // Aspect ratios are compared after multiplying by 10 and truncating to int, so a
        // difference under 0.1 counts as equal: view ratio 1.0 against content ratio 1.05 gives
        // (int)(-0.5) = 0, and no offset.
        if ((int) ((viewWidth / viewHeight) * 10 - (width / height) * 10) == 0) {
            this.translateX = 0;
            this.translateY = 0;
        } else {
            // The offset is half the unused fraction: scaleX 0.5 gives translateX 0.25.
            float scaleOffsetX = (1 - scaleX) / 2;
            float scaleOffsetY = (1 - scaleY) / 2;
            this.translateX = Math.abs(scaleOffsetX);
            this.translateY = -Math.abs(scaleOffsetY);
        }
    }

    private void computeFit(float width, float height) {
        float scaledWidth, scaledHeight;
        // Compares the content width, scaled to the view height, with the view width. For a
        // 1000x1000 view and 1920x1080 content, 1000*1920/1080 ≈ 1777.8 > 1000, so fitMode becomes
        // 211, scaleX ≈ 0.5625 and scaleY is 1.
        if ((this.viewHeight * width / height) > viewWidth) {
            fitMode = 211;
            scaledWidth = (width * this.viewHeight) / height;
            scaledHeight = this.viewHeight;
        } else {
            fitMode = 212;
            scaledWidth = viewWidth;
            scaledHeight = (height * viewWidth) / width;
        }
        // Either branch leaves one factor at 1 and the other at 1 or less.
        this.scaleX = this.viewWidth / scaledWidth;
        this.scaleY = this.viewHeight / scaledHeight;
    }
}
