/*
 * Pre-draw glitch pass that feeds a shader random parameters from three timers. A 5 fps timer
 * picks one of eight glitch types. A 4 fps timer picks a count, a colour and source rectangles,
 * and a 3 fps timer picks a colour and four destination points. draw runs update, builds the
 * matrix, binds the incoming frame, uploads the uniforms and draws. prepare starts all three
 * timers at startTime.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.nio.FloatBuffer;
import java.util.Random;

class RandomGlitchEffect extends Effect {
    private int colorIndex;
    private int glitchCount;
    private int glitchType;
    private int offsetSrcLocation;
    private int offsetDestLocation;
    private int colorLocation;
    private int glitchCountLocation;
    private int glitchTypeLocation;

    /**
     * Ten RGBA colours, each uploaded as a vec4 to u_random_color; white appears four times, so it
     * is picked 4 times in 10 against 1 in 10 for each other colour.
     */
    private final float[][] palette = {
            {1.f,  1.f,  1.f,  1.f},
            {1.f,  0.f,  0.f,  1.f},
            {.04f, 1.f,  0.f,  1.f},
            {1.f,  1.f,  1.f,  1.f},
            {0.f,  .23f, 1.f,  1.f},
            {1.f,  .83f, 0.f,  1.f},
            {1.f,  1.f,  1.f,  1.f},
            {0.f,  1.f,  .88f, 1.f},
            {.84f, 0.f,  1.f,  1.f},
            {1.f,  1.f,  1.f,  1.f}
    };

    private final FrameTimer offsetTimer = FrameTimer.createFromFps(4);
    private final FrameTimer typeTimer = FrameTimer.createFromFps(5);
    private final FrameTimer colorTimer = FrameTimer.createFromFps(3);
    private Random random = new Random();
    /**
     * Up to four rectangles as left, top, right, bottom, uploaded as four vec4; entries past
     * glitchCount keep their earlier values.
     */
    private float[] srcOffsets = new float[16];
    /**
     * Four x, y points, uploaded as four vec2.
     */
    private float[] destOffsets = new float[8];
    private int paletteSize = palette.length;

    RandomGlitchEffect(GlTextureRenderer glContext) {
        super(glContext, 39, 28, DrawPhase.PRE_DRAW);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        loadLocations();

        offsetTimer.setStartTime(startTime);
        typeTimer.setStartTime(startTime);
        colorTimer.setStartTime(startTime);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vtxStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        update();
        computeMatrix(mvpMatrix);
        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vtxStride, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
    }

    @Override
    protected void loadLocations() {
        offsetSrcLocation = GlUtil.getUniformLocation(glProgram.program, "u_offset_src");
        offsetDestLocation = GlUtil.getUniformLocation(glProgram.program, "u_offset_dest");
        colorLocation = GlUtil.getUniformLocation(glProgram.program, "u_random_color");
        glitchCountLocation = GlUtil.getUniformLocation(glProgram.program, "uGlitchCount");
        glitchTypeLocation = GlUtil.getUniformLocation(glProgram.program, "uGlitchType");
    }

    @Override
    protected void applyUniforms() {
        // set glitch parameters
        if(glitchType < 6) GlUtil.setUniform1i(glitchCountLocation, 0);
        else GlUtil.setUniform1i(glitchCountLocation, glitchCount);
        GlUtil.setUniform1i(glitchTypeLocation, glitchType);
        GlUtil.uniform4fv(offsetSrcLocation, 4, srcOffsets, 0);
        GlUtil.setUniform2fv(offsetDestLocation, 4, destOffsets, 0);
        GlUtil.uniform4fv(colorLocation, 1, palette[colorIndex], 0);
    }

    @Override
    protected void update() {
        // A type change returns at once, so on that call the other two timers aren't checked.
        if(typeTimer.hasChanged()) {
            glitchType = random.nextInt(8);
            return;
        }

        if(offsetTimer.hasChanged()) {
            glitchCount = random.nextInt(4);
            // The colour timer may overwrite this pick on a later update.
            colorIndex = random.nextInt(paletteSize);
            randomizeSources();
        }

        if(colorTimer.hasChanged()) {
            colorIndex = random.nextInt(paletteSize);
            randomizeDests();
        }
    }

    private void randomizeSources() {
        // With a count of 0 the loop doesn't run, so this divisor is never used; counts 1 to 3
        // fill up to 12 of the 16 slots.
        float fCount = glitchCount * 1.f;
        for (int i = 0, j = 0; i < glitchCount; ++i) {
            float left = random.nextFloat();
            float top = random.nextFloat();
            // Each side spans 0.3 to 1.1 divided by the count; e.g. count 2 with a draw of 0.5
            // gives 0.7 / 2 = 0.35, and right or bottom can pass 1.
            float right = left + (random.nextFloat() * .8f + 0.3f) / fCount;
            float btm = top + (random.nextFloat() * .8f + 0.3f) / fCount;
            srcOffsets[j++] = left;
            srcOffsets[j++] = top;
            srcOffsets[j++] = right;
            srcOffsets[j++] = btm;
        }
    }

    private void randomizeDests() {
        // All four points are refreshed each time, unlike the sources, which follow glitchCount.
        for (int i = 0, j = 0; i < 4; ++i) {
            float x = random.nextFloat();
            float y = random.nextFloat();
            destOffsets[j++] = x;
            destOffsets[j++] = y;
        }
    }
}
