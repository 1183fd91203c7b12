/*
 * Slides a bundled shadow image horizontally across the frame in a POST_DRAW pass at a fixed
 * strength of 0.7. A trigger moves offsetX left in steps and wraps it back to the right once it
 * reaches the left limit. Each draw turns that offset into a translation, adds an
 * orientation-dependent rotation and scale, and uploads the result together with the image on a
 * repeating wrap. The texture loaded in loadProgram is deleted in releaseProgram.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;

class ShadowOverlayFilter extends RenderPass {

	private final float[] mvpMatrix = new float[16];
	private final float[] tempMatrix = new float[16];
	private final float[] rotationMatrix = new float[16];
	private final float[] translationMatrix = new float[16];

	/**
	 * Current horizontal shift. It starts at 1.0 and stays above -1.5 after every update.
	 */
	private float offsetX = 1.0f;
	private final FrameThrottle trigger = FrameThrottle.ofRate(30);

	private int alphaLocation;
	private int maskLocation;
	private int mvpLocation;

	private int shadowTexture;

	ShadowOverlayFilter(GlTextureRenderer glContext) {
		super(glContext, 31, 18, DrawPhase.POST_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);

		alphaLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
		maskLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
		mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

		shadowTexture = GlUtil.loadTextureFromAppResource(R.drawable.shadow);
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset,
					 int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx,
					 int texVtxOffset, int texCoordsPerVtx) {

		// Advances the shift before the matrices are rebuilt later in this draw.
		onSetup();

		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				mesh.vertexBuffer, posCoordsPerVtx,
				matrixTexY, mesh.textureBuffer,
				texVtxOffset, texCoordsPerVtx);

		updateMatrices();

		onPrepare();

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

	@Override
	public void releaseProgram() {
		super.releaseProgram();
		GlUtil.deleteTexture(shadowTexture);
	}

	@Override
	protected void onSetup() {
		if (trigger.tryTick()) {
			// Starting from 1.0, the values run about 0.76, 0.52 and so on down to -1.40, then
			// -1.64, which reaches the limit and wraps to 1.2. From 1.2 it takes 12 ticks to wrap
			// again.
			offsetX -= 0.24f;
			if (offsetX <= -1.5f)
				offsetX = 1.2f;
		}
	}

	@Override
	protected void onPrepare() {
		GlUtil.setUniform1f(alphaLocation, 0.7f);
		// Uses REPEAT wrapping, unlike the edge clamping in the other overlays, so texture
		// coordinates outside the image repeat it.
		GlUtil.bindTextureWithWrap(1, maskLocation, shadowTexture, GlTextureRenderer.TextureMode.REPEAT);
		GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
	}

	/**
	 * Both matrices reset to identity on each call. The translation is combined first, then the
	 * orientation rotation and scale, and the product is written to mvpMatrix.
	 */
	private void updateMatrices() {
		MatrixUtil.setIdentity(rotationMatrix);
		MatrixUtil.setIdentity(tempMatrix);

		// The offset is negated, so offsetX = 1.0 translates by -1.0 on X.
		MatrixUtil.setTranslationMatrix(new float[] { -(offsetX), -0.0f, 0.0f }, translationMatrix);
		MatrixUtil.multiplyMatrices(rotationMatrix, translationMatrix, tempMatrix);


		if (orientation.isPortrait()) {
			MatrixUtil.rotate(tempMatrix, rotationMatrix, -1.570795f);
			// Y is stretched by 2.0. With an aspect ratio of 2.0, portrait gives X 0.5 and Y 2.0,
			// while landscape gives X 1.0 and Y 1.0.
			MatrixUtil.setScaleMatrix(new float[] { 1.0f / glContext.getAspectRatio(), 2.0f, 1.0f }, tempMatrix);
		}
		else {
			MatrixUtil.rotate(tempMatrix, rotationMatrix, 1.570795f);
			MatrixUtil.setScaleMatrix(new float[] {1.0f, 2.0f / glContext.getAspectRatio(), 1.0f }, tempMatrix);
		}

		MatrixUtil.multiplyMatrices(rotationMatrix, tempMatrix, mvpMatrix);
	}

}
