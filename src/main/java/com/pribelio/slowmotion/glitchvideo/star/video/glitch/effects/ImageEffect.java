/*
 * Draws one texture as a zooming overlay, with subclasses supplying it through loadTextures and
 * optionally setting alpha. prepare looks up the uniforms, loads the texture, resets the scale and
 * starts a FrameTimer created with createFromFps(60). Each draw sends alpha as the renderer's
 * effect value, then applyMatrix updates the scale from the timer's frame count, has the renderer
 * build the overlay matrix for that scale and uploads it with the texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

abstract class ImageEffect extends Effect {
    private int cValueLocation;
    private int sTextureLocation;
    private int overlayMvpLocation;

    private final float[] matrix = new float[16];

    /**
     * Set by loadTextures in subclasses and deleted in release.
     */
    protected int textureId;

    private float maxScale = 1.7f;
    private float currentScale;

    private boolean started;
    private boolean active;

    protected float alpha = 1f;

    private final FrameTimer timer;

    ImageEffect(GlTextureRenderer glContext, int vertexShaderId, int fragmentShaderId) {
        super(glContext, vertexShaderId, fragmentShaderId, DrawPhase.POST_DRAW);

        timer = FrameTimer.createFromFps(60);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        loadLocations();
        loadTextures();
        reset();

        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);

        glContext.setEffectValue(alpha);
        // Uniforms are set between prepareDraw and clearAndDrawElements, so the draw uses this
        // frame's scale and texture.
        applyMatrix(texMatrix);
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    public void release() {
        super.release();

        GlUtil.deleteTexture(textureId);
    }

    @Override
    protected void loadLocations() {
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTextureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        overlayMvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
    }

    protected abstract void loadTextures();

    private void applyMatrix(float[] tex) {

        // The scale is refreshed here, just before applyEffect reads it.
        update();

        glContext.applyEffect(currentScale, orientation, matrix);

        // cValue is fixed at 0.8, and the texture goes to texture unit 1 with edges clamped.
        GlUtil.setUniform1f(cValueLocation, 0.8f);
        GlUtil.bindTextureWithWrap(1, sTextureLocation, textureId, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(overlayMvpLocation, 1, false, matrix, 0);
    }

    @Override
    protected void update() {
        float frame = timer.getFrameCount();

        // zooms in from far away during the first frames, then settles at 2.4
        if (frame == 0) {
            currentScale = 100f;
            return;
        }
        // E.g. frame 1 gives 10.6, frame 5 gives 2.6 and frame 9 about 1.71; the next branch
        // restarts at 1.6 for frame 10 and reaches 2.3 at frame 17.
        if (frame < 10) {


            currentScale = 10f / frame + 0.6f;

        } else if (frame < 18) {
            currentScale = (frame - 10) * 0.1f + 1.6f;

        } else {
            currentScale = 2.4f;

        }
    }

    protected void reset() {
        // Matches what update gives for frame 0.
        currentScale = 100f;
        maxScale = 1.7f;
        started = true;
        active = true;
    }

}
