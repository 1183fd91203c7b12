/*
 * Plays a list of theme images as an overlay after the main draw. loadProgram fetches the frame
 * names from the subclass's getFrames, looks up uniforms and the aspect ratio in onTeardown, then
 * resets the counter and a throttle set to frameRate 20. Each draw calls onSetup, which takes the
 * index from the throttle and swaps in that frame's texture, then onPrepare binds the texture and
 * uploads the overlay matrix built by applyProjection. When the index reaches frameCount, a
 * non-looping animation calls listener.onRelease instead of loading a frame, and a looping one
 * restarts at index 0.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

/**
 * Base class for an animated overlay
 */
abstract class FrameAnimationFilter extends RenderPass {

    /**
     * Uniform handles filled in by onTeardown once the program exists.
     */
    private int mvpLocation, cValueLocation, texture0Location;

    // Geometry stuff
    protected final float[] mvpMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];

    // Animation stuff
    private int frameTexture = -1;
    // The aspect ratio of the animation
    protected float aspect = 1;
    // Current index we are on number of frames we play
    private int frameIndex, frameCount = 0;
    protected final int frameRate;
    private FrameThrottle frameTimer;

    // Flag to loop
    protected boolean loop;

    // Names of each frame
    protected ArrayList<String> framePaths;

    /**
     * Passes 18 as the second id, the same value OverlayFilter, BeMineFilter and BoomFilter use,
     * and fixes the throttle rate at 20.
     */
    FrameAnimationFilter(GlTextureRenderer renderer, int id) {
        super(renderer, id, 18, DrawPhase.POST_DRAW);
        frameRate = 20;
    }

    @Override public void loadProgram(boolean forceReload) {
        super.loadProgram(forceReload);
        // framePaths must be set before onTeardown, which reads its last entry for the aspect
        // ratio and fails on an empty list.
        framePaths = getFrames().getFrameNames();
        onTeardown();
        resetFrameCounter();
    }

    @Override public long getTimestamp() {
        // Integer division truncates before scaling. For example, 30 names give a frameCount of
        // 29, (29 + 4) / 20 = 1, and the result is 1000000. The result is -1 before loading or
        // with a single name.
        return frameCount > 0 ? ((frameCount + 4) / frameRate) * 1000000 : -1;
    }

    /**
     * Reset the frame counter back to the beginning
     */
    protected void resetFrameCounter() {
        // frameCount is one less than the number of names, so onSetup's end check fires once the
        // index reaches the last name's position.
        frameCount = framePaths.size() - 1;
        frameIndex = 0;
        frameTimer = FrameThrottle.ofRate(frameRate);
    }

    @Override public void draw(
        float[] mvpMatrix,
        FloatBuffer mVertexBuffer, int coordsPerVertex, int vertexStride,
        float[] overlayBufferRect,
        FloatBuffer mTextureBuffer, int textureStride1, int textureStride2
    ) {
        // onSetup runs first, so the frame texture for this draw is chosen before onPrepare binds
        // it.
        onSetup();
        applyTransform(mvpMatrix);
        glContext.prepareDraw(glProgram, transform, mVertexBuffer, vertexStride, overlayBufferRect, mTextureBuffer, textureStride1, textureStride2);
        // Hands the animation's aspect ratio to the context for this draw.
        glContext.setEffectValue(aspect);
        onPrepare();
        glContext.clearAndDrawElements(glProgram, mesh.indexCount, mesh.indexBuffer);
    }

    /**
     * Used as the place where uniform handles are looked up and the aspect ratio is read, from the
     * last frame name. Every call also resets loop to false, so a subclass that wants looping has
     * to set it after this runs.
     */
    @Override protected void onTeardown() {
        cValueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
        texture0Location = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
        mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        loop = false;
        aspect = EffectResources.loadAspectRatio(
            EffectResources.getThemesPath(),
            framePaths.get(framePaths.size() - 1));
    }

    @Override protected void onPrepare() {
        applyProjection();
        // cValue is fixed at 0.8 on every draw. The frame texture is bound to unit 1 with
        // clamp-to-edge wrapping.
        GlUtil.setUniform1f(cValueLocation, 0.8f);
        GlUtil.bindTextureWithWrap(1, texture0Location, frameTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
    }

    protected void applyProjection() {
        // Default projection: it delegates to the context with a fixed factor of 1.5 and this
        // pass's orientation, writing into mvpMatrix. ViewportFilter overrides it.
        glContext.applyEffect(1.5f, orientation, mvpMatrix);
    }

    @Override public void releaseProgram() {
        // -1 marks that no frame texture is held; resetting it keeps a later delete from running
        // on an id that is already gone.
        if (frameTexture >= 0) GlUtil.deleteTexture(frameTexture);
        frameTexture = -1;
        super.releaseProgram();
    }

    /**
     * Each frame of the effect, determine if we need to load a new frame
     */
    @Override protected void onSetup() {
        // Determine the correct frame
        int f = frameTimer.ticksElapsed(true);
        // At index 0 the guard does not return, which is how the first frame gets loaded on the
        // first draw before any tick has passed.
        if (f <= 0 && frameIndex != 0) return;

        // The index comes straight from the throttle's return value rather than being incremented
        // here.
        frameIndex = f;
        if (frameIndex >= frameCount) {
            if (!loop) {
                // This returns after notifying the listener, so the current texture stays bound
                // for the rest of this draw.
                listener.onRelease();
                return;
            }
            frameIndex = 0;
        }

        // The previous frame's texture is deleted before the next one loads, so only one frame
        // texture is held at a time.
        if (frameTexture >= 0) GlUtil.deleteTexture(frameTexture);
        frameTexture = EffectResources.loadEffect(
            EffectResources.getThemesPath(),
            framePaths.get(frameIndex));
    }

    /**
     * Subclasses supply the frame list. It is read on every loadProgram, so its names decide both
     * the frames played and the aspect ratio.
     */
    protected abstract FrameSequence getFrames();
}
