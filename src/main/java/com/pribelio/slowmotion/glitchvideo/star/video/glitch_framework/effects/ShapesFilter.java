/*
 * Picks a random cell in a 3-by-2 grid each time the trigger fires and passes its column and row
 * as float uniforms alongside a bundled shapes image, in a POST_DRAW pass. onTeardown runs after
 * each program load; it fetches the three uniform locations and loads the image, and
 * releaseProgram deletes that image. Each draw picks a cell, prepares the pass's own mesh, and
 * uploads the cell and texture before drawing.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render2.FrameThrottle;

import java.nio.FloatBuffer;
import java.util.Random;

class ShapesFilter extends RenderPass {

	private final float[] mvpMatrix = new float[16];
	private final float[] tempMatrix = new float[16];

	/**
	 * Column index from 0 to 2, sent as cValueH. cellY is the row, 0 or 1, sent as cValueV. Both
	 * start at 0.
	 */
	private int cellX;
	private int cellY;
	private final Random random = new Random();
	private final FrameThrottle trigger = FrameThrottle.ofRate(20);

	private int cValueHLocation;
	private int cValueVLocation;

	private int textureLocation;
	private int shapesTexture;

	ShapesFilter(GlTextureRenderer glContext) {
		super(glContext, 37, 26, DrawPhase.POST_DRAW);
	}

	@Override
	public void loadProgram(boolean force) {
		super.loadProgram(force);
		// Runs after super.loadProgram so the lookups and texture load target the new program. A
		// new texture is loaded on every call.
		onTeardown();
	}

	@Override
	public void draw(float[] matrixTexX, FloatBuffer posVtx, int posVtxOffset,
					 int posCoordsPerVtx, float[] matrixTexY, FloatBuffer texVtx,
					 int texVtxOffset, int texCoordsPerVtx) {

		onSetup();

		applyTransform(matrixTexX);

		glContext.prepareDraw(glProgram, transform,
				mesh.vertexBuffer, posCoordsPerVtx,
				matrixTexY, mesh.textureBuffer,
				texVtxOffset, texCoordsPerVtx);

		onPrepare();

		glContext.clearAndDrawElements(glProgram,
				mesh.indexCount,
				mesh.indexBuffer);
	}

	@Override
	public void releaseProgram() {
		super.releaseProgram();
		GlUtil.deleteTexture(shapesTexture);
	}

	@Override
	protected void onTeardown() {
		cValueHLocation = GlUtil.getUniformLocation(glProgram.program, "cValueH");
		cValueVLocation = GlUtil.getUniformLocation(glProgram.program, "cValueV");
		textureLocation = GlUtil.getUniformLocation(glProgram.program, "sTexture0");

		shapesTexture = GlUtil.loadTextureFromAppResource(R.drawable.shapes);
	}

	@Override
	protected void onSetup() {
		if(trigger.tryTick()) {
			// The nextInt bounds are exclusive, which gives six possible cells. Frames between
			// ticks reuse the last pick.
			cellX = random.nextInt(3);
			cellY = random.nextInt(2);
		}
	}

	@Override
	protected void onPrepare() {
		// The indices are sent as floats through setUniform1f, so cell (2, 1) uploads 2.0 and 1.0.
		GlUtil.setUniform1f(cValueHLocation, (float) cellX);
		GlUtil.setUniform1f(cValueVLocation, (float) cellY);
		// Binds the shapes image with edge clamping, passing 1 with the sTexture0 location.
		GlUtil.bindTextureWithWrap(1, textureLocation, shapesTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
	}
}
