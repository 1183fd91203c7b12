/*
 * Overlays a ghost image on the frame with an alpha drawn at random on every frame. loadProgram
 * fetches the cValue, sampler and overlay-matrix locations and loads the ghost texture, which
 * releaseProgram deletes after the base release. draw picks the alpha and prepares the draw with
 * the pass's own mesh. It then fills mvpMatrix from glContext.applyEffect for the current
 * orientation, and onPrepare uploads the alpha, binds the texture on unit 1 with clamp-to-edge
 * wrapping and sets the matrix.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;

class GhostEffect extends RenderPass {

    private final float[] mvpMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final float[] translationMatrix = new float[16];

    private int cValueLocation;
    private int textureLocation;
    private int mvpLocation;
    private int ghostTexture;

    private float alpha = 1f;

    GhostEffect(GlTextureRenderer context) {
        super(context,
              27,
              18,
              DrawPhase.POST_DRAW);
    }

    @Override
    public void loadProgram(boolean force) {
        super.loadProgram(force);
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        ghostTexture = GlUtil.loadTextureFromAppResource(R.drawable.ghost);
    }

    @Override
    public void draw(float[] transform, FloatBuffer vb, int vbOffset, int vbStride,
                     float[] textureTransform, FloatBuffer tb, int tbOffset,
                     int tbStride) {
        // random alpha in [0.2, 0.7) every frame
        alpha = (float) Math.random();
        // Maps the [0, 1) random value onto the range: 0.4 gives 0.2 + 0.2 = 0.4, and 0.9 gives
        // 0.2 + 0.45 = 0.65.
        alpha = 0.2f + 0.5f * alpha;
        applyTransform(transform);
        glContext.prepareDraw(glProgram,
                                          transform, mesh.vertexBuffer, vbStride,
                                          textureTransform, mesh.textureBuffer, tbOffset, tbStride);
        glContext.applyEffect(1f, orientation, mvpMatrix);
        // onPrepare reads alpha and mvpMatrix, so both must be set before it runs.
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtil.deleteTexture(ghostTexture);
    }

    @Override
    protected void onPrepare() {
        GlUtil.setUniform1f(cValueLocation, alpha);
        GlUtil.bindTextureWithWrap(1, textureLocation, ghostTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
    }
}
