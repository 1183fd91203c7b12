/*
 * Draws a ghost image over the full frame quad as a post-draw pass, with an opacity chosen at
 * random on every draw so the overlay shimmers. prepare looks up the three uniforms and loads the
 * ghost texture. draw binds the quad, has the renderer fill the overlay matrix, and applyUniforms
 * uploads opacity, texture and matrix before the indexed draw. release deletes the texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class GhostOverlayEffect extends Effect {
    /**
     * Filled by glContext.applyEffect in draw and uploaded to uOverlayMVPMatrix in applyUniforms.
     */
    private final float[] overlayMvpMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] tempMatrix = new float[16];

    private int mvpLocation;
    private int cValueLocation;
    private int sTextureLocation;
    private int ghostTexture;
    private float alpha = 1.f;

    GhostOverlayEffect(GlTextureRenderer glContext) {
        super(glContext, 27, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

        // load texture
        ghostTexture = GlUtil.loadTextureFromAppResource(R.drawable.ghost);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vtxStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Math.random() lies in [0, 1), so alpha ends in [0.2, 0.7); e.g. 0.6 gives 0.6 * 0.5 +
        // 0.2 = 0.5.
        alpha = (float)Math.random();
        alpha = alpha * 0.5f + 0.2f;
        computeMatrix(mvpMatrix);

        // Uses the full quad of frameBuffer instead of the incoming buffers, so the overlay
        // spans the whole quad.
        glContext.prepareDraw(glProgram, this.mvpMatrix, frameBuffer.vertexBuffer, vtxStride, texMatrix, frameBuffer.textureBuffer, textureId, texStride);
        // Fills overlayMvpMatrix, which applyUniforms uploads, so this call must come before it.
        glContext.applyEffect(1.f, orientation, overlayMvpMatrix);

        applyUniforms();

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    public void release() {
        super.release();

        // Frees the texture loaded in prepare, so prepare must run again before the next draw.
        GlUtil.deleteTexture(ghostTexture);
    }

    @Override
    protected void applyUniforms() {
        GlUtil.setUniform1f(cValueLocation, alpha);
        // Bound on texture unit 1 with CLAMP_TO_EDGE, so samples outside 0 to 1 take the border
        // pixels instead of wrapping.
        GlUtil.bindTextureWithWrap(1, sTextureLocation, ghostTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, overlayMvpMatrix, 0);
    }
}
