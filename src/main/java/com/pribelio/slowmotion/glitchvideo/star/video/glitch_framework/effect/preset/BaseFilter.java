package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.ShaderProvider;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects.RenderPass;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.TexturedShaderProgram;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

/**
 * Base for preset filters: holds the shader program chosen by target and the draw stage it is
 * combined with. setDrawStage must be called before initProgram, which reads the stage.
 */
public abstract class BaseFilter {
   private static final String TAG = "BaseFilter";
   protected RenderPass drawStage;
   protected FrameBuffer quad;
   protected final GlTextureRenderer glContext;
   protected final int target;
   int angle;
   protected TexturedShaderProgram shaderProgram;
   protected boolean preDraw;
   protected Orientation rotation;
   /**
    * -1 means no overlay texture; subclasses only attach or unbind an overlay when this is greater
    * than -1.
    */
   int overlayTexture = -1;
   public BaseFilter(int target, GlTextureRenderer glContext) {
      this.target = target;
      this.glContext = glContext;
      this.quad = FrameBuffer.create();
      this.rotation = Orientation.ANGLE_0;
   }

   public abstract void render(float[] mvpMatrix, FloatBuffer vertices, int vertexCount, int texCount, float[] texMatrix, FloatBuffer indices, int texIndexCount, int totalIndices, boolean isLastPass);

   
   public void setDrawStage(RenderPass drawStage) {
      this.drawStage = drawStage;
   }

   
   public void setRotation(Orientation rotation) {
      this.rotation = rotation;
   }

    public void setOverlayTexture(int overlayTexture, int overlayTextureWidth, int overlayTextureHeight) {
        this.overlayTexture = overlayTexture;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /**
     * Releases any earlier program first, so calling it again does not keep the old one. Returns
     * false on a GlProgramException, and shaderProgram then holds a program that was not initialised.
     */
    public boolean initProgram() {
        this.releaseProgram();
        this.preDraw = this.drawStage.getDrawPhase() == RenderPass.DrawPhase.PRE_DRAW;
        // The program depends on both the target and whether the stage runs in the pre-draw phase.
        this.shaderProgram = ShaderProvider.getInstance().getProgram(this.target, this.drawStage.getDrawPhase() == RenderPass.DrawPhase.PRE_DRAW);

        try {
            this.drawStage.loadProgram(true);
            this.shaderProgram = GlTextureRenderer.loadExtendedProgramAttributes(this.shaderProgram);
            return true;
        } catch (GlProgramException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The field is set to null after release, so a second call does nothing.
     */
    public void releaseProgram() {
        if (this.shaderProgram != null) {
            GlTextureRenderer.deleteProgram(this.shaderProgram.program, this.shaderProgram.vertexShader, this.shaderProgram.fragmentShader);
            this.shaderProgram = null;
        }
    }
}
