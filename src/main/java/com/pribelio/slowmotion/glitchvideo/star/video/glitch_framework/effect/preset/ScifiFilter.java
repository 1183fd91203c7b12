/*
 * Draws an animated overlay over the source frame: drawStage renders the source, and a quad drawn
 * with the BaseFilter shader samples three of four loaded textures, using the wheel or the hexagon
 * texture depending on orientation. render picks one of two pass orders by flip. Before each draw
 * it fills transformMatrix through computeMatrix or getTransform, and bindTextures uploads that
 * matrix as uOverlay3TextureMatrix, along with a fixed scale-and-rotate matrix as
 * uOverlay1TextureMatrix. angle2 grows with elapsed time in updateElapsed and spins the overlay in
 * the branches taken when rotation.isPortrait(). baseMatrix and tempMatrix are scratch space
 * shared by every transform method and by bindTextures, so each method resets them before use.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effect.preset;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;

import java.nio.FloatBuffer;

class ScifiFilter extends BaseFilter {
    /**
     * Filled by computeMatrix or getTransform and read by bindTextures, so it must be computed
     * before bindTextures on every draw.
     */
    private final float[] transformMatrix = new float[16];
    /**
     * Scratch matrix, also overwritten in bindTextures after transformMatrix has been uploaded.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    /**
     * angle2 advances only when this throttle's tryTick returns true.
     */
    private final FrameThrottle timer = FrameThrottle.ofRate(30);
    private final float[] identityMatrix = new float[16];
    private int texture1Loc;
    private int texture2Loc;
    private int texture3Loc;
    private int overlay1MatrixLoc;

    /**
     * Grows by 0.1 for every 33 elapsed time units, and jumps by about 3.14159 when switching
     * between flipped and unflipped portrait frames.
     */
    private float angle2 = 0.0F;
    /**
     * -1 means no tick yet, so the first tick adds nothing to angle2.
     */
    private long lastTime = -1L;
    private int overlayTexture6;
    private int wheelTexture;
    private int hexagonTexture;
    private int tmapTexture;
    private int overlay3MatrixLoc;
    /**
     * True after computeFlippedPortrait has shifted angle2, so computeMatrix undoes the shift
     * exactly once.
     */
    private boolean reversed = false;

    ScifiFilter(GlTextureRenderer gl) {
        super(406, gl);
        MatrixUtil.setIdentity(identityMatrix);
    }

    /**
     * Textures load only after super succeeds, because their uniform locations are read from
     * shaderProgram.program.
     */
    @Override
    public boolean initProgram() {
        if (super.initProgram()) {
            try {
                loadTextures();
                resetTime();
                return true;
            } catch (GlProgramException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean flip) {
        // Runs on every call, including the first call's early return, so angle2 keeps advancing.
        updateElapsed();
        // Only the first call draws the source offscreen and returns to the viewport; if the
        // effect is disabled it stops there for this frame.
        if (!preDraw) {
            preDraw = true;
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glContext.beginViewport();
            if (!glContext.isEffectEnabled()) {
                return;
            }
        }
        if (flip) {
            // Fills transformMatrix before bindTextures uploads it below.
            computeMatrix();
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);

            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vertexStride, texStride);

            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);

            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        } else {
            // Only transformMatrix matters here; the returned array is the same object.
            getTransform();

            // Reverse order: the effect quad goes offscreen first, then drawStage draws to the
            // viewport or the overlay framebuffer.
            glContext.setupOffscreenTexture(true, angle == 90 || angle == 270);
            glContext.prepareExtendedDrawDefault(shaderProgram, quad.vertexBuffer, quad.textureBuffer, vertexStride, texStride);
            bindTextures();
            glContext.drawExtendedElements(shaderProgram, quad.indexBuffer, quad.indexCount);

            glContext.beginViewport();
            if (overlayTexture > -1) {
                glContext.bindTextureToFramebuffer(overlayTexture, angle == 90 || angle == 270);
            }
            drawStage.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            if (overlayTexture > -1) {
                glContext.unbindFramebuffer();
            }
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // Deletes all four textures created in loadTextures.
        GlUtil.deleteTexture(overlayTexture6);
        GlUtil.deleteTexture(wheelTexture);
        GlUtil.deleteTexture(hexagonTexture);
        GlUtil.deleteTexture(tmapTexture);
    }

    /**
     * A GlProgramException here makes initProgram return false; two textures come from app
     * resources through GlUtil and two through EffectResources.loadEffectById.
     */
    private void loadTextures() throws GlProgramException {
        overlayTexture6 = GlUtil.loadTextureFromAppResource(R.drawable.scifi_overlay);
        wheelTexture = EffectResources.loadEffectById(R.drawable.scifi_wheel);
        hexagonTexture = EffectResources.loadEffectById(R.drawable.scifi_hexagon);
        tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.scifi_tmap);
        texture1Loc = GlUtil.getUniformLocation(shaderProgram.program, "sTextureTM");
        texture2Loc = GlUtil.getUniformLocation(shaderProgram.program, "sTexture0");
        texture3Loc = GlUtil.getUniformLocation(shaderProgram.program, "sTexture3");
        overlay3MatrixLoc = GlUtil.getUniformLocation(shaderProgram.program, "uOverlay3TextureMatrix");
        overlay1MatrixLoc = GlUtil.getUniformLocation(shaderProgram.program, "uOverlay1TextureMatrix");
    }

    private void bindTextures() {
        // Texture units 2, 5 and 6 each pair one texture with one sampler uniform.
        GlUtil.bindTextureWithWrap(2, texture2Loc, overlayTexture6, GlTextureRenderer.TextureMode.LINEAR);
        if (rotation.isPortrait()) {
            GlUtil.bindTextureWithWrap(5, texture3Loc, wheelTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        } else {
            GlUtil.bindTextureWithWrap(5, texture3Loc, hexagonTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        }

        GlUtil.bindTextureWithWrap(6, texture1Loc, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        // Uploaded before the lines below reuse tempMatrix and baseMatrix.
        GlUtil.setUniformMatrix4(overlay3MatrixLoc, 1, false, transformMatrix, 0);

        MatrixUtil.setIdentity(tempMatrix);
        MatrixUtil.setIdentity(baseMatrix);
        // Y is scaled by 0.5 in portrait and by 0.7 otherwise; the result is then rotated by the
        // rotation's angle into baseMatrix.
        MatrixUtil.setScaleMatrix(rotation.isPortrait() ? new float[]{1.0F, 0.5F, 1.0F} : new float[]{1.0F, 0.7F, 1.0F}, tempMatrix);
        rotate(tempMatrix, baseMatrix, rotation.getAngle());

        GlUtil.setUniformMatrix4(overlay1MatrixLoc, 1, false, baseMatrix, 0);
    }

    private void resetTime() {
        // Advances angle2 only if the throttle ticks; on the first tick it just records lastTime.
        updateElapsed();
    }

    /**
     * Resets the second argument and then writes matrix times a rotation by angle into it, so that
     * argument is the output and may not be the same array as matrix.
     */
    public static void rotate(float[] matrix, float[] identity, float angle) {
        MatrixUtil.setIdentity(identity);
        float[] rotationMatrix = new float[16];
        MatrixUtil.setRotationMatrix(angle, rotationMatrix);
        MatrixUtil.multiplyMatrices(matrix, rotationMatrix, identity);
    }

    /**
     * Negates the offsets, so (0.7, -0.5) applies a translation of (-0.7, 0.5, 0); the result goes
     * into inverse.
     */
    public static void translate(float[] matrix, float[] inverse, float tx, float ty) {
        float[] scaleMatrix = new float[16];
        MatrixUtil.setIdentity(scaleMatrix);
        MatrixUtil.setTranslationMatrix(new float[]{-tx, -ty, 0.0F}, scaleMatrix);
        MatrixUtil.multiplyMatrices(matrix, scaleMatrix, inverse);
    }

    /**
     * Example: 66 time units since the last tick add 0.1 × 66 / 33 = 0.2 to angle2.
     */
    private void updateElapsed() {
        if (timer.tryTick()) {
            if (lastTime == -1L) {
                lastTime = System.currentTimeMillis();
            }

            angle2 += 0.1F * (System.currentTimeMillis() - lastTime) / 33.0F;
            lastTime = System.currentTimeMillis();
        }
    }

    /**
     * Chooses the unflipped transform and writes it into transformMatrix.
     */
    private float[] computeMatrix() {
        MatrixUtil.setIdentity(baseMatrix);
        MatrixUtil.setIdentity(tempMatrix);

        // turn the rotation back by half a turn after a flipped frame
        if (reversed) {
            reversed = false;
            // Together with computeFlippedPortrait's change of -3.14159 + 0.1, one flip and unflip
            // changes angle2 by +0.2 in total.
            angle2 = angle2 + 3.14159F + 0.1F;
        }

        // When isEffectEnabled is true the bounds-based transform is used; otherwise the
        // orientation-based one is used.
        if (glContext.isEffectEnabled()) {
            computeLandscapeTransform();
        } else {
            computePortraitTransform();
        }

        return transformMatrix;
    }

    /**
     * In portrait, baseMatrix becomes a rotation by angle2; otherwise it stays identity. The chain
     * is then transform = base × scale, temp = transform × translate, transform = temp × rotation
     * by the rotation's angle.
     */
    private void computePortraitTransform() {
        if (rotation.isPortrait()) {
            rotate(tempMatrix, baseMatrix, angle2);

            // Aspect ratio scales X here and Y in the other branch; for example, an aspect ratio
            // of 0.5625 gives an X scale of 2.08125.
            MatrixUtil.setScaleMatrix(new float[]{3.7F * glContext.getAspectRatio(), 3.7F, 1.0F}, tempMatrix);
            MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
            translate(transformMatrix, tempMatrix, 0.7F, -0.5F);
        } else {
            MatrixUtil.setScaleMatrix(new float[]{3.7F, 3.7F * glContext.getAspectRatio(), 1.0F}, tempMatrix);
            MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
            translate(transformMatrix, tempMatrix, 0.5F, -0.7F);
        }

        // Writes the final product back into transformMatrix.
        rotate(tempMatrix, transformMatrix, rotation.getAngle());
    }

    /**
     * Ignores angle2 and the rotation's angle; only the bounds' shape picks the scale and offset.
     */
    private void computeLandscapeTransform() {
        MatrixUtil.setIdentity(baseMatrix);
        MatrixUtil.setIdentity(tempMatrix);
        Rect rect = glContext.getBounds();
        // Equal width and height fall through to the else branch.
        if (rect.width() > rect.height()) {
            MatrixUtil.setScaleMatrix(new float[]{3.7F * glContext.getAspectRatio(), 3.7F, 1.0F}, tempMatrix);
            MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
            translate(transformMatrix, tempMatrix, 0.7F, -0.5F);
        } else {
            MatrixUtil.setScaleMatrix(new float[]{3.7F, 3.7F * glContext.getAspectRatio(), 1.0F}, tempMatrix);
            MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
            translate(transformMatrix, tempMatrix, 0.5F, -0.7F);
        }

        // Copies the translated product into transformMatrix, the array the caller uploads.
        MatrixUtil.copyMatrix(tempMatrix, transformMatrix);
    }

    /**
     * Chooses the flipped transform; both methods write transformMatrix and return it.
     */
    private float[] getTransform() {
        if (glContext.isEffectEnabled()) {
            return computeFlippedLandscape();
        }
        return computeFlippedPortrait();
    }

    /**
     * Uses a negative X scale and multiplies the scale and offsets by the effect offsets. The
     * non-portrait branch uses a fixed -3.14159 rotation and swaps the roles of the X and Y
     * offsets.
     */
    private float[] computeFlippedPortrait() {
        float t1;
        float t2;
        MatrixUtil.setIdentity(baseMatrix);
        MatrixUtil.setIdentity(tempMatrix);

        // Shifts angle2 only on the first flipped frame; later flipped frames leave it alone until
        // computeMatrix clears reversed.
        if (!reversed) {
            angle2 = angle2 - 3.14159F + 0.1F;
            reversed = true;
        }

        if (rotation.isPortrait()) {
            rotate(tempMatrix, baseMatrix, angle2);

            float[] scale = new float[]{-3.7F * glContext.getAspectRatio(), 3.7F, 1.0F};
            // With both effect offsets at 1, the scale is (-3.7 × aspect, 3.7, 1).
            scale[0] *= glContext.getEffectOffsetX();
            scale[1] *= glContext.getEffectOffsetY();
            MatrixUtil.setScaleMatrix(scale, tempMatrix);

            t1 = glContext.getEffectOffsetX() * 0.7F;
            t2 = glContext.getEffectOffsetY() * 0.5F;
        } else {
            rotate(tempMatrix, baseMatrix, -3.14159F);

            float[] scale = new float[]{-3.7F, 3.7F * glContext.getAspectRatio(), 1.0F};
            scale[0] *= glContext.getEffectOffsetY();
            scale[1] *= glContext.getEffectOffsetX();
            MatrixUtil.setScaleMatrix(scale, tempMatrix);

            // The offsets are swapped compared with the portrait branch: Y pairs with 0.5 and X
            // pairs with 0.7.
            t1 = glContext.getEffectOffsetY() * 0.5F;
            t2 = glContext.getEffectOffsetX() * 0.7F;
        }

        MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
        translate(transformMatrix, tempMatrix, t1, t2);
        rotate(tempMatrix, transformMatrix, rotation.getAngle());
        return transformMatrix;
    }

    /**
     * Uses a fixed -3.14159 rotation and positive offsets, so translate applies (-0.7, -0.5) or
     * (-0.5, -0.7); it does not change angle2 or reversed.
     */
    private float[] computeFlippedLandscape() {
        MatrixUtil.setIdentity(baseMatrix);
        MatrixUtil.setIdentity(tempMatrix);

        rotate(tempMatrix, baseMatrix, -3.14159F);

        Rect rect = glContext.getBounds();
        // Equal width and height fall through to the else branch.
        if (rect.width() > rect.height()) {
            MatrixUtil.setScaleMatrix(new float[]{-3.7F * glContext.getAspectRatio(), 3.7F, 1.0F}, tempMatrix);
            MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
            translate(transformMatrix, tempMatrix, 0.7F, 0.5F);
        } else {
            MatrixUtil.setScaleMatrix(new float[]{-3.7F, 3.7F * glContext.getAspectRatio(), 1.0F}, tempMatrix);
            MatrixUtil.multiplyMatrices(baseMatrix, tempMatrix, transformMatrix);
            translate(transformMatrix, tempMatrix, 0.5F, 0.7F);
        }

        MatrixUtil.copyMatrix(tempMatrix, transformMatrix);
        return transformMatrix;
    }
}
