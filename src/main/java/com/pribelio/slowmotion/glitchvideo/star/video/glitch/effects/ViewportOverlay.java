/*
 * Feeds the rendered picture back into the shader. Each draw binds the texture viewportId on unit
 * 1 as sTexture0, draws, then copies the viewport region of the framebuffer into that same
 * texture, so the next draw samples what the previous one produced. computeViewport runs at
 * prepare and whenever the renderer reports an active viewport. It records the region's corner and
 * how far the region lies off screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

class ViewportOverlay extends Effect {

  private static final String TAG = "ViewportOverlay";
  private int viewportId;
  private int colorLocation;
  private int textureLocation;
  private int mvpLocation;
  private int paddingX;
  private int paddingY;
  int width;
  int height;
  int left;
  int top;
  private float[] identity = new float[16];

  protected ViewportOverlay() {
    super(null, 0, 0, null);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    colorLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
    mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
    viewportId = GlTextureRenderer.createTexture2D();
    Matrix.setIdentityM(identity, 0);
    computeViewport();
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    GlUtil.setUniform1f(colorLocation, 0.79f);
    GlUtil.bindTextureWithWrap(1, textureLocation, viewportId, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    // The copy keeps the caller's texMatrix intact. Entries 12 and 13 hold the X and Y translation
    // of an OpenGL column-major matrix, so zeroing them leaves only scale and rotation.
    float[] overlayMatrix = texMatrix.clone();
    overlayMatrix[13] = 0;
    overlayMatrix[12] = 0;
    GlUtil.setUniformMatrix4(mvpLocation, 1, false, overlayMatrix, 0);
    // The uniforms above were set from the old region; a recomputed region applies to the copy
    // below.
    if (glContext.isViewportActive()) {
      Log.v(TAG, "Viewport Changed:" + glContext.getViewportRect());
      computeViewport();
    }
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    // In the off-screen case, left -120 and width 1080 shrink the size to 960, and paddingX 120 is
    // passed as the copy's first offset.
    if (left >= 0 && top >= 0) {
      GlUtil.copyTexImage(viewportId, left, top, width + left, height + top);
    } else {
      // Copy only the visible part when the viewport starts off screen.
      glContext.setSize(width - paddingX, height - paddingY);
      glContext.beginViewportAt(left, top, false);
      GlUtil.copyTexSubImage(viewportId, paddingX, paddingY, width - paddingX, height - paddingY);
    }
  }

  private void computeViewport() {
    Rect rect = glContext.getViewportRect();
    // The copied size is fixed at 1080 by 1920 whatever the rect's size; only the corner comes
    // from the viewport rect, which is read before endViewport is called.
    width = 1080;
    height = 1920;
    left = rect.left;
    top = rect.top;
    glContext.endViewport();
    Log.v(TAG, "Viewport Before X:" + left + " Y:" + top);
    // Padding is the part off screen: left -120 gives paddingX 120. Padding is zero for
    // non-negative values.
    paddingX = 0;
    paddingY = 0;
    if (left < 0)
      paddingX = -left;

    if (top < 0)
      paddingY = -top;

    Log.v(TAG, "Viewport Padding:" + paddingX + " : " + paddingY);
    Log.v(TAG, "Viewport After X:" + left + " Y:" + top);
  }

}
