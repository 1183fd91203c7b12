/*
 * Renders a glitch pass over the input frame. A 25 fps frame timer picks one smoke, one light-leak
 * and one face image per frame from frame sequences, spins a noise texture's rotation matrix and
 * fills a nine-float glitch array. bindUniforms then hands all of this to the shader, with overlay
 * matrices derived from the viewport and the rotation. prepare must succeed first, because it
 * looks up the uniforms, loads the noise and empty textures and starts the timer. Per-frame
 * textures are deleted before each reload; the shared empty texture is skipped by those helpers
 * and deleted on its own in release.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FitWidthLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.OverlayLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * Glitch filter that layers smoke, light leak and face frame sequences plus animated noise over the input.
 */
@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
class GlitchOverlayFilter extends GlEffect {

    // Nothing else in this class reads it.
    private static final String TAG = "GlitchOverlayFilter";

    // Uniform locations are looked up once in initHandles and read only in bindUniforms.
    private int orientationLocation;
    private int glitchDataLocation;
    private int overlayMatrixTopLocation;
    private int noiseOverlayMatrixLocation;
    private int overlayMatrixCentreLocation;
    private int noiseTextureLocation;
    private int texture0Location;
    private int textureLLLocation;
    private int textureCentreLocation;

    // Positions within the 601-frame cycle that get the fixed values of setDefaultGlitchData; this
    // list is checked before overlayFrames.
    private final ArrayList<Integer> glitchFrames = new ArrayList<>(Arrays.asList(327, 328, 330, 331, 337, 338, 340, 341));
    // Cycle positions that get freshly randomized glitch values; a position in neither list sets
    // glitchData[0] to 0.
    private final ArrayList<Integer> overlayFrames = new ArrayList<>(Arrays.asList(2, 3, 4, 116, 117, 118, 216, 217, 218, 528, 529, 530));

    // Sent to the shader as one nine-float array; index 0 is 1 on glitch and overlay frames and 0
    // on all others.
    private final float[] glitchData = new float[9];
    private final FrameTimer clock;
    private final Random random;
    private final OverlayLayout orientationHelper;
    // Texture handles, where -1 means nothing is loaded; the per-frame handles may also equal
    // emptyTexture, which the release helpers leave alone.
    private int noiseTexture;
    private int lightLeakTexture;
    private int faceTexture;
    private int smokeTexture;
    private int emptyTexture;
    // The last clock frame count handled.
    private long lastFrameCount;
    // Frame-name lists, indexed by a frame's offset from each sequence's start frame in
    // loadTextureFromList.
    private ArrayList<String> smokeNames;
    private ArrayList<String> lightLeakNames;
    private ArrayList<String> faceNames;

    // updateMatrices rewrites the top and centre matrices on every bindUniforms and updateRotation
    // then rotates them in place; the two tmp arrays are scratch space shared by both rotation
    // helpers.
    private float[] overlayMatrixTop = new float[16];
    private float[] overlayMatrixCentre = new float[16];
    private float[] tmpMatrixA = new float[16];
    private float[] tmpMatrixB = new float[16];
    private float[] noiseOverlayMatrix = new float[16];

    GlitchOverlayFilter(GlTextureRenderer glRenderer) {
        super(411, glRenderer);
        // Frame counts advance 25 times per second once prepare starts the timer.
        clock = FrameTimer.createFromFps(25);
        random = new Random();
        orientationHelper = new FitWidthLayout();
    }

    @Override
    public boolean prepare() {
        // prepare returns false if the base setup fails or initHandles throws a
        // GlProgramException; the timer starts only after every handle and texture is ready.
        if (super.prepare()) {
            try {
                initHandles();
                clock.start();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void draw(final float[] mvpMatrix, final FloatBuffer vertexBuffer, final int vertexOffset, final int vertexStride, final float[] texMatrix, final FloatBuffer texBuffer, final int textureId, final int texStride, final boolean preDraw) {

        // The first call only renders the input offscreen and sets initialized; the glitch pass,
        // and any change of frame state, begins with the next call.
        if (!initialized) {
            initialized = true;
            glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
            renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            glContext.beginViewport();
        } else {

            // Textures and glitch values change only when the timer reports a new frame count, so
            // several draws within one 40 ms frame reuse them.
            updateFrame();

            // Pre-draw: the input goes offscreen first, then the glitch pass draws on top.
            // Otherwise the glitch pass draws first and the input draws after it. Either way the
            // overlay framebuffer is bound and unbound only when overlayTexture is -1 or greater.
            if (preDraw) {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
                renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
                glContext.beginViewport();
                if (overlayTexture > -1)
                    glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                // The offscreen matrices are used exactly when the overlay framebuffer is bound.
                bindUniforms(overlayTexture > -1);
                glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
                if (overlayTexture > -1) glContext.unbindFramebuffer();
            } else {
                glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
                glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
                // Post-draw always uses the on-screen matrices, because the glitch pass runs
                // before any overlay framebuffer is bound.
                bindUniforms(false);
                glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
                glContext.beginViewport();
                if (overlayTexture > -1)
                    glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
                renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
                if (overlayTexture > -1) glContext.unbindFramebuffer();
            }
        }
    }

    @Override
    public void setPassThrough(boolean passThrough) {
        // Switching to pass-through realigns the timer's start with the current playback position;
        // switching it off changes nothing.
        if (passThrough) {
            clock.setStartTime(PlaybackClock.getInstance().getPositionMillis());
        }
    }

    @Override
    public void release() {
        super.release();
        // The per-frame textures are freed first, then the empty texture they may share a handle
        // with, then the noise texture.
        resetTextures();
        if (emptyTexture != -1) {
            GlUtil.deleteTexture(emptyTexture);
            emptyTexture = -1;
        }
        GlUtil.deleteTexture(noiseTexture);
    }

    private void initHandles() throws GlProgramException {
        orientationLocation = GlUtil.getUniformLocation(renderTarget.program, "uOrientation");
        glitchDataLocation = GlUtil.getUniformLocation(renderTarget.program, "uGlitchData");
        overlayMatrixCentreLocation = GlUtil.getUniformLocation(renderTarget.program, "uOverlayMatrixCentre");
        overlayMatrixTopLocation = GlUtil.getUniformLocation(renderTarget.program, "uOverlayMatrixTop");
        noiseOverlayMatrixLocation = GlUtil.getUniformLocation(renderTarget.program, "uNoiseOverlayMatrix");
        noiseTextureLocation = GlUtil.getUniformLocation(renderTarget.program, "sNoiseTexture");
        texture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
        textureLLLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureLL");
        textureCentreLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureCentre");
        // The empty texture is the fallback handle for frames outside a sequence's window or whose
        // image fails to load.
        emptyTexture = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
        noiseTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_dreamy_noise);
        // -1 marks the per-frame slots as empty, so the release helpers skip them until
        // updateFrame loads something.
        faceTexture = -1;
        lightLeakTexture = -1;
        smokeTexture = -1;
        smokeNames = FrameSequence.CREEP_THEME_SMOKE.getFrameNames();
        lightLeakNames = FrameSequence.CREEP_THEME_LIGHT_LEAK.getFrameNames();
        faceNames = FrameSequence.CREEP_THEME_FACE.getFrameNames();
    }

    private void bindUniforms(boolean isOffscreen) {

        // updateMatrices must run before updateRotation, which rotates the matrices it has just
        // filled.
        updateMatrices(isOffscreen);
        updateRotation();

        int orientationUniform;
        // The shader gets 0 only for an inverted front-camera rotation and 1 in every other case.
        if (rotation.isInverted() && rotation.isFrontCamera()) {
            orientationUniform = 0;
        } else {
            orientationUniform = 1;
        }
        GlUtil.setUniform1i(orientationLocation, orientationUniform);

        GlUtil.setUniform1fv(glitchDataLocation, 9, glitchData, 0);
        GlUtil.setUniformMatrix4(overlayMatrixTopLocation, 1, false, overlayMatrixTop, 0);
        // Texture units are 2 for light leak, 3 for noise, 4 for face and 6 for smoke; noise and
        // smoke repeat, the other two clamp to edge.
        GlUtil.bindTextureWithWrap(2, textureLLLocation, lightLeakTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.setUniformMatrix4(overlayMatrixCentreLocation, 1, false, overlayMatrixCentre, 0);
        GlUtil.setUniformMatrix4(noiseOverlayMatrixLocation, 1, false, noiseOverlayMatrix, 0);

        GlUtil.bindTextureWithWrap(3, noiseTextureLocation, noiseTexture, GlTextureRenderer.TextureMode.REPEAT);
        GlUtil.bindTextureWithWrap(4, textureCentreLocation, faceTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        GlUtil.bindTextureWithWrap(6, texture0Location, smokeTexture, GlTextureRenderer.TextureMode.REPEAT);
    }

    private void randomizeGlitchData() {
        // Each pair is a start in [0.3, 0.8) followed by an end 0.01 to 0.11 above it. For
        // example, a start of 0.5 plus 0.06 gives an end of 0.56. Index 1 falls in [0, 0.5) and
        // index 2 in [1, 2).
        glitchData[3] = random.nextFloat() * .5f + .3f;
        glitchData[4] = glitchData[3] + (random.nextFloat() * .1f + .01f);
        glitchData[5] = random.nextFloat() * .5f + .3f;
        glitchData[6] = glitchData[5] + (random.nextFloat() * .1f + .01f);
        glitchData[7] = random.nextFloat() * .5f + .3f;
        glitchData[8] = glitchData[7] + (random.nextFloat() * .1f + .01f);
        glitchData[0] = 1;
        glitchData[1] = random.nextFloat() * .5f;
        glitchData[2] = random.nextFloat() + 1f;
    }

    private void setDefaultGlitchData() {
        // Only indices 0 to 4 are set here, so indices 5 to 8 keep whatever randomizeGlitchData
        // last wrote, or 0 if it has not run yet.
        glitchData[3] = 0f;
        glitchData[4] = 2f;
        glitchData[0] = 1;
        glitchData[1] = 2f;
        glitchData[2] = 3f;
    }

    private void updateMatrices(boolean isOffscreen) {

        Rect bounds = glContext.getSizeRect();

        // Example: offscreen in portrait, bounds with right 1920 and bottom 1080 become right 1080
        // and bottom 1920 before measuring.
        if (shouldSwapDimensions(isOffscreen, bounds)) {
            int w = bounds.right;
            bounds.right = bounds.bottom;
            bounds.bottom = w;
        }

        // Offscreen, both matrices share the helper's scale, with the centre matrix at unit size;
        // on screen, both use the measured size and no separate scale.
        if (isOffscreen) {
            orientationHelper.measureScaled(bounds, rotation);
            glContext.applyEffectScaled(orientationHelper.getSize(), orientationHelper.getScale(), rotation, overlayMatrixTop);
            glContext.applyEffectScaled(1f, orientationHelper.getScale(), rotation, overlayMatrixCentre);
        } else {
            orientationHelper.measure(glContext.getBounds(), rotation);
            glContext.applyEffect(orientationHelper.getSize(), rotation, overlayMatrixTop);
            glContext.applyEffect(orientationHelper.getSize(), rotation, overlayMatrixCentre);
        }
    }

    private boolean shouldSwapDimensions(boolean isOffscreen, Rect bounds) {
        // True only offscreen, for a portrait, non-landscape rotation whose bounds are wider than
        // they are tall.
        return isOffscreen && !rotation.isLandscape() && rotation.isPortrait() && bounds.right > bounds.bottom;
    }

    private void updateRotation() {

        // half turns applied before and after the offset, each about its own axis
        boolean rotateBefore = true;
        boolean rotateAfter;
        int beforeAxis = 0;
        int afterAxis = 2;

        // The angle picks one of five cases. Above 4: half turns about axis 0 before and axis 2
        // after. Above 2: no before turn, and an after turn about axis 0 if inverted or axis 1 if
        // not. Above 1: a quarter turn about axis 2 unless inverted, then a half turn about axis
        // 1. Otherwise: a half turn about axis 0 alone when not landscape, or about axis 1 before
        // and axis 2 after when landscape.
        float angle = this.rotation.getAngle();
        if (angle > 4) {
            rotateAfter = true;

        } else if (angle > 2) {
            rotateAfter = true;
            afterAxis = this.rotation.isInverted() ? 0 : 1;
            rotateBefore = false;

        } else if (angle > 1) {
            if (!this.rotation.isInverted()) {
                overlayMatrixTop = rotateMatrixByStep(overlayMatrixTop, 1.570795f, 2);
                overlayMatrixCentre = rotateMatrixByStep(overlayMatrixCentre, 1.570795f, 2);
            }
            rotateAfter = false;
            beforeAxis = 1;
        } else if (!this.rotation.isLandscape()) {
            rotateAfter = false;
        } else {
            rotateAfter = true;
            beforeAxis = 1;
        }

        if (rotateBefore) {
            overlayMatrixTop = rotateMatrixByStep(overlayMatrixTop, 3.14159f, beforeAxis);
            overlayMatrixCentre = rotateMatrixByStep(overlayMatrixCentre, 3.14159f, beforeAxis);
        }

        // Only the top matrix receives the negated translate offsets from the layout helper; the
        // centre matrix gets the turns alone.
        overlayMatrixTop = rotateMatrixByAngles(overlayMatrixTop, -orientationHelper.getTranslateX(), -orientationHelper.getTranslateY());

        if (rotateAfter) {
            overlayMatrixTop = rotateMatrixByStep(overlayMatrixTop, 3.14159f, afterAxis);
            overlayMatrixCentre = rotateMatrixByStep(overlayMatrixCentre, 3.14159f, afterAxis);
        }
    }

    // The result lands in tmpMatrixB and is copied back, so the same array comes back and the
    // caller's reassignment keeps the same reference.
    private float[] rotateMatrixByStep(float[] matrix, float radians, int axis) {
        MatrixUtil.rotateAboutAxis(matrix, tmpMatrixA, tmpMatrixB, radians, axis);
        MatrixUtil.copyMatrix(tmpMatrixB, matrix);
        return matrix;
    }

    private float[] rotateMatrixByAngles(float[] matrix, float xAngle, float yAngle) {
        MatrixUtil.rotateByAngles(matrix, tmpMatrixA, tmpMatrixB, xAngle, yAngle);
        MatrixUtil.copyMatrix(tmpMatrixB, matrix);
        return matrix;
    }

    private void updateFrame() {

        long frameCount = clock.getFrameCount();
        // lastFrameCount starts at 0, so a timer count of 0 counts as already handled, and the
        // slots keep their initHandles values until the count changes.
        if (frameCount != lastFrameCount) {
            lastFrameCount = frameCount;

            final int maxFrames = 601;
            // Example: a count of 935 gives cycle position 935 % 601 = 334, smoke index 935 % 150
            // = 35, light-leak name 334 - 110 = 224 and face name 334 - 314 = 20. Because 334 is
            // in neither list, glitchData[0] becomes 0.
            int fc = (int) (frameCount % (long) maxFrames);

            // Smoke loops on its own 150-frame period taken from the raw count, while light leak
            // and face follow the 601-frame cycle.
            updateSmoke(frameCount);
            updateLightLeak(fc);
            updateFace(fc);

            randomizeNoiseMatrix();

            if (glitchFrames.contains(fc)) {
                setDefaultGlitchData();
            } else if (overlayFrames.contains(fc)) {
                randomizeGlitchData();
            } else {
                glitchData[0] = 0;
            }
        }
    }

    private void updateSmoke(long frameCount) {
        // The old handle is deleted before loading, so each slot holds at most one loaded texture
        // at a time.
        releaseSmoke();
        // Modulo 150 keeps the position within 0 to 149, which always lies inside the smoke
        // window.
        smokeTexture = loadTextureFromList(smokeNames, (int) (frameCount % 150), 0, 150);
    }

    private void updateLightLeak(int fc) {
        releaseLightLeak();
        // A light-leak image is loaded for cycle positions 110 to 533 and the empty texture is
        // used elsewhere.
        lightLeakTexture = loadTextureFromList(lightLeakNames, fc, 110, 533);
    }

    private void updateFace(int fc) {
        releaseFace();
        // A face image is loaded only for positions 314 to 357, a window that covers every entry
        // in glitchFrames.
        faceTexture = loadTextureFromList(faceNames, fc, 314, 357);
    }

    private int loadTextureFromList(ArrayList<String> names, int frame, int startFrame, int endFrame) {
        int textureHandle;
        // Both bounds are inclusive, and the name is taken at frame minus startFrame. Any
        // exception, including one from a list shorter than the window, falls back to
        // emptyTexture.
        if (frame >= startFrame && frame <= endFrame) {
            try {
                textureHandle = EffectResources.loadEffectInternal(EffectResources.getThemesPath(), names.get(frame - startFrame), false);
            } catch (Exception e) {
                e.printStackTrace();
                textureHandle = emptyTexture;
            }
        } else {
            textureHandle = emptyTexture;
        }
        return textureHandle;
    }

    private void resetTextures() {
        releaseSmoke();
        releaseLightLeak();
        releaseFace();
    }

    private void randomizeNoiseMatrix() {
        // A fresh random angle in [0, 2π) on each new frame spins the noise texture.
        MatrixUtil.setRotationMatrix(random.nextFloat() * 6.28319f, noiseOverlayMatrix);
    }

    private void releaseSmoke() {
        // -1 and the shared fallback are both skipped, and the field is reset to -1 only after an
        // actual delete.
        if (smokeTexture != -1 && smokeTexture != emptyTexture) {
            GlUtil.deleteTexture(smokeTexture);
            smokeTexture = -1;
        }
    }

    private void releaseLightLeak() {
        if (lightLeakTexture != -1 && lightLeakTexture != emptyTexture) {
            GlUtil.deleteTexture(lightLeakTexture);
            lightLeakTexture = -1;
        }
    }

    private void releaseFace() {
        if (faceTexture != -1 && faceTexture != emptyTexture) {
            GlUtil.deleteTexture(faceTexture);
            faceTexture = -1;
        }
    }
}
