/*
 * Loops the cashing animation with no fixed duration, moving it up or down by an offset computed
 * for landscape placements.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

/**
 * A looping frame sequence whose vertical offset is computed from the viewport and the orientation.
 */
class TiltOverlay extends FrameSequenceEffect {

  TiltOverlay(GlTextureRenderer source) {
    super(source, 55);
    looping = true;
  }

  @Override
  protected FrameSequence getFilterType() {
    return FrameSequence.CASHING_ANIMATION;
  }

  @Override
  protected void setSource(ViewportInfo viewportInfo) {
    // Reversed orientations get an offset only in real landscape, negated at ANGLE_180.
    // Non-reversed ones get it whenever they are not portrait, and all others keep 0.
    offsetY = 0;
    offsetX = 0;
    if (orientation.isReversed()) {
      if (orientation.isRealLandscape()) {
        computeRotation(viewportInfo);
        if (orientation == Orientation.ANGLE_180) {
          offsetY = -offsetY;
        }
      }
    } else if (!orientation.isPortrait()) {
      computeRotation(viewportInfo);
    }
  }

  private void computeRotation(ViewportInfo info) {
    float w0 = info.screenWidth;
    float h1 = info.imageHeight;
    float scale = Math.max(info.scaleX, info.scaleY);
    if (info.screenWidth > info.screenHeight)
      w0 = info.screenHeight;

    // w0 is the shorter screen side and the result is never negative. With w0 1080, imageHeight
    // 720, scale 1.25 and factor 1, the product is 900, so the offset is 180/1080, about 0.167.
    offsetY = Math.abs((w0 - (h1 * scale * info.scaleFactor)) / w0);
  }

  @Override
  public long getDuration() {
    return -1;
  }

}
