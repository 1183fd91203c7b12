/*
 * Loops the confetti sequence and sends a second overlay matrix rotated from the first. setSource
 * turns viewport and orientation into an edge offset for AspectOverlay to apply, and onSizeChanged
 * sets flipped. getDuration always reports -1.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

class SwayOverlay extends FrameSequenceEffect {

  private final float[] matrix2;
  private int mvpLocation2;

  SwayOverlay(GlTextureRenderer source) {
    super(source, 54, 31);
    looping = true;
    matrix2 = new float[16];
  }

  @Override
  protected FrameSequence getFilterType() {
    return FrameSequence.CONFETTI;
  }

  @Override
  protected void loadLocations() {
    super.loadLocations();
    mvpLocation2 = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix2");
  }

  @Override
  protected void applyUniforms() {
    super.applyUniforms();
    // Runs after the base uniforms. The second matrix is overlayMvpMatrix rotated by 3.14159 and is sent
    // as uOverlayMVPMatrix2.
    MatrixUtil.rotate(overlayMvpMatrix, matrix2, 3.14159f);
    GlUtil.setUniformMatrix4(mvpLocation2, 1, false, matrix2, 0);
  }

  @Override
  protected void setSource(ViewportInfo viewportInfo) {
    // Both offsets start at 0, which a portrait, non-reversed orientation keeps. Reversed outside
    // real landscape uses computeLeft, and reversed in real landscape uses computeMax with the
    // sign flipped. Other non-portrait cases use computeRight on wide screens, and computeLeft on
    // tall ones with the result moved to X.
    offsetY = 0;
    offsetX = 0;
    if (orientation.isReversed()) {
      if (!orientation.isRealLandscape()) {
        computeLeft(viewportInfo);
      } else {
        computeMax(viewportInfo);
        offsetY = -offsetY;
      }
    } else if (!orientation.isPortrait()) {
      if (viewportInfo.screenWidth < viewportInfo.screenHeight) {
        computeLeft(viewportInfo);
        // computeLeft gives a value at or below 0, so its negation makes offsetX at or above 0.
        offsetX = -offsetY;
        offsetY = 0;
      } else
        computeRight(viewportInfo);
    }
  }

  @Override
  protected void onSizeChanged() {
    if (orientation.isReversed()) {
      flipped = orientation.isRealLandscape();
    } else {
      Rect rect = glContext.getBounds();
      // The float cast avoids integer division: 1920 by 1080 gives 1.78 and sets flipped, while
      // 1440 by 1080 gives 1.33 and clears it.
      flipped = (float) rect.right / rect.bottom > 1.5f;
    }
  }

  private void computeLeft(ViewportInfo info) {
    float w0 = info.screenHeight;
    float h1 = info.imageWidth;
    float scale = Math.min(info.scaleX, info.scaleY);
    if (info.screenWidth > info.screenHeight)
      w0 = info.screenWidth;

    // w0 is the longer screen side and the result never exceeds 0. With w0 1920, imageWidth 1080,
    // scale 1.5 and factor 1, the product is 1620, so the offset is -300/1920, about -0.156.
    offsetY = -Math.abs((w0 - (h1 * scale * info.scaleFactor)) / w0);
  }

  private void computeMax(ViewportInfo info) {
    float w0 = info.screenHeight;
    float h1 = info.imageWidth;
    float scale = Math.max(info.scaleX, info.scaleY);
    if (info.screenWidth > info.screenHeight)
      w0 = info.screenWidth;

    offsetY = -Math.abs((w0 - (h1 * scale * info.scaleFactor)) / w0);
  }

  private void computeRight(ViewportInfo info) {
    float w0 = info.screenWidth;
    float h1 = info.imageHeight;
    float scale = Math.max(info.scaleX, info.scaleY);
    // Here w0 is the shorter screen side, paired with the image height and the larger scale.
    if (info.screenWidth > info.screenHeight)
      w0 = info.screenHeight;

    offsetY = -Math.abs((w0 - (h1 * scale * info.scaleFactor)) / w0);
  }

  @Override
  public long getDuration() {
    return -1;
  }

}
