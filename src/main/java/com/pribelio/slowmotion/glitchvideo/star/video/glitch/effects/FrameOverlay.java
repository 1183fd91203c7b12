/*
 * Plays an image sequence as an overlay drawn after the main frame, holding one frame texture at a
 * time. prepare reads the frame name list, takes the scale from its last entry, sets up a 20 fps
 * timer and loads a transparent base texture. Each draw asks the timer which frame is due, swaps
 * in that texture, computes the matrix through applyScale and uploads the uniforms.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

/**
 * Handles timing and display of frame sequence overlays.
 */
abstract class FrameOverlay extends Effect {

  private static final String TAG = "FrameOverlay";
  protected final float[] transformMatrix = new float[16];
  protected final int frameRate;
  protected boolean looping;
  protected float scale = 1.0f;
  protected ArrayList<String> frameTextures;
  private final float[] tmpMatrix = new float[16];
  private final float[] tmpMatrix2 = new float[16];
  private FrameTimer frameTimer;
  /**
   * -1 means no texture is held; otherwise this is either a loaded frame or baseTexture, which
   * releaseFrame never deletes.
   */
  private int currentTexture = -1;
  private int frameCount = 0;
  private int colorLocation;
  private int currentFrame;
  private int mvpLocation;
  private int textureLocation;
  /**
   * Transparent texture shown until the first frame loads and again whenever a looping sequence
   * wraps around.
   */
  private int baseTexture;

  FrameOverlay(GlTextureRenderer renderer, int vertexShaderId) {
    super(renderer, vertexShaderId, 18, Effect.DrawPhase.POST_DRAW);
    frameRate = 20;
    currentFrame = -1;
    baseTexture = -1;
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    // The frame list must be set before loadLocations, which reads the scale from its last entry,
    // and before loadFrames, which counts it.
    frameTextures = getFrameSet().getFrameNames();
    loadLocations();
    loadFrames();
    baseTexture = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
    currentTexture = baseTexture;
  }

  /**
   * Gets the frame sequence to display.
   */
  protected abstract FrameSequence getFrameSet();

  @Override
  public long getDuration() {
    if (frameCount > 0) {
      // Frames divided by the rate, times 1e6: 40 frames at 20 fps give 2,000,000. Without frames
      // the result is -1.
      return (long) ((frameCount / (float) frameRate) * 1e6f);
    } else {
      return -1;
    }
  }

  protected void loadFrames() {
    // The last entry of the list holds the scale value, not a frame.
    frameCount = frameTextures.size() - 1;
    frameTimer = FrameTimer.createFromFps(frameRate);
    frameTimer.setStartTime(startTime);
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer textureBuffer, int textureId, int texStride) {
    // update runs first so the texture bound in applyUniforms is the frame due now.
    update();
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, vertexBuffer, vertexStride, texMatrix, textureBuffer,
        textureId, texStride);
    glContext.setEffectValue(scale);
    applyUniforms();
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

  @Override
  protected void loadLocations() {
    colorLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
    textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
    mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
    looping = false;
    scale = EffectResources.loadAspectRatio(EffectResources.getThemesPath(), frameTextures.get(frameTextures.size() - 1));
  }

  @Override
  protected void applyUniforms() {
    // applyScale must fill transformMatrix before it is uploaded below; the frame texture goes on
    // texture unit 1.
    applyScale();
    GlUtil.setUniform1f(colorLocation, 0.8f);
    GlUtil.bindTextureWithWrap(1, textureLocation, currentTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    GlUtil.setUniformMatrix4(mvpLocation, 1, false, transformMatrix, 0);
  }

  protected void applyScale() {
    glContext.applyEffect(1.5f, orientation, transformMatrix);
  }

  @Override
  public void release() {
    // The current frame is released while baseTexture still holds its id, so the comparison in
    // releaseFrame keeps the base texture from being deleted twice.
    releaseFrame();
    if (baseTexture >= 0) {
      GlUtil.deleteTexture(baseTexture);
      baseTexture = -1;
    }
    super.release();
  }

  @Override
  protected void update() {
    long frameNumber = frameTimer.getFrameCount();
    if (frameNumber > -1) {
      if (frameNumber >= frameCount) {
        // Without looping, the last frame's texture stays bound and the listener is called again
        // on every later draw.
        if (!looping) {
          // A sequence that does not loop ends here.
          listener.onRender();
          return;
        }

        releaseFrame();
        currentTexture = baseTexture;
      }

      // The frame index wraps: 10 frames and frame number 23 give frame 3. A texture is loaded
      // only when the index changes.
      int frame = (int) (frameNumber % frameCount);
      if (currentFrame != frame) {
        currentFrame = frame;
        loadCurrentFrame();
      }
    }
  }

  /**
   * Loads the current frame.
   */
  private void loadCurrentFrame() {
    releaseFrame();
    try {
      currentTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), frameTextures.get(currentFrame));
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
      currentTexture = EffectResources.loadEffect(EffectResources.getThemesPath(), frameTextures.get(0));
    }
  }

  /**
   * Unloads the current frame.
   */
  private void releaseFrame() {
    if (currentTexture >= 0 && currentTexture != baseTexture) {
      GlUtil.deleteTexture(currentTexture);
      currentTexture = -1;
    }
  }

}
