/*
 * Draws the input split into three bands, each fed by one of three textures captured from the
 * input through a three-slot FrameBufferChain. The first draw after prepare or activation fills
 * two slots. After that one slot is recaptured each time the interval timer reports a change,
 * walking the slots 1, 2, 1, 0, 1, 2 and so on. frameWeights marks a slot 1 once filled and 0 for
 * the slot about to be written. It goes to the shader as uKernel, together with a band layout in
 * splitKernel and an overlay matrix built from the camera orientation.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBufferChain;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class TripleSplitEffect extends Effect {
    private static final String TAG = "TripleSplitEffect";
    private final float[] overlayMvpMatrix = new float[16];
    private final float[] scaledMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private final FrameTimer timer;
    private int[] frameTextures = new int[3];
    private float[] frameWeights = new float[3];
    private float[] splitKernel = new float[6];
    private int[] samplerHandles;
    private int mvpHandle;
    private int kernelHandle;
    private int splitKernelHandle;
    private int orientationHandle;
    private FrameBufferChain frameChain;
    /**
     * Slot the next capture writes; frameStep (+1 or -1) moves it back and forth between 0 and 2.
     */
    private int frameIndex = 1;
    private int frameStep = 1;
    private boolean firstFrame = true;
    private int transparentTexture;
    private float aspect;

    TripleSplitEffect(GlTextureRenderer p_glContext) {
        super(p_glContext, 62, 34, DrawPhase.PRE_DRAW);

        frameChain = new FrameBufferChain(3, false);
        samplerHandles = new int[3];

        timer = FrameTimer.createFromInterval(1000L);
    }

    @Override
    public void prepare(boolean sampleTexture2D) {
        super.prepare(sampleTexture2D);

        // Zeroing aspect makes the next setUniforms rebuild splitKernel whenever the computed
        // aspect is nonzero.
        aspect = 0;

        for (int i = 0; i < 3; i++) {
            samplerHandles[i] = GlUtil.getUniformLocation(glProgram.program, "sTexture" + i);
        }

        mvpHandle = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");
        kernelHandle = GlUtil.getUniformLocation(glProgram.program, "uKernel");
        splitKernelHandle = GlUtil.getUniformLocation(glProgram.program, "uSplitKernel");
        orientationHandle = GlUtil.getUniformLocation(glProgram.program, "uOrientation");

        timer.setStartTime(startTime);

        try {
            transparentTexture = GlUtil.loadTextureFromAppResource(R.drawable.transparent_texture);
            frameChain.setPlaceholderTexture(transparentTexture);
        }
        catch (GlProgramException ex) {
            ex.printStackTrace();
        }
        reset();
    }

    @Override
    public void draw(float[] p_mvpMatrix, FloatBuffer mainVertexBuffer, int vertexOffset, int vertexStride, float[] p_texMatrix, FloatBuffer mainTexBuffer, int textureId, int texStride) {
        computeMatrix(p_mvpMatrix);
        glContext.prepareDraw(glProgram, mvpMatrix, mainVertexBuffer, vertexStride, p_texMatrix, mainTexBuffer, textureId, texStride);
        setUniforms(p_mvpMatrix, p_texMatrix);
        glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);

        // Captures happen after the bands are drawn, so a new capture is first shown on the next
        // draw.
        if (firstFrame) {
            primeFrames(p_mvpMatrix, p_texMatrix, textureId);
            firstFrame = false;
        }
        else if (timer.hasChanged()) {
            renderFrame(p_mvpMatrix, p_texMatrix, textureId);
        }
    }

    private void renderFrame(float[] p_mvpMatrix, float[] p_texMatrix, int textureId) {
        // Trace from slot 1 with step 1: slot 1 is filled, the index moves to 2 and slot 2's
        // weight drops to 0; at 2 the step turns to -1, at 0 back to +1.
        frameWeights[frameIndex] = 1;
        frameTextures[frameIndex] = frameChain.render(textureId, p_texMatrix, p_mvpMatrix);

        if (frameIndex >= 2) {
            frameStep = -1;
        }

        if (frameIndex <= 0) {
            frameStep = 1;
        }

        frameIndex = (frameIndex + frameStep) % 3;
        frameWeights[frameIndex] = 0;

        glContext.beginViewport();
    }

    private void primeFrames(float[] p_mvpMatrix, float[] p_texMatrix, int textureId) {
        timer.hasChanged(); // Initialize delay

        int index = 0;
        // Slots are filled from index 0 until the chain reports at least two filled.
        while (frameChain.getFilledCount() < 2) {
            frameWeights[index] = 1;
            frameTextures[index] = frameChain.render(textureId, p_texMatrix, p_mvpMatrix);
            index++;
        }

        glContext.beginViewport();

        // Slot 1 is then zeroed and becomes the next capture target, so it is recaptured on the
        // next timer change.
        frameWeights[1] = 0;
        frameIndex = 1;
    }

    protected void setUniforms(float[] uOverlayMatrix, float[] vOverlayMatrix) {
        float overlayPixelAspect;

        // Reversed orientation fixes the aspect at 1, which selects the plain thirds layout;
        // otherwise it comes from the texture matrix as -m[5] / m[0].
        if (orientation.isReversed()) {
            overlayPixelAspect = 1.0f;
        }
        else {
            overlayPixelAspect = -vOverlayMatrix[5] / vOverlayMatrix[0];
        }

        if (aspect != overlayPixelAspect) {
            aspect = overlayPixelAspect;

            updateKernel();
        }

        int overlayAxis;

        if (orientation.isReversed()) {
            computeRotation(uOverlayMatrix);
            // Reversed gives 3 when both isRealLandscape and isLandscape hold, 0 when only
            // isRealLandscape does, 1 when not real landscape; non-reversed gives 1 for landscape,
            // else 0. The value goes to uOrientation.
            overlayAxis = orientation.isRealLandscape() ? (orientation.isLandscape() ? 3 : 0) : 1;
        }
        else {
            computeSplit(uOverlayMatrix, vOverlayMatrix);
            overlayAxis = orientation.isLandscape() ? 1 : 0;
        }

        GlUtil.setUniformMatrix4(mvpHandle, 1, false, overlayMvpMatrix, 0);

        for (int i = 0; i < 3; ++i) {
            GlUtil.bindTextureWithWrap(i + 1, samplerHandles[i], frameTextures[i], GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
        }

        GlUtil.setUniform1fv(kernelHandle, 3, frameWeights, 0);
        GlUtil.setUniform1fv(splitKernelHandle, 6, splitKernel, 0);
        GlUtil.setUniform1i(orientationHandle, overlayAxis);
    }

    @Override
    public void onActivated(boolean firstTime) {
        reset();
        // Both the slot state and the chain are cleared, so the next draw primes again.
        frameChain.reset();
    }

    private void reset() {
        frameWeights[2] = frameWeights[1] = frameWeights[0] = 0;
        frameIndex = 0;
        firstFrame = true;
    }

    @Override
    public void release() {
        super.release();
        frameChain.release();
        GlUtil.deleteTexture(transparentTexture);
    }

    private void updateKernel() {
        if (aspect > 1) {
            // Split the screen according to aspect ratio
            float scale = 1 / aspect;
            // For aspect 2: scale 0.5 and pos 0.25 give splits at 0.4167 and 0.5833, offset 0.25,
            // band width 0.3333 and aspect 2, the thirds of the centred region from 0.25 to 0.75.
            float pos = (aspect - 1) / 2 / aspect;

            splitKernel[0] = pos + scale / 3;
            splitKernel[1] = pos + scale * 2 / 3;
            splitKernel[2] = pos;
            splitKernel[3] = scale / 3 * aspect;
            splitKernel[4] = aspect;
        }
        else {
            // Split the screen in thirds
            splitKernel[0] = 0.333f;
            splitKernel[1] = 0.6667f;
            splitKernel[2] = 0.0f;
            splitKernel[3] = 0.333f;
            splitKernel[4] = 1.0f;
        }
    }

    private void computeRotation(float[] uOverlayMatrix) {
        if (orientation.isFrontCamera()) {
            // Front camera: a 3.14159 turn about axis 0, then a turn about axis 2 of 0 when
            // isLandscape matches isRealLandscape, else 1.570795.
            float landscapeRotation = orientation.isLandscape() == orientation.isRealLandscape() ? 0 : 1.570795f;
            MatrixUtil.rotateAxis(uOverlayMatrix, rotationMatrix, 3.14159f, 0);

            MatrixUtil.rotateAxis(rotationMatrix, overlayMvpMatrix, landscapeRotation, 2);
        }
        else {
            // Back camera: the matrix is copied and turned about axis 2 by 3.14159 when the two
            // landscape flags match, else by 1.570795.
            float landscapeRotation = orientation.isLandscape() == orientation.isRealLandscape() ? 3.14159f : 1.570795f;

            MatrixUtil.copyMatrix(uOverlayMatrix, rotationMatrix);
            MatrixUtil.rotateAxis(rotationMatrix, overlayMvpMatrix, landscapeRotation, 2);
        }
    }

    private void computeSplit(float[] uOverlayMatrix, float[] vOverlayMatrix) {
        float landscapeRotation;
        int axis = 0;

        if (orientation.isLandscape()) {
            // Ratios of magnitude 0.9 or more go in as the second scale factor; smaller ones are
            // inverted into the first, so 0.5 becomes 2.
            float texAspectH = vOverlayMatrix[4] / vOverlayMatrix[1];

            if (Math.abs(texAspectH) >= 0.9f) {
                MatrixUtil.scale(uOverlayMatrix, scaledMatrix, 1, texAspectH);
            }
            else {
                MatrixUtil.scale(uOverlayMatrix, scaledMatrix, 1.0f / texAspectH, 1);
            }
            // Axis -1 means the final half-turn below is skipped and the rotated matrix is copied
            // as is.
            axis = -1;
            landscapeRotation = 3.14159f;
        }
        else {
            float texAspectV = vOverlayMatrix[5] / vOverlayMatrix[0];
            landscapeRotation = 1.570795f;

            // Portrait uses the same 0.9 test; the large-ratio case flips about axis 1, the other
            // keeps axis 0 from the initialiser.
            if (Math.abs(texAspectV) >= 0.9f) {
                MatrixUtil.scale(uOverlayMatrix, scaledMatrix, 1, texAspectV);
                axis = 1;
            }
            else {
                MatrixUtil.scale(uOverlayMatrix, scaledMatrix, 1.0f / texAspectV, 1);
            }
        }

        MatrixUtil.rotateAxis(scaledMatrix, rotationMatrix, landscapeRotation, 2);

        if (axis >= 0) {
            MatrixUtil.rotateAxis(rotationMatrix, overlayMvpMatrix, 3.14159f, axis);
        }
        else {
            MatrixUtil.copyMatrix(rotationMatrix, overlayMvpMatrix);
        }
    }
}
