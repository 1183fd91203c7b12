/*
 * Computes scale and offset factors that fit a video inside a view while keeping its aspect ratio,
 * and builds matrices from them with MatrixUtil. configure must run with the video size before
 * transform or transformScaled, because it fills scaleX, scaleY and the offsets. applyRotation
 * sets the rotation that transform and rotate read. Each method writes its product into target and
 * uses the preallocated matrix fields as scratch space.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

public class VideoTransform {
    private static final String TAG = "VideoTransform";
    /**
     * These stay 0 with the no-argument constructor until configure runs.
     */
    public float scaleX;
    public float scaleY;
    private int fitMode;
    private float translateX;
    private float translateY;
    private float rotation;

    private final float[] scaleMatrix = new float[16];
    private final float[] translateMatrix = new float[16];
    private final float[] combinedMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private int mirrored;

    private float viewHeight = 0;
    private float viewWidth = 0;

    public VideoTransform() {
        MatrixUtil.setIdentity(combinedMatrix);
    }

    public VideoTransform(float viewWidth, float viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        scaleX = scaleY = 1.0f;
        fitMode = 0;
        translateX = translateY = 0;
        MatrixUtil.setIdentity(combinedMatrix);
    }

    public void configure(float videoWidth, float videoHeight, int isMirrored) {
        mirrored = isMirrored;
        // With no view size known, the video size becomes the view size, giving a fit with scale 1
        // and no offset.
        if (viewWidth != 0 && viewHeight != 0) {

            computeScale(videoWidth, videoHeight);
            computeTranslation(videoWidth, videoHeight);
        } else {
            this.viewWidth = videoWidth;
            this.viewHeight = videoHeight;
            scaleX = scaleY = 1.0f;
            fitMode = 0;
            translateX = translateY = 0;
        }
    }

    public int applyRotation(int videoRotation) {
        // Below API 21, the rotation is kept here in radians, about a quarter turn for 90 or 270
        // degrees, and 0 is returned. From API 21 on, the caller gets the degrees back and no
        // rotation is stored.
        if (Build.VERSION.SDK_INT < 21) {
            if (videoRotation == 90) {
                rotation = -1.570795F;
            } else if (videoRotation == 270) {
                rotation = 1.570795F;
            } else {
                rotation = 0;
            }
            return 0;
        } else {
            rotation = 0;
            return videoRotation;
        }
    }

    public float getRotation() {
        return rotation;
    }

    /*
     * Public transformation APIs
     */
    public void transform(float[] baseMatrix, float[] target) {
        // A nonzero rotation is a quarter turn, so transformRotated swaps the x and y roles of the
        // scale and offset.
        if (rotation != 0) {
            transformRotated(baseMatrix, target);
            return;
        }

        float[] translate = new float[]{translateX, -translateY, 0};
        float[] scale = new float[]{scaleX, scaleY, 0};
        MatrixUtil.setTranslationMatrix(translate, translateMatrix);
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        // The order is base × translate × scale, so vertices are scaled first and then offset.
        MatrixUtil.multiplyMatrices(baseMatrix, translateMatrix, combinedMatrix);
        MatrixUtil.multiplyMatrices(combinedMatrix, scaleMatrix, target);
    }

    private void transformRotated(float[] baseMatrix, float[] target) {
        float[] translate = new float[]{-translateY, translateX, 0};
        float[] scale = new float[]{scaleY, scaleX, 0};
        MatrixUtil.setTranslationMatrix(translate, translateMatrix);
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        MatrixUtil.multiplyMatrices(baseMatrix, translateMatrix, combinedMatrix);
        MatrixUtil.multiplyMatrices(combinedMatrix, scaleMatrix, target);
    }

    public void rotate(float[] baseMatrix, float[] target) {
        MatrixUtil.setRotationMatrix(rotation, rotationMatrix);
        MatrixUtil.multiplyMatrices(baseMatrix, rotationMatrix, target);
    }

    public void transformScaled(float[] baseMatrix, float[] target, boolean isRotated) {
        float[] scale = new float[]{scaleX, scaleY, 0};
        // A nonzero mirrored value swaps the two scale factors.
        if (mirrored != 0) {
            scale[0] = scaleY;
            scale[1] = scaleX;
        }
        MatrixUtil.setScaleMatrix(scale, scaleMatrix);
        MatrixUtil.multiplyMatrices(baseMatrix, scaleMatrix, target);
    }

    /**
     * Private functions
     */
    private void computeTranslation(float videoWidth, float videoHeight) {

        // Ratios are multiplied by 10 and truncated, so aspect ratios closer than 0.1 count as
        // equal and get no offset. For example, a 1080x1920 view against a 720x1280 video gives
        // 5.625 - 5.625 = 0.
        float viewRatio = (viewWidth / viewHeight) * 10;
        float videoRatio = (videoWidth / videoHeight) * 10;

        int checkSame = (int) (viewRatio - videoRatio);
        if (checkSame == 0) {
            translateX = translateY = 0;
            return;
        }

        // Otherwise each offset is half the amount its axis was shrunk. For a scaleX of 0.32,
        // translateX is about 0.34 and translateY is 0.
        translateX = Math.abs((1.0f - scaleX) / 2.0f);
        translateY = -Math.abs((1.0f - scaleY) / 2.0f);
    }

    private void computeScale(float videoWidth, float videoHeight) {
        // Fits the video's height to the view first. If that is too wide, the width is shrunk;
        // otherwise the video is fitted to the width. Example: a 1080x1920 view with a 1920x1080
        // video gives a scaled width of 3413, which is over 1080, so scaleX = 1080/3413 ≈ 0.32 and
        // scaleY = 1. Both factors end at 1 or below, and one is exactly 1.
        float scaledVideoWidth = viewHeight * videoWidth / videoHeight;
        float scaledVideoHeight;
        if (scaledVideoWidth > viewWidth) {
            fitMode = 211;
            scaledVideoHeight = viewHeight;
        } else {
            fitMode = 212;
            scaledVideoHeight = viewWidth * videoHeight / videoWidth;
            scaledVideoWidth = viewWidth;
        }
        scaleX = viewWidth / scaledVideoWidth;
        scaleY = viewHeight / scaledVideoHeight;
    }
}
