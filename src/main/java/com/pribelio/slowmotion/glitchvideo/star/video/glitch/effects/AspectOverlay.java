/*
 * Builds the overlay transform that keeps frame-sequence overlays in proportion on screen.
 * FrameOverlay calls applyScale on each draw. It resets the three matrices, scales Y up or down by
 * the aspect ratio and shifts toward an edge by the offsetX and offsetY that subclasses set. It
 * then applies the per-axis multipliers from glContext and rotates by the orientation angle,
 * leaving the result in transformMatrix.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

/**
 * Handles the differences between android aspect ratios by setting scaling in the shaders appropriately.
 */
abstract class AspectOverlay extends FrameOverlay {

  private static final String TAG = "AspectOverlay";
  private final boolean landscape;
  protected float offsetX = 0.0f;
  protected float offsetY = 0.0f;

  private final float[] modelMatrix = new float[16];
  private final float[] tempMatrix = new float[16];
  private final float[] scaleVector = new float[3];

  AspectOverlay(GlTextureRenderer renderer, int vertexShaderId) {
    super(renderer, vertexShaderId);
    Rect rect = glContext.getSizeRect();
    // Read once here from the size rect; later size changes do not update it.
    landscape = rect.right < rect.bottom;
  }

  @Override
  protected void applyScale() {
    float ratio = glContext.getAspectRatio();
    MatrixUtil.setIdentity(transformMatrix);
    MatrixUtil.setIdentity(modelMatrix);
    MatrixUtil.setIdentity(tempMatrix);

    // When the effect is enabled, the landscape field decides whether Y is divided or multiplied
    // by the ratio; otherwise the live orientation decides. With ratio 1.5 and scale 1, Y becomes
    // 0.667 or 1.5.
    if (glContext.isEffectEnabled()) {
      if (!landscape) {
        scaleVector[0] = 1;
        scaleVector[1] = scale / ratio;
        scaleVector[2] = 1;
      } else {
        scaleVector[0] = 1;
        scaleVector[1] = scale * ratio;
        scaleVector[2] = 1;
      }
    } else {
      if (orientation.isRealLandscape()) {
        scaleVector[0] = 1;
        scaleVector[1] = scale / ratio;
        scaleVector[2] = 1;
      } else {
        scaleVector[0] = 1;
        scaleVector[1] = scale * ratio;
        scaleVector[2] = 1;
      }
    }

    // before scale
    float xOffset = 0.0f;
    float yOffset = 0.0f;
    // offset X
    if (offsetX != 0.0f) {
      if (offsetX > 0.0f)
        xOffset = offsetX - scaleVector[0];
      else
        xOffset = scaleVector[0] + offsetX;
    }

    // offset Y
    if (offsetY != 0.0f) {
      if (offsetY > 0.0f)
        yOffset = offsetY - scaleVector[1];
      else
        yOffset = scaleVector[1] + offsetY;
    }

    scaleVector[0] = scaleVector[0] * glContext.getEffectOffsetX();
    scaleVector[1] = scaleVector[1] * glContext.getEffectOffsetY();

    // Negating both axes equals a 180-degree turn. It is applied only for the front camera outside
    // real landscape while the effect is off.
    if (!glContext.isEffectEnabled() && orientation.isFrontCamera() && !orientation.isRealLandscape()) {
      // fix front camera
      scaleVector[0] = scaleVector[0] * -1;
      scaleVector[1] = scaleVector[1] * -1;
    }

    MatrixUtil.translate(modelMatrix, transformMatrix, xOffset, yOffset);
    MatrixUtil.setScaleMatrix(scaleVector, tempMatrix);

    // tempMatrix is reused for the rotation after its scale has been multiplied in, so these calls
    // must stay in this order.
    MatrixUtil.multiplyMatrices(transformMatrix, tempMatrix, modelMatrix);
    MatrixUtil.setRotationMatrix(orientation.getAngle(), tempMatrix);
    MatrixUtil.multiplyMatrices(modelMatrix, tempMatrix, transformMatrix);
  }

}
