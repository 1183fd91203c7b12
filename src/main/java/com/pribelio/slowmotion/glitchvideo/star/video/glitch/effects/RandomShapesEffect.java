/*
 * Overlays a shapes texture on the frame. At each tick of a 20 fps FrameTimer it picks a shape
 * index from 0 to 2 and a flip index of 0 or 1, and passes them to the shader as cValueH and
 * cValueV. prepare looks up the uniforms, loads the texture and starts the timer at startTime.
 * draw runs update, builds the matrix, draws its own FrameBuffer geometry and sets the uniforms.
 * release deletes both the program and the texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

/**
 * 도형 이펙트
 */
class RandomShapesEffect extends Effect {
    private final float[] scratchMatrixA = new float[16];
    private final float[] scratchMatrixB = new float[16];
    private final Random random = new Random();
    private final FrameTimer timer = FrameTimer.createFromFps(20);
    private int cValueHLocation;
    private int cValueVLocation;
    private int sTextureLocation;
    private int shapesTexture;
    private int shapeIndex;
    private int flipIndex;

    RandomShapesEffect(GlTextureRenderer glContext) {
        super(glContext, 37, 26, DrawPhase.POST_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);
        // Needs the program from super.prepare. When preparing again, the previous shapes texture
        // has already been deleted there through the release override.
        loadLocations();
        timer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertices, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int textureId, int texStride) {
        update();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(
                glProgram,
                this.mvpMatrix,
                frameBuffer.vertexBuffer,
                vertexStride,
                texMatrix,
                frameBuffer.textureBuffer,
                textureId,
                texStride
        );
        // Sits after prepareDraw and before the draw call, so this frame uses this frame's shape
        // and flip.
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    public void release() {
        super.release();
        GlUtil.deleteTexture(shapesTexture);
    }

    @Override
    protected void loadLocations() {
        cValueHLocation = GlUtil.getUniformLocation(glProgram.program, "cValueH");
        cValueVLocation = GlUtil.getUniformLocation(glProgram.program, "cValueV");
        sTextureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        shapesTexture = GlUtil.loadTextureFromAppResource(R.drawable.shapes);
    }

    @Override
    protected void update() {
        // Between ticks the previous choice is kept, so a shape holds still for the whole tick.
        if (timer.hasChanged()) {
            shapeIndex = random.nextInt(3);
            flipIndex = random.nextInt(2);
        }
    }

    @Override
    protected void applyUniforms() {
        GlUtil.setUniform1f(cValueHLocation, (float) shapeIndex);
        GlUtil.setUniform1f(cValueVLocation, (float) flipIndex);
        // CLAMP_TO_EDGE keeps the shapes texture from repeating past its edges.
        GlUtil.bindTextureWithWrap(1, sTextureLocation, shapesTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
    }
}
