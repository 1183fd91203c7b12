/*
 * Draws three scrolling snow layers over the source frame with effect type 518, plus a tmap
 * texture. Each layer has its own texture, X and Y offset, speed and overlay matrix. prepare()
 * builds the program, loads the theme textures through EffectResources, looks up uniforms and
 * starts a frame timer created for 30 fps. Each draw builds the three matrices from the current
 * offsets with one of four builders, chosen by preDraw and glContext.isEffectEnabled(). It then
 * binds the uniforms, which is where the offsets advance on a timer change. Whether the source or
 * the effect pass draws first follows preDraw.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallFilter extends GlEffect {
	private final Random random = new Random();
	private final float[][] overlayMatrices;
	private final float[] offsetX = new float[3];
	private final float[] offsetY = new float[3];
	/**
	 * These are the vertical steps per tick for each layer. Each is half the previous one, so
	 * layer 0 moves four times as fast as layer 2.
	 */
	private final float[] speeds = new float[] { 0.144f, 0.072f, 0.036f };
	private final float[] baseMatrix = new float[16];
	private final float[] workMatrix = new float[16];
	private final float[] rotationMatrix = new float[16];
	private int snowfall1Texture;
	private int snowfall2Texture;
	private int snowfall3Texture;
	private int christmasTmapTexture;
	private int[] overlayMatrixLocations = new int[3];
	private int textureTmLocation;
	private int sTexture1Location;
	private int sTexture2Location;
	private int sTexture3Location;
	private final FrameTimer throttle;

	SnowfallFilter(GlTextureRenderer glContext) {
		super(518, glContext);
		overlayMatrices = new float[3][16];
		throttle = FrameTimer.createFromFps(30);
		// This runs only in the constructor, so prepare() and release() leave the layer positions
		// where they were.
		initOffsets();
	}

	@Override
	public boolean prepare() {
		if (super.prepare()) {
			try {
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
		// This is false only after prepare() with a non-pre-draw phase and an inverted rotation.
		// On this frame no matrices are built and no offsets advance.
		if (!initialized) {
			// First frame only renders the source into the offscreen texture
			initialized = true;
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
			renderState.draw(mvpMatrix, vertices, offsetPos, strideBytesPos,
					texMatrix, texVertices, textureId, strideBytesTex);
			glContext.beginViewport();
		} else {
			if (preDraw) {
				// The matrices are built before bindUniforms advances the offsets, so a tick's
				// movement first shows on the next frame.
				updateMatrices();
				glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
				renderState.draw(mvpMatrix, vertices, offsetPos, strideBytesPos,
						texMatrix, texVertices, textureId, strideBytesTex);
				glContext.beginViewport();
				if (overlayTexture > -1)
					glContext.bindTextureToFramebuffer(overlayTexture, orientation == 90 || orientation == 270);
				glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, strideBytesPos, strideBytesTex);
				bindUniforms();
				glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);
				if (overlayTexture > -1)
					glContext.unbindFramebuffer();
			} else {
				// Non-pre-draw frames use the alternate builders and draw the effect into the
				// offscreen texture before the source.
				updateMatricesAlt();
				glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
				glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, strideBytesPos, strideBytesTex);
				bindUniforms();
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
		// Deletes the program, then the four textures from loadResources.
		super.release();
		GlUtil.deleteTexture(snowfall1Texture);
		GlUtil.deleteTexture(snowfall2Texture);
		GlUtil.deleteTexture(snowfall3Texture);
		GlUtil.deleteTexture(christmasTmapTexture);
	}

	private void loadResources() throws GlProgramException {
		// All four textures come from the themes path; a GlProgramException makes prepare() return
		// false.
		snowfall1Texture = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_SNOWFALL1);
		snowfall2Texture = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_SNOWFALL2);
		snowfall3Texture = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_SNOWFALL3);
		christmasTmapTexture = EffectResources.loadEffectFromItem(EffectResources.getThemesPath(), TextureId.GL_CHRISTMAS_TMAP);

		textureTmLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
		sTexture1Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture1");
		sTexture2Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture2");
		sTexture3Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture3");
		overlayMatrixLocations[0] = GlUtil.getUniformLocation(renderTarget.program, "uOverlayMatrix1");
		overlayMatrixLocations[1] = GlUtil.getUniformLocation(renderTarget.program, "uOverlayMatrix2");
		overlayMatrixLocations[2] = GlUtil.getUniformLocation(renderTarget.program, "uOverlayMatrix3");
	}

	private void bindUniforms() {
		tickOffsets();
		// The snow layers use units 2 to 4 with REPEAT wrapping, so growing offsets keep tiling
		// the texture; the tmap on unit 5 is clamped to its edge.
		GlUtil.bindTextureWithWrap(2, sTexture1Location, snowfall1Texture, GlTextureRenderer.TextureMode.REPEAT);
		GlUtil.bindTextureWithWrap(3, sTexture2Location, snowfall2Texture, GlTextureRenderer.TextureMode.REPEAT);
		GlUtil.bindTextureWithWrap(4, sTexture3Location, snowfall3Texture, GlTextureRenderer.TextureMode.REPEAT);
		GlUtil.bindTextureWithWrap(5, textureTmLocation, christmasTmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
		for (int i = 0; i < 3; i++) {
			GlUtil.setUniformMatrix4(overlayMatrixLocations[i], 1, false, overlayMatrices[i], 0);
		}
	}

	private void initOffsets() {
		for (int i = 0; i < 3; i++) {
			offsetY[i] = -1.0f;
			// offsetX becomes -1 or 0, since nextInt(2) yields 0 or 1; every layer starts at
			// offsetY -1.
			offsetX[i] = random.nextInt(2) - 1;
		}
	}

	private void tickOffsets() {
		// Offsets move only on calls where the timer reports a change.
		if (throttle.hasChanged()) {
			advanceOffsets();
		}
	}

	private void updateMatrices() {
		// When isEffectEnabled is true, the rect-based builder is used, and it ignores the effect
		// offsets and the orientation angle.
		if (glContext.isEffectEnabled()) {
			buildMatricesFromRect();
		} else {
			buildMatrices();
		}
	}

	/**
	 * Scales by 0.5 on one axis and by 0.5 divided by the aspect ratio on the other; with an
	 * aspect ratio of 2 in real landscape, that is (0.5, 0.25). Each layer translates the same
	 * scaled workMatrix, so translations don't add up across layers. The translation is the
	 * negated offset times the effect offsets, with the axes swapped outside real landscape,
	 * followed by a rotation by the orientation angle.
	 */
	private void buildMatrices() {
		MatrixUtil.setIdentity(baseMatrix);
		if (rotation.isRealLandscape()) {
			MatrixUtil.scale(baseMatrix, workMatrix, 0.5f, 0.5f / glContext.getAspectRatio());
		} else {
			MatrixUtil.scale(baseMatrix, workMatrix, 0.5f / glContext.getAspectRatio(), 0.5f);
		}
		for (int i = 0; i < 3; i++) {
			if (rotation.isRealLandscape())
				MatrixUtil.translate(workMatrix, baseMatrix, -offsetX[i] * glContext.getEffectOffsetX(), -offsetY[i] * glContext.getEffectOffsetY());
			else
				MatrixUtil.translate(workMatrix, baseMatrix, -offsetX[i] * glContext.getEffectOffsetY(), -offsetY[i] * glContext.getEffectOffsetX());
			MatrixUtil.rotate(baseMatrix, rotationMatrix, rotation.getAngle());
			MatrixUtil.copyMatrix(rotationMatrix, overlayMatrices[i]);
		}
	}

	private void buildMatricesFromRect() {
		MatrixUtil.setIdentity(baseMatrix);
		// A tie, where width equals height, takes the second branch; the third scale component
		// keeps z at 1.
		Rect rect = glContext.getSizeRect();
		final float[] array;
		if (rect.width() > rect.height()) {
			array = new float[] {0.5f, 0.5f / glContext.getAspectRatio(), 1f};
		} else {
			array = new float[] {0.5f / glContext.getAspectRatio(), 0.5f, 1f};
		}
		MatrixUtil.setScaleMatrix(array, workMatrix);
		for (int i = 0; i < 3; i++) {
			// This variant uses the raw negated offsets only, with no effect-offset scaling and no
			// rotation.
			MatrixUtil.translate(workMatrix, baseMatrix, -offsetX[i], -offsetY[i]);
			MatrixUtil.copyMatrix(baseMatrix, overlayMatrices[i]);
		}
	}

	private void updateMatricesAlt() {
		if (glContext.isEffectEnabled()) {
			buildMatricesAltFromRect();
		} else {
			buildMatricesAlt();
		}
	}

	private void buildMatricesAlt() {
		// rotationMatrix serves as the identity source for the scale here; the loop then
		// overwrites it with each layer's result.
		MatrixUtil.setIdentity(rotationMatrix);
		if (rotation.isRealLandscape()) {
			MatrixUtil.scale(rotationMatrix, workMatrix, 0.5f, 0.5f / glContext.getAspectRatio());
		} else {
			MatrixUtil.scale(rotationMatrix, workMatrix, 0.5f / glContext.getAspectRatio(), 0.5f);
		}
		for (int i = 0; i < 3; i++) {
			if (rotation.isRealLandscape())
				MatrixUtil.translate(workMatrix, baseMatrix, -offsetX[i] * glContext.getEffectOffsetX(), -offsetY[i] * glContext.getEffectOffsetY());
			else
				MatrixUtil.translate(workMatrix, baseMatrix, -offsetX[i] * glContext.getEffectOffsetY(), -offsetY[i] * glContext.getEffectOffsetX());
			// 3.14159 is about π, so non-pre-draw layers get an extra half turn compared with
			// buildMatrices.
			MatrixUtil.rotate(baseMatrix, rotationMatrix, rotation.getAngle() - 3.14159f);
			MatrixUtil.copyMatrix(rotationMatrix, overlayMatrices[i]);
		}
	}

	private void buildMatricesAltFromRect() {
		MatrixUtil.setIdentity(baseMatrix);
		Rect rect = glContext.getSizeRect();
		final float[] array;
		if (rect.width() > rect.height()) {
			array = new float[] {0.5f, 0.5f / glContext.getAspectRatio(), 1f};
		} else {
			array = new float[] {0.5f / glContext.getAspectRatio(), 0.5f, 1f};
		}
		MatrixUtil.setScaleMatrix(array, workMatrix);
		for (int i = 0; i < 3; i++) {
			// This uses positive offsets, the opposite sign to buildMatricesFromRect.
			MatrixUtil.translate(workMatrix, baseMatrix, offsetX[i], offsetY[i]);
			MatrixUtil.copyMatrix(baseMatrix, overlayMatrices[i]);
			// Portrait orientations add the orientation angle, and a nonzero render-state
			// intensity adds a further quarter turn of about π/2. Each rotation writes into
			// baseMatrix and is copied back.
			if (rotation.isPortrait()) {
				MatrixUtil.rotate(overlayMatrices[i], baseMatrix, rotation.getAngle());
				MatrixUtil.copyMatrix(baseMatrix, overlayMatrices[i]);
			}
			if (renderState.getIntensity() != 0.f) {
				MatrixUtil.rotate(overlayMatrices[i], baseMatrix, 1.570795f);
				MatrixUtil.copyMatrix(baseMatrix, overlayMatrices[i]);
			}
		}
	}

	private void advanceOffsets() {
		for (int i = 0; i < 3; i++) {
			// Offsets only grow; after 10 ticks, layer 0 is at -1 + 10 * 0.144 = 0.44 and layer 2
			// is at -0.64.
			offsetY[i] += speeds[i];
		}
	}
}
