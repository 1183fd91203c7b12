/*
 * Overlays a horror image on the full frame quad as a post-draw pass and makes it flicker by
 * switching its opacity between fully shown and hidden. A 25 fps timer, started at the effect's
 * startTime in prepare, is checked by update at the start of every draw. applyUniforms then has
 * the renderer fill the overlay matrix and uploads opacity, texture and matrix before the indexed
 * draw. release deletes the texture once and zeroes the handle.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class HorrorFlickerEffect extends Effect {
    private final float[] overlayMvpMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] textureMatrix = new float[16];

    private int mvpLocation;
    private int cValueLocation;
    private int sTextureLocation;
    private int horrorTexture;

    /**
     * Counts timer changes so alpha flips only on every second one.
     */
    private int phase = 0;
    private float alpha = 1.f;
    private final FrameTimer flickerTimer = FrameTimer.createFromFps(25);

    HorrorFlickerEffect(GlTextureRenderer glContext) {
        super(glContext, 26, 18, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

        // load texture
        horrorTexture = GlUtil.loadTextureFromAppResource(R.drawable.horror);

        flickerTimer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vtxStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Runs before the uniforms are applied, so this draw already uses the new opacity.
        update();
        computeMatrix(mvpMatrix);

        // Uses frameBuffer's own quad instead of the incoming buffers, so the overlay covers the
        // whole quad.
        glContext.prepareDraw(glProgram, this.mvpMatrix, frameBuffer.vertexBuffer, vtxStride, texMatrix, frameBuffer.textureBuffer, textureId, texStride);

        applyUniforms();

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void applyUniforms() {
        // Fills overlayMvpMatrix each frame before it is uploaded below.
        glContext.applyEffect(1.f, orientation, overlayMvpMatrix);
        GlUtil.setUniform1f(cValueLocation, alpha);
        GlUtil.bindTextureWithWrap(1, sTextureLocation, horrorTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, overlayMvpMatrix, 0);
    }

    @Override
    public void release() {
        // Zero marks a texture already freed, so repeated release calls delete it only once; it is
        // freed before super.release.
        if (horrorTexture != 0) {
            GlUtil.deleteTexture(horrorTexture);
            horrorTexture = 0;
        }

        super.release();
    }

    @Override
    protected void update() {
        // Starting from alpha 1, the first change sets 0, the second only resets phase and the
        // third sets 1 again, so each state lasts two timer changes.
        if(flickerTimer.hasChanged()) {
            if (phase == 0) {
                alpha = 1.f - alpha;
                phase = 1;
            } else phase = 0;
        }
    }
}
