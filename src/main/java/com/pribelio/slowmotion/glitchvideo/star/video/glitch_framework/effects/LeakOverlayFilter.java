/*
 * Blends a bundled image over the frame in a POST_DRAW pass, using a random intensity each frame
 * and an overlay matrix that depends on the device orientation. loadProgram looks up three
 * uniforms and loads the image. Each draw picks the intensity, prepares the pass's own mesh,
 * rebuilds the matrix, binds the uniforms and texture, then draws. releaseProgram deletes the
 * image texture that loadProgram created.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;

import java.nio.FloatBuffer;

class LeakOverlayFilter extends RenderPass {

	private final float[] mvpMatrix = new float[16];
	private final float[] tempMatrix = new float[16];
	private final float[] rotationMatrix = new float[16];

	private float alpha = 1.0f;

	private int valueLocation;
	private int textureLocation;
	private int mvpLocation;

	private int blendTexture;

	LeakOverlayFilter(GlTextureRenderer glContext) {
		super(glContext, 34, 18, DrawPhase.POST_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);

		valueLocation = GlUtil.getUniformLocation(glProgram.program, "cValue");
		textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");
		mvpLocation = GlUtil.getUniformLocation(glProgram.program, "uOverlayMVPMatrix");

		// The image is loaded again on every loadProgram call, and releaseProgram deletes it.
		blendTexture = GlUtil.loadTextureFromAppResource(R.drawable.leak_add_blend);
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset,
					 int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx,
					 int texVtxOffset, int texCoordsPerVtx) {

		onSetup();

		applyTransform(matrixTexX);

		// Uses this pass's mesh buffers instead of the caller's posVtx and texVtx, so the overlay
		// quad does not depend on the incoming geometry.
		glContext.prepareDraw(glProgram, transform,
				mesh.vertexBuffer, posCoordsPerVtx,
				matrixTexY, mesh.textureBuffer,
				texVtxOffset, texCoordsPerVtx);

		// The matrix is rebuilt on every draw so it follows the current orientation and aspect
		// ratio.
		updateMatrices();

		onPrepare();

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

	@Override
	public void releaseProgram() {
		super.releaseProgram();
		GlUtil.deleteTexture(blendTexture);
	}

	@Override
	protected void onPrepare() {
		GlUtil.setUniform1f(valueLocation, alpha);
		// Binds the overlay image with edge clamping, passing 1 together with the sTexture0
		// location.
		GlUtil.bindTextureWithWrap(1, textureLocation, blendTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
		GlUtil.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
	}

	@Override
	protected void onSetup() {
		// Random intensity in [0.2, 1.0) each frame
		alpha = (float) Math.random();
		// Maps the random value linearly, so r = 0.5 gives 0.8 * 0.5 + 0.2 = 0.6.
		alpha = 0.8f * alpha + 0.2f;
	}

	/**
	 * Both work matrices start from identity on each call, so nothing carries over from earlier
	 * frames. Portrait versus landscape decides the rotation sign and which axis is divided by the
	 * aspect ratio, and the result is combined into mvpMatrix.
	 */
	private void updateMatrices() {
		MatrixUtil.setIdentity(rotationMatrix);
		MatrixUtil.setIdentity(tempMatrix);

		if (orientation.isPortrait()) {
			MatrixUtil.rotate(tempMatrix, rotationMatrix, -1.570795f);
			// With an aspect ratio of 2.0, portrait scales X by 0.5 and leaves Y at 1.0, while
			// landscape scales Y by 0.5 instead.
			MatrixUtil.setScaleMatrix(new float[] { 1.0f / glContext.getAspectRatio(), 1.0f, 1.0f }, tempMatrix);
		}
		else {
			MatrixUtil.rotate(tempMatrix, rotationMatrix, 1.570795f);
			MatrixUtil.setScaleMatrix(new float[] { 1.0f, 1.0f / glContext.getAspectRatio(), 1.0f }, tempMatrix);
		}

		MatrixUtil.multiplyMatrices(rotationMatrix, tempMatrix, mvpMatrix);
	}

}
