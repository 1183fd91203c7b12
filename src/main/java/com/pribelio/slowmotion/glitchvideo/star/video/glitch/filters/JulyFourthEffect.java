/*
 * Draws an animated themed overlay on video with three layers, each placed by its own layout and
 * 4x4 matrix. A looping banner sequence sits on top, a plane-then-confetti sequence in the centre,
 * and a still wish image at the bottom, with an opacity uniform that fades during the wish phase.
 * prepare looks up the uniforms, builds the frame-name lists and starts two 32 fps timers. Every
 * draw after the first calls updateFrame, which frees the previous frame's textures, loads the
 * current banner and plane images and advances the PLANE/WISH state. drawOverlays then computes
 * the matrices and binds all three textures before the effect geometry is drawn.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FillHeightLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FitWidthLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FixedSizeLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer.TextureMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.OverlayLayout;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.FrameSequence;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class JulyFourthEffect extends GlEffect {
    private static final String TAG = "JulyFourthEffect";

    private int opacityLocation;
    private int overlayMatrixTopLocation;
    private int overlayMatrixCentreLocation;
    private int overlayMatrixBottomLocation;
    private int topTextureLocation;
    private int centreTextureLocation;
    private int bottomTextureLocation;

    /**
     * Per-overlay matrices are sent as 4x4 uniforms; rotate and translate update them in place,
     * with tempMatrix receiving each intermediate result and projectionMatrix passed along to
     * MatrixUtil.rotateAboutAxis.
     */
    private float[] topMatrix = new float[16];
    private float[] centreMatrix = new float[16];
    private float[] bottomMatrix = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] tempMatrix = new float[16];
    /**
     * The top overlay uses a fixed-size layout and the bottom a fit-width one; the centre layout
     * comes from the current PlaneState.
     */
    private OverlayLayout topTransform = new FixedSizeLayout();
    private OverlayLayout bottomTransform = new FitWidthLayout();

    private final FrameTimer bannerTimer = FrameTimer.createFromFps(32);
    private final FrameTimer wishTimer = FrameTimer.createFromFps(32);
    /**
     * Texture handles use -1 for none; transparentTexture is shared by planeTexture and
     * wishTexture as a fallback, so those two are never deleted while they equal it.
     */
    private int bannerTexture = -1;
    private int transparentTexture;
    private int bannerFrameIndex = 0;
    private int planeFrameIndex = 0;

    private ArrayList<String> bannerFrames;
    private ArrayList<String> planeFrames;
    private int planeTexture;
    private int wishTexture;

    private PlaneState state = PlaneState.STATE_PLANE;
    /**
     * The fade thresholds work out to 184 + 3 = 187 and 333 - 26 = 307, compared against
     * planeFrameIndex in updateAlpha.
     */
    private int fadeInStart = PlaneState.STATE_WISH.startFrame + 3;
    private int fadeOutStart = PlaneState.STATE_WISH.endFrame - 26;
    private float wishAlpha = 0f;

    JulyFourthEffect(GlTextureRenderer glContext) {
        super(410, glContext);
    }

    @Override
    public boolean prepare() {
        // Timers start only after the uniforms and frame lists are ready; on GlProgramException
        // prepare returns false with the timers unstarted.
        if (super.prepare()) {
            try {
                loadTextures();
                bannerTimer.start();
                wishTimer.start();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                     boolean preDraw) {
        if (!this.initialized) {
            // the first frame is drawn without the effect
            this.initialized = true;
            this.glContext.setupOffscreenTexture(true, this.orientation == 90 || this.orientation == 270);
            this.renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            this.glContext.beginViewport();
            return;
        }

        // Runs on every effect frame after the first, before either pass, so the textures bound in
        // drawOverlays match the current timer counts.
        updateFrame();

        // With preDraw the source pass comes first and the effect is drawn after it, into the
        // overlay framebuffer when overlayTexture is above -1; drawOverlays takes the scaled
        // measurement path only in that framebuffer case.
        if (preDraw) {
            this.glContext.setupOffscreenTexture(true, this.orientation == 90 || this.orientation == 270);
            this.renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
            this.glContext.beginViewport();

            if (overlayTexture > -1) {
                this.glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
            }

            this.glContext.prepareExtendedDrawDefault(this.renderTarget, this.geometry.vertexBuffer, this.geometry.textureBuffer, vertexStride, texStride);

            drawOverlays(overlayTexture > -1);

            this.glContext.drawExtendedElements(this.renderTarget, this.geometry.indexBuffer, this.geometry.indexCount);

            if (overlayTexture > -1) {
                this.glContext.unbindFramebuffer();
            }
        } else {
            this.glContext.setupOffscreenTexture(true, this.orientation == 90 || this.orientation == 270);
            this.glContext.prepareExtendedDrawDefault(this.renderTarget, this.geometry.vertexBuffer, this.geometry.textureBuffer, vertexStride, texStride);

            // This path always measures against the view bounds, since the effect pass runs before
            // any overlay framebuffer is bound.
            drawOverlays(false);

            this.glContext.drawExtendedElements(this.renderTarget, this.geometry.indexBuffer, this.geometry.indexCount);

            this.glContext.beginViewport();

            if (overlayTexture > -1) {
                this.glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
            }

            this.renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

            if (overlayTexture > -1) {
                this.glContext.unbindFramebuffer();
            }
        }
    }

    @Override
    public void release() {
        super.release();

        // Banner, plane and wish textures are freed first and the shared transparent texture last,
        // so the comparisons against transparentTexture in those methods still see its handle.
        deleteTextures();
        deleteWishTexture();
        if (transparentTexture != -1) {
            GlUtil.deleteTexture(transparentTexture);
            transparentTexture = -1;
        }
    }

    /**
     * Uniform locations come from renderTarget.program, so super.prepare must have built it; the
     * plane list gets the wish image appended after the plane and confetti names.
     */
    private void loadTextures() throws GlProgramException {
        opacityLocation = GlUtil.getUniformLocation(renderTarget.program, "uOpacity");
        overlayMatrixTopLocation = GlUtil.getUniformLocation(renderTarget.program,"uOverlayMatrixTop");
        overlayMatrixCentreLocation = GlUtil.getUniformLocation(renderTarget.program,"uOverlayMatrixCentre");
        overlayMatrixBottomLocation = GlUtil.getUniformLocation(renderTarget.program,"uOverlayMatrixBottom");
        topTextureLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTop");
        centreTextureLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureCentre");
        bottomTextureLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureBottom");
        bannerFrames = FrameSequence.JULY_4_THEME_BANNER_IN.getFrameNames();
        bannerFrames.addAll(FrameSequence.JULY_4_THEME_BANNER_LOOP.getFrameNames());
        planeFrames = FrameSequence.JULY_4_THEME_PLANE.getFrameNames();
        planeFrames.addAll(FrameSequence.JULY_4_THEME_CONFETTI.getFrameNames());
        planeFrames.add("july_4_theme_wish.png");
        transparentTexture = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
        // planeTexture and wishTexture start as the shared transparent texture, while
        // bannerTexture gets its own copy because deleteTextures deletes the banner handle every
        // frame.
        planeTexture = wishTexture = transparentTexture;
        bannerTexture = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
    }

    private void drawOverlays(boolean rotate) {
        // updateMatrices writes the layout-based matrices before computeRotation rotates and
        // translates them, so the order matters; the opacity uniform carries wishAlpha from the
        // last updateAlpha.
        updateMatrices(rotate);
        computeRotation();

        GlUtil.setUniform1f(opacityLocation, wishAlpha);

        GlUtil.setUniformMatrix4(overlayMatrixTopLocation, 1, false, topMatrix, 0);
        // Units 2, 3 and 4 hold the banner, plane and wish textures; only the banner uses REPEAT
        // wrapping.
        GlUtil.bindTextureWithWrap(2, topTextureLocation, bannerTexture, TextureMode.REPEAT);

        GlUtil.setUniformMatrix4(overlayMatrixCentreLocation, 1, false, centreMatrix, 0);
        GlUtil.bindTextureWithWrap(3, centreTextureLocation, planeTexture, TextureMode.CLAMP_TO_EDGE);

        GlUtil.setUniformMatrix4(overlayMatrixBottomLocation, 1, false, bottomMatrix, 0);
        GlUtil.bindTextureWithWrap(4, bottomTextureLocation, wishTexture, TextureMode.CLAMP_TO_EDGE);
    }

    private void updateMatrices(boolean rotate) {
        Rect imageRect = this.glContext.getSizeRect();

        // On the rotated path, with the back camera in portrait and a rect wider than tall, width
        // and height are swapped; for example right 1920 and bottom 1080 become right 1080 and
        // bottom 1920.
        if (shouldSwapAxes(rotate, imageRect)) {
            int width = imageRect.right;
            imageRect.right = imageRect.bottom;
            imageRect.bottom = width;
        }

        // rotate selects scaled measurement against the size rect, with applyEffectScaled using
        // each layout's scale; otherwise layouts measure against getBounds and applyEffect uses
        // size alone.
        if (rotate) {
            topTransform.measureScaled(imageRect, this.rotation);
            state.transform.measureScaled(imageRect, this.rotation);
            bottomTransform.measureScaled(imageRect, this.rotation);

            this.glContext.applyEffectScaled(topTransform.getSize(), topTransform.getScale(), this.rotation, this.topMatrix);
            this.glContext.applyEffectScaled(state.transform.getSize(), state.transform.getScale(), this.rotation, this.centreMatrix);
            this.glContext.applyEffectScaled(bottomTransform.getSize(), bottomTransform.getScale(), this.rotation, this.bottomMatrix);
        } else {
            topTransform.measure(this.glContext.getBounds(), this.rotation);
            state.transform.measure(this.glContext.getBounds(), this.rotation);
            bottomTransform.measure(this.glContext.getBounds(), this.rotation);

            this.glContext.applyEffect(topTransform.getSize(), this.rotation, this.topMatrix);
            this.glContext.applyEffect(state.transform.getSize(), this.rotation, this.centreMatrix);
            this.glContext.applyEffect(bottomTransform.getSize(), this.rotation, this.bottomMatrix);
        }
    }

    private boolean shouldSwapAxes(boolean rotate, Rect imageRect) {
        return rotate && !this.rotation.isFrontCamera() && this.rotation.isPortrait() && imageRect.right > imageRect.bottom;
    }

    /**
     * Picks rotations by angle band. Above 4: a π turn about axis 0 before the translation and
     * about axis 2 after it. Above 2 up to 4: no turn before, and a π turn after about axis 0 in
     * real landscape or axis 1 otherwise. Above 1 up to 2: a quarter turn about axis 2 when not
     * real landscape, then a π turn about axis 1 before the translation only. Otherwise, the front
     * camera turns about axis 1 before and axis 2 after, and the back camera about axis 0 before
     * only.
     */
    private void computeRotation() {
        int horizontal = 0;
        int vertical = 2;
        int prefix = 1;
        int suffix;
        float angle = this.rotation.getAngle();
        if (angle > 4f) {
            suffix = 1;
        } else if (angle > 2f) {
            suffix = 1;
            if (this.rotation.isRealLandscape()) {
                vertical = 0;
            } else {
                vertical = 1;
            }
            prefix = 0;
        } else if (angle > 1f) {
            if (!this.rotation.isRealLandscape()) {
                // 1.570795 is about π/2 and 3.14159 about π, both in radians.
                topMatrix = rotate(topMatrix, 1.570795f, 2);
                centreMatrix = rotate(centreMatrix, 1.570795f, 2);
                bottomMatrix = rotate(bottomMatrix, 1.570795f, 2);
            }
            suffix = 0;
            horizontal = 1;
            vertical = 0;
        } else if (this.rotation.isFrontCamera()) {
            suffix = 1;
            horizontal = 1;
        } else {
            suffix = 0;
            vertical = 0;
        }

        if (prefix == 1) {
            topMatrix = rotate(topMatrix, 3.14159f, horizontal);
            centreMatrix = rotate(centreMatrix, 3.14159f, horizontal);
            bottomMatrix = rotate(bottomMatrix, 3.14159f, horizontal);
        }

        // Translation sits between the optional prefix and suffix rotations and uses each layout's
        // translate values; moving it changes the final placement.
        topMatrix = translate(topMatrix, topTransform.getTranslateX(), topTransform.getTranslateY());
        centreMatrix = translate(centreMatrix, state.transform.getTranslateX(), state.transform.getTranslateY());
        bottomMatrix = translate(bottomMatrix, bottomTransform.getTranslateX(), bottomTransform.getTranslateY());

        if (suffix == 1) {
            topMatrix = rotate(topMatrix, 3.14159f, vertical);
            centreMatrix = rotate(centreMatrix, 3.14159f, vertical);
            bottomMatrix = rotate(bottomMatrix, 3.14159f, vertical);
        }
    }

    /**
     * The rotated result lands in tempMatrix and is copied back into matrix, and the same array is
     * returned, so the callers' reassignments keep the original field arrays.
     */
    private float[] rotate(float[] matrix, float radians, int axis) {
        MatrixUtil.rotateAboutAxis(matrix, this.projectionMatrix, this.tempMatrix, radians, axis);
        MatrixUtil.copyMatrix(this.tempMatrix, matrix);
        return matrix;
    }

    /**
     * Applies MatrixUtil.translate by (dx, dy) and writes the result back into matrix.
     */
    private float[] translate(float[] matrix, float dx, float dy) {
        // tempMatrix is shared with rotate, so its contents only matter until the copy below.
        MatrixUtil.translate(matrix, this.tempMatrix, dx, dy);
        MatrixUtil.copyMatrix(this.tempMatrix, matrix);
        return matrix;
    }

    private void updateFrame() {
        // Textures live for one frame: the previous banner and plane textures are freed before new
        // ones load, so each draw reloads images from the themes path.
        deleteTextures();
        long elapsedFrames = bannerTimer.getFrameCount();
        // Banner indices 0 to 96 play once, then cycle through 24 to 95; for example, count 97
        // gives ((97 - 24) % 72) + 24 = 25, and 168 gives 24.
        if (elapsedFrames > 96) {
            elapsedFrames = ((elapsedFrames - 24) % 72) + 24;
        }
        bannerFrameIndex = (int) elapsedFrames;

        loadBannerTexture();
        updateState();
    }

    @Override
    public void setPassThrough(boolean enable) {
        if (enable) {
            // When enabled, both timers are re-anchored to the playback clock's position, so the
            // banner and plane frame counts follow the player's position.
            long playbackSeconds = PlaybackClock.getInstance().getPositionMillis();
            bannerTimer.setStartTime(playbackSeconds);
            wishTimer.setStartTime(playbackSeconds);
        }
    }

    private void updateState() {
        // Wraps the count into the range 0 to 332 (modulo 333).
        planeFrameIndex = (int) (wishTimer.getFrameCount() % PlaneState.STATE_WISH.endFrame);
        switch (state) {
            // In PLANE, indices 0 to 182 keep the state and load the plane frame; any later index
            // switches to WISH and leaves the centre transparent for this frame.
            case STATE_PLANE:
                if (!setState(PlaneState.STATE_WISH)) {
                    planeTexture = loadPlaneTexture();
                }
                break;
            // In WISH, indices 184 to 332 load the plane frame, load the wish image once and
            // update the fade; once the index leaves that range the state returns to PLANE and the
            // wish texture, alpha and index are reset.
            case STATE_WISH:
                if (!setState(PlaneState.STATE_PLANE)){
                    planeTexture = loadPlaneTexture();
                    if (wishTexture == -1 || wishTexture == transparentTexture) {
                        wishTexture = loadWishTexture();
                    }
                    updateAlpha();
                } else {
                    wishAlpha = 0;
                    planeFrameIndex = 0;
                    deleteWishTexture();
                    wishTexture = transparentTexture;
                }
                break;
        }
    }

    private void updateAlpha() {
        // Fade-out is checked before fade-in. Above 307, alpha falls by 0.1 per frame: 312 gives
        // 0.5, and 317 or later gives 0. Above 187, alpha rises: 192 gives 0.5, and 197 or later
        // clamps to 1.
        if (planeFrameIndex > fadeOutStart) {
            wishAlpha = 1 - ((planeFrameIndex - fadeOutStart) / 10f);
        } else if (planeFrameIndex > fadeInStart) {
            wishAlpha = (planeFrameIndex - fadeInStart) / 10f ;
        } else {
            wishAlpha = 0;
        }

        if (wishAlpha > 1) {
            wishAlpha = 1;
        }

        if (wishAlpha < 0) {
            wishAlpha = 0;
        }
    }

    private void deleteTextures() {
        // The banner texture is always owned here and freed, while planeTexture is skipped when it
        // is the shared transparent texture.
        if (bannerTexture != -1) {
            GlUtil.deleteTexture(bannerTexture);
            bannerTexture = -1;
        }

        if (planeTexture != -1 && planeTexture != transparentTexture) {
            GlUtil.deleteTexture(planeTexture);
            planeTexture = -1;
        }
    }

    private void deleteWishTexture() {
        if (wishTexture != -1 && wishTexture != transparentTexture) {
            GlUtil.deleteTexture(wishTexture);
            wishTexture = -1;
        }
    }

    /**
     * Any failure, including an index outside planeFrames, falls back to the shared transparent
     * texture, which deleteTextures leaves alone.
     */
    private int loadPlaneTexture() {
        try {
            return EffectResources.loadEffectInternal(EffectResources.getThemesPath(), planeFrames.get(planeFrameIndex), false);
        } catch (Exception e) {
            return transparentTexture;
        }
    }

    private int loadWishTexture() {
        try {
            // Reads index 333, which is the wish entry appended in loadTextures when the plane and
            // confetti names number exactly 333; an out-of-range index lands in the catch and
            // yields the transparent texture.
            return EffectResources.loadEffectInternal(EffectResources.getThemesPath(), planeFrames.get(PlaneState.STATE_WISH.endFrame), false);
        } catch (Exception e) {
            return transparentTexture;
        }
    }

    private boolean setState(PlaneState newState) {
        // Returns false while planeFrameIndex is inside the current state's range, start inclusive
        // and end exclusive; otherwise it switches state, resets plane and wish to the transparent
        // texture and returns true.
        if (planeFrameIndex >= state.startFrame && planeFrameIndex < state.endFrame) {
            return false;
        }

        state = newState;
        planeTexture = transparentTexture;
        deleteWishTexture();
        wishTexture = transparentTexture;
        return true;
    }

    private void loadBannerTexture() {
        try {
            // On failure a fresh transparent texture is loaded rather than the shared one, since
            // deleteTextures frees bannerTexture unconditionally; if that load also fails,
            // bannerTexture stays -1 from deleteTextures.
            bannerTexture = EffectResources.loadEffectInternal(EffectResources.getThemesPath(), bannerFrames.get(bannerFrameIndex), false);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bannerTexture = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
            } catch (GlProgramException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Frame ranges are start-inclusive and end-exclusive as checked in setState; each constant
     * carries the layout used for the centre overlay while it is active.
     */
    private enum PlaneState {
        STATE_PLANE(new FitWidthLayout(), 0, 183, 50L),
        STATE_WISH(new FillHeightLayout(), 184, 333, 50L);

        private OverlayLayout transform;
        int startFrame;
        int endFrame;
        long durationMs;

        PlaneState(OverlayLayout transform, int startFrame, int endFrame, long durationMs) {
            this.transform = transform;
            this.startFrame = startFrame;
            this.endFrame = endFrame;
            this.durationMs = durationMs;
        }
    }
}
