/*
 * Frame animation base that builds its own overlay projection from the viewport. It scales the y
 * axis by the animation aspect relative to the context's aspect ratio, optionally shifts the
 * overlay by offsetX and offsetY, and scales by the context's effect offsets. It then mirrors for
 * the front camera in one case and rotates by the orientation angle. The portrait flag is read
 * once from the context bounds at construction.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

/**
 * Base class for a frame animation whose projection follows the viewport
 */
abstract class ViewportFilter extends FrameAnimationFilter {
    private static final String TAG = ViewportFilter.class.getSimpleName();

    // Viewport alterations
    protected float offsetX = 0, offsetY = 0;
    /**
     * Scratch arrays overwritten on every applyProjection call, together with mvpMatrix.
     */
    private final float[] translationMatrix = new float[16], scaleMatrix = new float[16];
    private final float[] scaleVector = new float[3];

    private final boolean isPortrait;

    ViewportFilter(GlTextureRenderer renderer, int id) {
        super(renderer, id);
        Rect bounds = glContext.getBounds();
        // Decided once in the constructor, so a later change of bounds does not update it.
        isPortrait = bounds.right < bounds.bottom;
    }

    @Override protected void applyProjection() {
        // The ratio is read on every projection, and onPrepare calls this each draw, so context
        // changes apply on the next draw.
        float ratio = glContext.getAspectRatio();
        MatrixUtil.setIdentity(mvpMatrix);
        MatrixUtil.setIdentity(translationMatrix);
        MatrixUtil.setIdentity(scaleMatrix);
        // With the effect on, the fixed portrait flag picks the formula; with it off, the live
        // orientation's landscape test does.
        if (glContext.isEffectEnabled()) {
            if (!isPortrait) {
                scaleVector[0] = 1;
                // Example: aspect 1.5 and ratio 0.75 give a y scale of 2.0 here, or 1.125 in the
                // aspect * ratio branch.
                scaleVector[1] = (aspect / ratio);
                scaleVector[2] = 1;
            } else {
                scaleVector[0] = 1;
                scaleVector[1] = (aspect * ratio);
                scaleVector[2] = 1;
            }
        } else {
            if (orientation.isRealLandscape()) {
                scaleVector[0] = 1;
                scaleVector[1] = (aspect / ratio);
                scaleVector[2] = 1;
            } else {
                scaleVector[0] = 1;
                scaleVector[1] = (aspect * ratio);
                scaleVector[2] = 1;
            }
        }

        float tx = 0, ty = 0;
        // The offset is pulled toward the centre by the scale. For example, offsetX 0.8 with scale
        // 1 gives tx -0.2, and -0.8 gives 0.2; a zero offset leaves tx at 0.
        if (offsetX != 0) {
            // Update the offset relative to the new aspect changes in configuration
            if (offsetX > 0) {
                tx = offsetX - scaleVector[0];
            } else {
                tx = offsetX + scaleVector[0];
            }
        }
        if (offsetY != 0) {
            if (offsetY > 0) {
                ty = offsetY - scaleVector[1];
            } else {
                ty = offsetY + scaleVector[1];
            }
        }

        // The effect offsets are applied after tx and ty are computed, so they change the scale
        // but not the translation.
        scaleVector[0] *= glContext.getEffectOffsetX();
        scaleVector[1] *= glContext.getEffectOffsetY();
        // Check if the user specified an orientation but not a gl effect,
        // we only want to mirror the inner rectangle
        if (!glContext.isEffectEnabled() && orientation.isFrontCamera() && !orientation.isRealLandscape()) {
            // Negating both axes flips the overlay through the origin, and this happens only when
            // no effect is on, the camera is front-facing and the device is not in real landscape.
            scaleVector[0] *= -1;
            scaleVector[1] *= -1;
        }
        MatrixUtil.translate(translationMatrix, mvpMatrix, tx, ty);
        MatrixUtil.setScaleMatrix(scaleVector, scaleMatrix);
        MatrixUtil.multiplyMatrices(mvpMatrix, scaleMatrix, translationMatrix);

        // scaleMatrix is reused here to hold the rotation by the orientation angle.
        MatrixUtil.setRotationMatrix(orientation.getAngle(), scaleMatrix);
        MatrixUtil.multiplyMatrices(translationMatrix, scaleMatrix, mvpMatrix);
    }
}
