/*
 * Draws in the PRE_DRAW phase with four extra sampler inputs from a FrameBufferChain, whose
 * texture ids are bound to units 1 and up. prepare looks up the sTexture0 to sTexture3 and overlay
 * matrix locations and gives the chain a transparent placeholder. Each draw builds the overlay
 * matrix from the orientation and the texture matrix, uploads it, binds the chain's textures,
 * draws, then passes the current texture to textureSet.render and calls beginViewport. onActivated
 * resets the chain, and release frees the chain and the placeholder.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBufferChain;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import java.nio.FloatBuffer;

/**
 * Overlaid texture over the viewport.
 */
class OverlayEffect extends Effect {
    private static final String TAG = OverlayEffect.class.getSimpleName();

    /**
     * Scratch matrices are reused every frame so drawing allocates nothing. overlayMvpMatrix always ends
     * up holding the matrix uploaded to uOverlayMVPMatrix.
     */
    private final float[] overlayMvpMatrix = new float[16];
    private final float[] tempMatrix = new float[16];
    private final float[] rotatedMatrix = new float[16];
    /**
     * Uniform locations of sTexture0 to sTexture3, indexed by the chain's texture slots.
     */
    private int[] textureLocations = new int[4];

    private int overlayMvpLocation;

    private int transparentTextureId;

    private FrameBufferChain textureSet;

    OverlayEffect(GlTextureRenderer glContext) {
        super(glContext, 15, 13, DrawPhase.PRE_DRAW);

        textureSet = new FrameBufferChain(4, true);
    }


    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        for (int j = 0; j < 4; j++) {
            textureLocations[j] = GlUtil.getUniformLocation(glProgram.program, "sTexture" + j);
        }

        overlayMvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

        // If the placeholder fails to load, the trace is printed and the chain gets no
        // placeholder.
        try {
            transparentTextureId = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);

            textureSet.setPlaceholderTexture(transparentTextureId);
        } catch (GlProgramException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vtxBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {

        computeMatrix(mvpMatrix);

        glContext.prepareDraw(glProgram, this.mvpMatrix, vtxBuffer, vertexStride, texMatrix, texBuffer, textureId, texStride);
        applyOverlayMatrix(mvpMatrix, texMatrix);

        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);

        // render runs after the draw, so the textures bound above reflect the chain before this
        // call.
        textureSet.render(textureId, texMatrix, mvpMatrix);

        glContext.beginViewport();
    }

    @Override
    public void onActivated(boolean changed) {
        textureSet.reset();
    }

    @Override
    public void release() {
        super.release();

        textureSet.release();

        GlUtil.deleteTexture(transparentTextureId);
    }


    private void applyOverlayMatrix(final float[] posMatrix, float[] texMatrix) {
        // Reversed orientation uses fixed rotations; otherwise two texture-matrix entries decide
        // the stretch and rotation.
        if (orientation.isReversed()) {
            computeRotatedMatrix(posMatrix);
        } else {
            computeOverlayMatrix(posMatrix, texMatrix);
        }

        GlUtil.setUniformMatrix4(overlayMvpLocation, 1, false, overlayMvpMatrix, 0);

        int[] textureIds = textureSet.getTextureIds();
        // Texture unit j + 1 pairs with textureLocations[j], so unit 0 is not bound by this loop.
        for (int j = 0, mTexturesLength = textureIds.length; j < mTexturesLength; j++) {
            GlUtil.bindTextureWithWrap(j + 1, textureLocations[j], textureIds[j],
                    GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        }
    }

    private float[] computeRotatedMatrix(final float[] posMatrix) {
        float rotations;

        // Front camera first turns 3.14159 about axis argument 0; both cameras then turn about
        // axis argument 2, by 0 or 1.570795 for front and 3.14159 or 1.570795 for back, depending
        // on whether isPortrait equals isRealLandscape.
        if (orientation.isFrontCamera()) {
            rotations = orientation.isPortrait() == orientation.isRealLandscape() ? 0 : 1.570795F;

            MatrixUtil.rotateAxis(posMatrix, rotatedMatrix, 3.14159F, 0);
        } else {
            rotations = orientation.isPortrait() == orientation.isRealLandscape() ? 3.14159F : 1.570795F;

            MatrixUtil.copyMatrix(posMatrix, rotatedMatrix);
        }

        // The result lands in overlayMvpMatrix; the caller does not use the return value.
        return MatrixUtil.rotateAxis(rotatedMatrix, overlayMvpMatrix, rotations, 2);
    }

    private void computeOverlayMatrix(float[] posMatrix, float[] texMatrix) {
        float scaleFactor;
        float rotations;
        int flip;

        if (orientation.isPortrait()) {
            // The ratio of two texture-matrix entries picks the stretch: e.g. 0.5 is below 0.9, so
            // x is scaled by 1 / 0.5 = 2, while 1.2 scales y by 1.2.
            scaleFactor = texMatrix[4] / texMatrix[1];
            if (Math.abs(scaleFactor) >= 0.9F) {
                MatrixUtil.scale(posMatrix, tempMatrix, 1f, scaleFactor);
            } else {
                MatrixUtil.scale(posMatrix, tempMatrix, 1f / scaleFactor, 1f);
            }

            // a negative axis means the result is copied without a second rotation
            flip = -1;
            rotations = 3.14159F;
        } else {
            flip = 0;

            // Landscape compares entries 5 and 0; the branch also picks the axis of the final
            // 3.14159 turn, argument 1 when y is scaled and 0 when x is.
            scaleFactor = texMatrix[5] / texMatrix[0];
            rotations = 1.570795F;
            if (Math.abs(scaleFactor) >= 0.9F) {
                MatrixUtil.scale(posMatrix, tempMatrix, 1f, scaleFactor);
                flip = 1;
            } else {
                MatrixUtil.scale(posMatrix, tempMatrix, 1f / scaleFactor, 1f);
            }
        }

        // Both branches turn about axis argument 2, by 3.14159 in portrait and 1.570795 in
        // landscape.
        MatrixUtil.rotateAxis(tempMatrix, rotatedMatrix, rotations, 2);

        if (flip >= 0) {
            MatrixUtil.rotateAxis(rotatedMatrix, overlayMvpMatrix, 3.14159F, flip);
        } else {
            MatrixUtil.copyMatrix(rotatedMatrix, overlayMvpMatrix);
        }
    }
}
