/*
 * Draws a flare image after the main draw and slides it along a path that wraps. prepare looks up
 * three uniforms, loads the flare drawable into a texture and starts the 20 fps timer. Each draw
 * advances the offset, builds the overlay matrix from it, and uploads that matrix with the texture
 * and a fixed cValue of 0.8. release frees the texture before calling the superclass release.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import java.nio.FloatBuffer;

class LensFlareFilter extends Effect {
    private final float[] modelMatrix = new float[16];
    private final FrameTimer timer = FrameTimer.createFromFps(20);
    private final float[] viewMatrix = new float[16];
    private float flareOffset = 0.0f;
    private int cValueLoc;
    private int overlayMvpLocation;
    /**
     * Texture id loaded in prepare; 0 means none is held.
     */
    private int flareTexture;
    private int sTexture0Loc;


    LensFlareFilter(GlTextureRenderer glTextureRenderer) {
        super(glTextureRenderer, 40, 29, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        cValueLoc = GlUtil.getUniformLocation(glProgram.program, "cValue");
        sTexture0Loc = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        overlayMvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        flareTexture = GlUtil.loadTextureFromAppResource(R.drawable.flare);
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] VertexMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // Runs before the matrix is built, so this frame's offset is the one drawn.
        update();
        computeMatrix(VertexMatrix);
        // Draws from frameBuffer's own vertex and texture buffers, not the vertexBuffer and
        // texBuffer passed in.
        glContext.prepareDraw(glProgram, mvpMatrix, frameBuffer.vertexBuffer, vertexStride, texMatrix, frameBuffer.textureBuffer, textureId, texStride);
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    public void release() {
        if (flareTexture != 0) {
            GlUtil.deleteTexture(flareTexture);
            // Zeroing the id makes a second release skip the delete.
            flareTexture = 0;
        }

        super.release();
    }

    // Sweeps the flare across the frame, wrapping around at the edges.
    @Override
    protected void update() {
        if (timer.hasChanged()) {
            flareOffset += 0.05f;
            // Each tick adds 0.05, so from 0 the flare climbs for about 30 ticks, and the first
            // value past 1.5 jumps to -1.5.
            if (flareOffset > 1.5f) {
                flareOffset = -1.5f;
            }
        }
    }

    @Override
    protected void applyUniforms() {
        computeMatrix();
        GlUtil.setUniform1f(cValueLoc, 0.8f);
        GlUtil.bindTextureWithWrap(1, sTexture0Loc, flareTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(overlayMvpLocation, 1, false, modelMatrix, 0);
    }

    private void computeMatrix() {
        float[] viewMatrix = new float[16];
        float[] translation = new float[16];
        glContext.applyEffect(1.0f, orientation, viewMatrix);
        // Portrait moves along y = -1 with +offset; landscape mirrors it along y = 1 with -offset.
        if (orientation.isPortrait()) {
            MatrixUtil.setTranslationMatrix(new float[]{flareOffset, -1.0f, 0f}, translation);
        } else {
            MatrixUtil.setTranslationMatrix(new float[]{-flareOffset, 1.0f, 0f}, translation);
        }
        // Combines the glContext view matrix and the translation into modelMatrix, which
        // applyUniforms uploads as uOverlayMVPMatrix.
        MatrixUtil.multiplyMatrices(viewMatrix, translation, this.modelMatrix);
    }
}
