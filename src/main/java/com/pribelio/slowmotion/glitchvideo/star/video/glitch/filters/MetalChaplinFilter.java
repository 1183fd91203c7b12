/*
 * Renders a glitch pass with effect type 401 that combines the source frame with a noise texture,
 * three overlays and a tmap, each on its own texture unit. prepare() builds the program, loads the
 * textures, looks up uniform locations and then starts a frame timer created for 10 fps. Each draw
 * runs either the source render state and then the effect program, or the reverse, depending on
 * preDraw. The random noise rotation, opacity and translation are rebuilt only when the timer
 * reports a change, so frames between changes reuse the same values.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinFilter extends GlEffect {
	private final Random random = new Random();

	private int translateLocation;
	private float translateValue;
	private int noiseOpacityLocation;
	private float noiseOpacity;
	private int noiseOverlayMatrixLocation;
	private final float[] noiseOverlayMatrix = new float[16];
	private int scaleOverlayMatrixLocation;
	private final float[] scaleOverlayMatrix = new float[16];
	private final float[] tempMatrix = new float[16];
	private final float[] tempMatrix2 = new float[16];
	private int noiseTexture;
	private int overlay1Texture;
	private int overlay2Texture;
	private int overlay3Texture;
	private int tmapTexture;
	private int textureTmLocation;
	private int texture0Location;
	private int texture00Location;
	private int texture02Location;
	private int texture03Location;
	private final FrameTimer throttle;

	MetalChaplinFilter(GlTextureRenderer glContext) {
		super(401, glContext);
		throttle = FrameTimer.createFromFps(10);
	}

	@Override
	public boolean prepare() {
		if (super.prepare()) {
			try {
				// This runs only after super.prepare() succeeds, because the uniform lookups read
				// the renderTarget.program set there.
				loadResources();
				throttle.start();
				return true;
			} catch (GlProgramException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer vertices, int offsetPos,
	                 int strideBytesPos, float[] texMatrix,
	                 FloatBuffer texVertices, int textureId, int strideBytesTex, boolean preDraw) {
		// initialized is false here only after prepare() in a non-pre-draw phase with an inverted
		// rotation, so the effect program first runs on the following frame.
		if (initialized == false) {
			// First frame only renders the source into the offscreen texture
			initialized = true;
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
			renderState.draw(mvpMatrix, vertices, offsetPos, strideBytesPos,
					texMatrix, texVertices, textureId, strideBytesTex);
			glContext.beginViewport();
		} else {
			// In pre-draw order, the source is rendered offscreen first. The effect program then
			// draws the shared geometry quad to the viewport, or into overlayTexture's framebuffer
			// when one is set.
			if (preDraw) {
				glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
				renderState.draw(mvpMatrix, vertices, offsetPos, strideBytesPos,
						texMatrix, texVertices, textureId, strideBytesTex);
				glContext.beginViewport();
				if (overlayTexture > -1)
					glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
				// This uses the shared FrameBuffer geometry rather than the caller's vertices;
				// only the caller's strides are passed through.
				glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, strideBytesPos, strideBytesTex);
				bindUniforms(true);
				glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
				if (overlayTexture > -1)
					glContext.unbindFramebuffer();
			} else {
				// In reverse order, the effect program renders into the offscreen texture first.
				// The source render state then draws to the viewport or to the overlay
				// framebuffer.
				glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
				glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, strideBytesPos, strideBytesTex);
				bindUniforms(false);
				glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
				glContext.beginViewport();
				if (overlayTexture > -1)
					glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
				renderState.draw(mvpMatrix, vertices, offsetPos, strideBytesPos, texMatrix, texVertices, textureId, strideBytesTex);
				if (overlayTexture > -1)
					glContext.unbindFramebuffer();
			}
		}
	}

	@Override
	public void release() {
		// Deletes the program first, then the five textures loaded by loadResources.
		super.release();
		GlUtil.deleteTexture(noiseTexture);
		GlUtil.deleteTexture(overlay1Texture);
		GlUtil.deleteTexture(overlay2Texture);
		GlUtil.deleteTexture(overlay3Texture);
		GlUtil.deleteTexture(tmapTexture);
	}

	/**
	 * Textures load before the uniform lookups. A GlProgramException from any step makes prepare()
	 * return false and leaves the later fields at their previous values.
	 */
	private void loadResources() throws GlProgramException {
		noiseTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_noise);
		overlay1Texture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay1);
		overlay2Texture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay2);
		overlay3Texture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay3);
		tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.metal_chaplin_tmap);

		translateLocation = GlUtil.getUniformLocation(renderTarget.program, "translateValue");
		noiseOpacityLocation = GlUtil.getUniformLocation(renderTarget.program, "noiseOpacity");
		noiseOverlayMatrixLocation = GlUtil.getUniformLocation(renderTarget.program, "noiseOverlayMatrix");
		scaleOverlayMatrixLocation = GlUtil.getUniformLocation(renderTarget.program, "scaleOverlayMatrix");
		textureTmLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
		texture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
		texture00Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture00");
		texture02Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture02");
		texture03Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture03");
	}

	private void bindUniforms(boolean preDraw) {
		// Matrices are updated first, so the uniforms below carry either this frame's values or
		// those from the last timer change.
		updateMatrices(preDraw);
		GlUtil.setUniform1f(translateLocation, translateValue);
		GlUtil.setUniform1f(noiseOpacityLocation, noiseOpacity);
		GlUtil.setUniformMatrix4(noiseOverlayMatrixLocation, 1, false, noiseOverlayMatrix, 0);
		GlUtil.setUniformMatrix4(scaleOverlayMatrixLocation, 1, false, scaleOverlayMatrix, 0);
		// Units 2 to 6 are used: noise on 2 (sTexture0), overlay1 on 3 (sTexture00), tmap on 4
		// (sTextureTM), overlay2 on 5 (sTexture02) and overlay3 on 6 (sTexture03).
		GlUtil.bindTextureWithWrap(2, texture0Location, noiseTexture, GlTextureRenderer.TextureMode.LINEAR);
		GlUtil.bindTextureWithWrap(3, texture00Location, overlay1Texture, GlTextureRenderer.TextureMode.REPEAT);
		GlUtil.bindTextureWithWrap(5, texture02Location, overlay2Texture, GlTextureRenderer.TextureMode.LINEAR);
		GlUtil.bindTextureWithWrap(6, texture03Location, overlay3Texture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
		GlUtil.bindTextureWithWrap(4, textureTmLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
	}

	private void updateMatrices(boolean preDraw) {
		// Between timer changes this returns without touching any state. The matrices built on the
		// last change persist, including the shape chosen by that call's preDraw flag.
		if (throttle.hasChanged()) {
			MatrixUtil.setIdentity(noiseOverlayMatrix);
			MatrixUtil.setIdentity(tempMatrix);
			MatrixUtil.setIdentity(tempMatrix2);

			// A random whole degree from 0 to 359 is converted to radians; for example, 90 gives
			// 90 * π / 180 ≈ 1.5708.
			MatrixUtil.setRotationMatrix((float) (random.nextInt(360) * Math.PI / 180.f), noiseOverlayMatrix);
			// Opacity lies in [0, 0.5).
			noiseOpacity = (random.nextFloat() / 2.f);
			// The translation lies in [-1, 1); for example, a nextFloat of 0.25 gives 0.25 * 2 - 1
			// = -0.5.
			translateValue = (random.nextFloat() * 2.f) - 1;
			// 1.570795 is about π/2, a quarter turn. The non-pre-draw path rotates before and
			// after translating along y, while the pre-draw path translates the still-identity
			// tempMatrix2 along x.
			if (preDraw == false) {
				MatrixUtil.rotate(tempMatrix, tempMatrix2, 1.570795f);
			}
			if (preDraw) {
				MatrixUtil.translate(tempMatrix2, tempMatrix, translateValue, 0);

			} else {
				MatrixUtil.translate(tempMatrix2, tempMatrix, 0, translateValue);
				MatrixUtil.rotate(tempMatrix, scaleOverlayMatrix, 1.570795f);
				MatrixUtil.copyMatrix(scaleOverlayMatrix, tempMatrix);
			}
			// The orientation's angle is applied last and produces scaleOverlayMatrix from
			// whatever the branch left in tempMatrix.
			MatrixUtil.rotate(tempMatrix, scaleOverlayMatrix, rotation.getAngle());
		}
	}
}
