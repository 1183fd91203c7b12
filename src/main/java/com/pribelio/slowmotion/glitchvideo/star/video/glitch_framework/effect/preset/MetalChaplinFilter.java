/*
 * Draws a glitch effect that combines the base draw stage with a shader pass sampling a noise
 * texture, three overlay textures and a tmap texture. initProgram first runs
 * BaseFilter.initProgram and then loads the textures and uniform locations, so render needs a
 * successful initProgram first. Each render call runs the draw stage and the effect quad in an
 * order chosen by isLastPass, wrapping both in the overlay framebuffer when overlayTexture is set.
 * The random noise rotation, opacity and offset are kept in fields and change only when the
 * throttle ticks, so calls between ticks reuse the same values.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinFilter extends BaseFilter {
   /**
    * Gates updateMatrices; between ticks the previous matrices and random values stay in force.
    */
   private final FrameThrottle throttle = FrameThrottle.ofRate(10);
   private int overlay1Texture;
   private int overlay2Texture;
   private int overlay3Texture;
   private int tmapTexture;
   private int noiseTexture;
   private int noiseOpacityLocation;
   private int translateLocation;
   private int texture02Location;
   private int texture03Location;
   private int textureTmLocation;
   private int noiseMatrixLocation;
   private int scaleMatrixLocation;
   private int texture0Location;
   private int texture00Location;
   private final Random random = new Random();
   /**
    * noiseMatrix and scaleMatrix are uploaded as uniforms, while tempMatrixA and tempMatrixB are
    * only scratch space for building scaleMatrix.
    */
   private final float[] noiseMatrix = new float[16];
   private final float[] scaleMatrix = new float[16];
   private final float[] tempMatrixA = new float[16];
   private final float[] tempMatrixB = new float[16];
   /**
    * Kept in [-1, 1) and [0, 0.5) respectively by updateMatrices.
    */
   private float translateValue;
   private float noiseOpacity;

   MetalChaplinFilter(GlTextureRenderer glRenderer) {
      super(401, glRenderer);
   }

   @Override
   public boolean initProgram() {
      // If the base setup fails, textures are not loaded and false is returned; a
      // GlProgramException from loadResources also yields false after printing its trace.
      if (super.initProgram()) {
         try {
            this.loadResources();
            return true;
         } catch (GlProgramException e) {
            e.printStackTrace();
         }
      }

      return false;
   }

   @Override
   public void render(float[] mvpMatrix, FloatBuffer vertices, int vertexCount, int texCount, float[] texMatrix, FloatBuffer indices, int texIndexCount, int totalIndices, boolean isLastPass) {
      // preDraw starts false unless the draw stage is in PRE_DRAW phase, so this block runs at
      // most once per initProgram, drawing the stage offscreen before any effect pass. If the
      // effect is disabled, that first call ends here.
      if (!this.preDraw) {
         this.preDraw = true;
         // The second argument is true only when angle is 90 or 270.
         this.glContext.setupOffscreenTexture(true, this.angle == 90 || this.angle == 270);
         this.drawStage.draw(mvpMatrix, vertices, vertexCount, texCount, texMatrix, indices, texIndexCount, totalIndices);
         this.glContext.beginViewport();
         if (!this.glContext.isEffectEnabled()) {
            return;
         }
      }

      // The draw stage and the effect pass run in opposite order depending on the pass
      if (isLastPass) {
         // On the last pass the stage is drawn first, then the effect quad is drawn over the
         // viewport with last-stage uniforms.
         this.glContext.setupOffscreenTexture(true, this.angle == 90 || this.angle == 270);
         this.drawStage.draw(mvpMatrix, vertices, vertexCount, texCount, texMatrix, indices, texIndexCount, totalIndices);
         this.glContext.beginViewport();
         // overlayTexture stays -1 until setOverlayTexture is called, so the framebuffer bind and
         // the matching unbind below only happen once an overlay is set.
         if (this.overlayTexture > -1) {
            this.glContext.bindTextureToFramebuffer(this.overlayTexture, this.angle == 90 || this.angle == 270);
         }

          // The effect uses the filter's own quad buffers rather than the caller's vertices and
          // indices.
          this.glContext.prepareExtendedDrawDefault(this.shaderProgram, this.quad.vertexBuffer, this.quad.textureBuffer, texCount, totalIndices);
          this.bindUniforms(true);
          this.glContext.drawExtendedElements(this.shaderProgram, this.quad.indexBuffer, this.quad.indexCount);
          if (this.overlayTexture > -1) {
            this.glContext.unbindFramebuffer();
         }
      } else {
            // On other passes the effect quad is drawn offscreen first with non-last uniforms, and
            // the stage is drawn afterwards.
            this.glContext.setupOffscreenTexture(true, this.angle == 90 || this.angle == 270);
            this.glContext.prepareExtendedDrawDefault(this.shaderProgram, this.quad.vertexBuffer, this.quad.textureBuffer, texCount, totalIndices);
            this.bindUniforms(false);
            this.glContext.drawExtendedElements(this.shaderProgram, this.quad.indexBuffer, this.quad.indexCount);
            this.glContext.beginViewport();
            if (this.overlayTexture > -1) {
               this.glContext.bindTextureToFramebuffer(this.overlayTexture, this.angle == 90 || this.angle == 270);
            }

            this.drawStage.draw(mvpMatrix, vertices, vertexCount, texCount, texMatrix, indices, texIndexCount, totalIndices);
         if (this.overlayTexture > -1) {
            this.glContext.unbindFramebuffer();
         }
      }

   }

   /**
    * BaseFilter.initProgram calls releaseProgram, so this override also runs on each re-init and
    * deletes the previous textures before loadResources loads new ones.
    */
   @Override
   public void releaseProgram() {
      super.releaseProgram();
      GlUtil.deleteTexture(this.overlay1Texture);
      GlUtil.deleteTexture(this.overlay2Texture);
      GlUtil.deleteTexture(this.overlay3Texture);
      GlUtil.deleteTexture(this.noiseTexture);
      GlUtil.deleteTexture(this.tmapTexture);
   }

   /**
    * Needs shaderProgram already set by the base initProgram; each uniform name must match a name
    * declared in that shader.
    */
   private void loadResources() {
      this.noiseTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_noise);
      this.overlay1Texture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay1);
      this.overlay2Texture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay2);
      this.overlay3Texture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay3);
      this.tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_tmap);
      this.translateLocation = GlUtil.getUniformLocation(this.shaderProgram.program, "translateValue");
      this.noiseOpacityLocation = GlUtil.getUniformLocation(this.shaderProgram.program, "noiseOpacity");
      this.noiseMatrixLocation = GlUtil.getUniformLocation(this.shaderProgram.program, "noiseOverlayMatrix");
      this.scaleMatrixLocation = GlUtil.getUniformLocation(this.shaderProgram.program, "scaleOverlayMatrix");
      this.textureTmLocation = GlUtil.getUniformLocation(this.shaderProgram.program, "sTextureTM");
      this.texture0Location = GlUtil.getUniformLocation(this.shaderProgram.program, "sTexture0");
      this.texture00Location = GlUtil.getUniformLocation(this.shaderProgram.program, "sTexture00");
      this.texture02Location = GlUtil.getUniformLocation(this.shaderProgram.program, "sTexture02");
      this.texture03Location = GlUtil.getUniformLocation(this.shaderProgram.program, "sTexture03");
   }

    /**
     * The flag only changes how updateMatrices builds scaleMatrix; the texture bindings are the
     * same either way.
     */
    private void bindUniforms(boolean isLastStage) {
        this.updateMatrices(isLastStage);
        GlUtil.setUniform1f(this.translateLocation, this.translateValue);
        GlUtil.setUniform1f(this.noiseOpacityLocation, this.noiseOpacity);
        GlUtil.setUniformMatrix4(this.noiseMatrixLocation, 1, false, this.noiseMatrix, 0);
        GlUtil.setUniformMatrix4(this.scaleMatrixLocation, 1, false, this.scaleMatrix, 0);
        // Each sampler gets its own texture unit, from 2 to 6, with a wrap mode per texture, so
        // the overlays can tile, stretch or clamp differently.
        GlUtil.bindTextureWithWrap(2, this.texture0Location, this.noiseTexture, GlTextureRenderer.TextureMode.LINEAR);
        GlUtil.bindTextureWithWrap(3, this.texture00Location, this.overlay1Texture, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.bindTextureWithWrap(5, this.texture02Location, this.overlay2Texture, GlTextureRenderer.TextureMode.LINEAR);
        GlUtil.bindTextureWithWrap(6, this.texture03Location, this.overlay3Texture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(4, this.textureTmLocation, this.tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    }

    // Picks a new random noise rotation, opacity and offset whenever the throttle allows
    private void updateMatrices(boolean isLastStage) {
        if (this.throttle.tryTick()) {
            MatrixUtil.setIdentity(this.noiseMatrix);
            MatrixUtil.setIdentity(this.tempMatrixA);
            MatrixUtil.setIdentity(this.tempMatrixB);
            // Picks a whole number of degrees from 0 to 359 and converts it to radians; for
            // example 90 becomes about 1.5708.
            float rotationRadians = (float)(this.random.nextInt(360) * 3.141592653589793D / 180.0D);
            MatrixUtil.setRotationMatrix(rotationRadians, this.noiseMatrix);
            // Opacity lies in [0, 0.5); for example nextFloat 0.6 gives 0.3.
            this.noiseOpacity = this.random.nextFloat() / 2.0F;
            // Maps nextFloat from [0, 1) to [-1, 1); for example 0.25 gives -0.5.
            this.translateValue = this.random.nextFloat() * 2.0F - 1.0F;
            if (!isLastStage) {
                // 1.570795 is about π/2, a quarter turn.
                MatrixUtil.rotate(this.tempMatrixA, this.tempMatrixB, 1.570795F);
            }

            // The last stage offsets along x; the other stage offsets along y, with quarter-turn
            // rotations applied around that offset.
            if (isLastStage) {
                MatrixUtil.translate(this.tempMatrixB, this.tempMatrixA, this.translateValue, 0.0F);
            } else {
                MatrixUtil.translate(this.tempMatrixB, this.tempMatrixA, 0.0F, this.translateValue);
                MatrixUtil.rotate(this.tempMatrixA, this.scaleMatrix, 1.570795F);
                MatrixUtil.copyMatrix(this.scaleMatrix, this.tempMatrixA);
            }

            // The Orientation from setRotation is applied only here, so a rotation change takes
            // effect at the next throttle tick.
            MatrixUtil.rotate(this.tempMatrixA, this.scaleMatrix, this.rotation.getAngle());
        }

    }
}
