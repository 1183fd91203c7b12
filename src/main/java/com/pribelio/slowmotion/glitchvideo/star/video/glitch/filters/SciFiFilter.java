/*
 * Draws the input through an extended shader that layers a sci-fi overlay, a wheel or hexagon
 * texture and a tmap, one layer being spun by a time-driven angle. prepare must first succeed in
 * the parent; it then loads textures and uniform locations, takes a time step and starts the
 * animation timer. Every draw advances the angle; the first draw only fills the offscreen texture,
 * preDraw builds the layer matrix with buildPrimaryMatrix and draws the extended pass second, and
 * otherwise buildMatrix runs and the extended pass comes first. bindTextures then uploads
 * overlay3Matrix and a freshly built overlay1Matrix.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.filters;

import android.graphics.Rect;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.FrameTimer;

import java.nio.FloatBuffer;

class SciFiFilter extends GlEffect {

	/**
	 * Matrix for uOverlay3TextureMatrix, written by the build methods before bindTextures uploads
	 * it.
	 */
	private final float[] overlay3Matrix = new float[16];
	/**
	 * Scratch matrix reused by every build method and by bindTextures; its contents only matter
	 * within one method.
	 */
	private final float[] tempMatrix = new float[16];
	/**
	 * Working matrix for the builders, rebuilt by bindTextures and uploaded as
	 * uOverlay1TextureMatrix.
	 */
	private final float[] overlay1Matrix = new float[16];
	/**
	 * Rotation angle for the spinning layer; it grows with elapsed wall-clock time and is shifted
	 * by the inverted toggle.
	 */
	private float angle = 0;
	/**
	 * -1 until the first timer step, so that step adds zero to angle.
	 */
	private long lastTickTime = -1;
	/**
	 * True after buildInverseMatrix has shifted angle, telling buildPrimaryMatrix to shift it
	 * back.
	 */
	private boolean inverted = false;

	private int scifiOverlayTexture;
	private int wheelTexture;
	private int hexagonTexture;
	private int tmapTexture;

	private int texture0Location;
	private int tmapLocation;
	private int texture3Location;
	private int overlay3MatrixLocation;
	private int overlay1MatrixLocation;

	private final FrameTimer animationTimer = FrameTimer.createFromFps(30);
	private final float[] identityMatrix = new float[16];

	SciFiFilter(GlTextureRenderer glContext) {
		super(406, glContext);
		MatrixUtil.setIdentity(identityMatrix);
	}

	@Override
	public boolean prepare() {
		boolean success = super.prepare();
		if (success) {
			try {
				loadTextures();
				tickAnimation();
				animationTimer.start();
			} catch (GlProgramException e) {
				e.printStackTrace();
				success = false;
			}
		}
		return success;
	}

	@Override
	public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean preDraw) {
		// The angle advances on every draw call, including the first initialising one, before any
		// matrix is built.
		advanceTime();

		// The first draw only renders the input offscreen and sets the viewport; the extended pass
		// starts on the next call.
		if (! initialized) {
			initialized = true;
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
			renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
			glContext.beginViewport();
		}
		else if (preDraw) {
			// Builds overlay3Matrix before bindTextures uploads it; in this branch the input is
			// rendered offscreen first and the extended shader draws after it.
			buildPrimaryMatrix();

			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);

			// use normal opengl draw to render textures into offscreen buffer
			renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);
			glContext.beginViewport();

			if (overlayTexture > -1) {
				glContext.bindTextureToFramebuffer(overlayTexture, (orientation == 90 || orientation == 270));
			}

			// our shader needs extra uniforms
			glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);

			bindTextures();
			glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

			if (overlayTexture > -1) {
				glContext.unbindFramebuffer();
			}
		}
		else {
			// create our custom matrix for texture coordinate manipulation
			buildMatrix();

			// Here the extended pass runs before the plain render-state draw, the reverse of the
			// preDraw branch.
			glContext.setupOffscreenTexture(true, orientation == 90 || orientation == 270);
			glContext.prepareExtendedDrawDefault(renderTarget, geometry.vertexBuffer, geometry.textureBuffer, vertexStride, texStride);
			bindTextures();
			glContext.drawExtendedElements(renderTarget, geometry.indexBuffer, geometry.indexCount);

			glContext.beginViewport();

			// The plain draw goes into overlayTexture's framebuffer when one exists, unbound right
			// after.
			if (overlayTexture > -1) {
				glContext.bindTextureToFramebuffer(overlayTexture, (orientation == 90 || orientation == 270));
			}

			renderState.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexStride, texMatrix, texBuffer, textureId, texStride);

			if (overlayTexture > -1) {
				glContext.unbindFramebuffer();
			}
		}
	}

	@Override
	public void release() {
		super.release();

		// Deletes the four textures from loadTextures after the parent releases its own resources.
		GlUtil.deleteTexture(scifiOverlayTexture);
		GlUtil.deleteTexture(wheelTexture);
		GlUtil.deleteTexture(hexagonTexture);
		GlUtil.deleteTexture(tmapTexture);
	}

	private void loadTextures() throws GlProgramException {
		scifiOverlayTexture = GlUtil.loadTextureFromAppResource(R.drawable.scifi_overlay);
		wheelTexture = GlUtil.loadTextureRepeat(R.drawable.scifi_wheel);
		hexagonTexture = GlUtil.loadTextureRepeat(R.drawable.scifi_hexagon);
		tmapTexture = GlUtil.loadTextureFromAppResource(R.drawable.scifi_tmap);

		// Locations belong to the current renderTarget.program, so a new prepare reloads them
		// along with the textures.
		tmapLocation = GlUtil.getUniformLocation(renderTarget.program, "sTextureTM");
		texture0Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture0");
		texture3Location = GlUtil.getUniformLocation(renderTarget.program, "sTexture3");

		overlay3MatrixLocation = GlUtil.getUniformLocation(renderTarget.program, "uOverlay3TextureMatrix");
		overlay1MatrixLocation = GlUtil.getUniformLocation(renderTarget.program, "uOverlay1TextureMatrix");
	}

	private void bindTextures() {
		// Texture units 2, 5 and 6 carry the overlay, the wheel or hexagon, and the tmap; each
		// call gets the unit, the sampler's uniform location and the texture.
		GlUtil.bindTextureWithWrap(2, texture0Location, scifiOverlayTexture, GlTextureRenderer.TextureMode.LINEAR);

		// Portrait uses the wheel for sTexture3, any other rotation the hexagon.
		if (rotation.isPortrait()) {
			GlUtil.bindTextureWithWrap(5, texture3Location, wheelTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
		}
		else {
			GlUtil.bindTextureWithWrap(5, texture3Location, hexagonTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);
		}

		GlUtil.bindTextureWithWrap(6, tmapLocation, tmapTexture, GlTextureRenderer.TextureMode.CLAMP_TO_EDGE);

		// Uploaded first; the lines below reset tempMatrix and overlay1Matrix and rebuild
		// overlay1Matrix from scratch for its own uniform.
		GlUtil.setUniformMatrix4(overlay3MatrixLocation, 1, false, overlay3Matrix, 0);

		MatrixUtil.setIdentity(tempMatrix);
		MatrixUtil.setIdentity(overlay1Matrix);

		// Vertical scale is 0.5 in portrait and 0.7 otherwise; x and z stay at 1.
		float[] matrixScale = (rotation.isPortrait()) ? new float[]{1.0f, 0.5f, 1.0f} : new float[]{1.0f, 0.7f, 1.0f};

		MatrixUtil.setScaleMatrix(matrixScale, tempMatrix);

		// With the front camera outside real landscape, 1.570795 is added to the device angle, so
		// a device angle of 0 becomes 1.570795.
		if (! rotation.isRealLandscape() && rotation.isFrontCamera()) {
			rotateMatrix(tempMatrix, overlay1Matrix, rotation.getAngle() + 1.570795f);
		}
		else {
			rotateMatrix(tempMatrix, overlay1Matrix, rotation.getAngle());
		}

		GlUtil.setUniformMatrix4(overlay1MatrixLocation, 1, false, overlay1Matrix, 0);
	}

	/**
	 * Adds elapsed milliseconds times 0.1/33 to angle, so 33 ms adds 0.1 and 66 ms adds 0.2; it
	 * steps only when animationTimer reports a change, and elapsed time is measured between those
	 * steps, not between draws.
	 */
	private void advanceTime() {
		if (animationTimer.hasChanged()) {
			if (lastTickTime == -1)
				lastTickTime = System.currentTimeMillis();

			angle += (System.currentTimeMillis() - lastTickTime) * 0.1f / 33;
			lastTickTime = System.currentTimeMillis();
		}
	}

	private void tickAnimation() {
		advanceTime();
	}

	/**
	 * Resets result to identity, then fills it with MatrixUtil.multiplyMatrices of matrix and a
	 * rotation built by setRotationMatrix; a new 16-float array is allocated per call.
	 */
	public static void rotateMatrix(float[] matrix, float[] result, float angle) {
		MatrixUtil.setIdentity(result);

		float[] rotationZ = new float[16];
		MatrixUtil.setRotationMatrix(angle, rotationZ);
		MatrixUtil.multiplyMatrices(matrix, rotationZ, result);
	}

	/**
	 * Multiplies matrix by a translation of (-dx, -dy, 0): passing 0.7 and -0.5 gives an offset of
	 * (-0.7, 0.5).
	 */
	public static void translateMatrix(float[] matrix, float[] result, float dx, float dy) {
		float[] translation = new float[16];
		MatrixUtil.setIdentity(translation);
		float[] offset = {-dx, -dy, 0.0f};
		MatrixUtil.setTranslationMatrix(offset, translation);
		MatrixUtil.multiplyMatrices(matrix, translation, result);
	}

	/**
	 * Undoes the inverse builder's shift, then uses buildRectMatrix when the context reports the
	 * effect enabled and buildSecondaryMatrix otherwise. Example: angle 1.0 becomes 1.0 - 3.14159
	 * + 0.1 = -2.04159 in buildInverseMatrix and -2.04159 + 3.14159 + 0.1 = 1.2 here, a net gain
	 * of 0.2 per round trip.
	 */
	private float[] buildPrimaryMatrix() {
		MatrixUtil.setIdentity(overlay1Matrix);
		MatrixUtil.setIdentity(tempMatrix);

		if (inverted) {
			inverted = false;
			angle = angle + 3.14159f + 0.1f;
		}

		if (glContext.isEffectEnabled()) {
			buildRectMatrix();
		}
		else {
			buildSecondaryMatrix();
		}

		return overlay3Matrix;
	}

	/**
	 * Both working matrices arrive as identity. Portrait rotates by angle, scales x by 3.7 times
	 * the aspect ratio and y by 3.7, and shifts by (-0.7, 0.5); other orientations skip the angle
	 * rotation, put the aspect factor on y and shift by (-0.5, 0.7). The device angle rotation is
	 * applied last into overlay3Matrix.
	 */
	private void buildSecondaryMatrix() {
		if (rotation.isPortrait()) {
			rotateMatrix(tempMatrix, overlay1Matrix, angle);

			float[] scale = {3.7f * glContext.getAspectRatio(), 3.7f, 1.0f};
			MatrixUtil.setScaleMatrix(scale, tempMatrix);
			MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

			translateMatrix(overlay3Matrix, tempMatrix, 0.7f, -0.5f);
		}
		else {
			float[] scale = {3.7f, 3.7f * glContext.getAspectRatio(), 1.0f};
			MatrixUtil.setScaleMatrix(scale, tempMatrix);
			MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

			translateMatrix(overlay3Matrix, tempMatrix, 0.5f, -0.7f);
		}

		rotateMatrix(tempMatrix, overlay3Matrix, rotation.getAngle());
	}

	/**
	 * Chooses by the size rectangle's shape rather than rotation: width greater than height puts
	 * the aspect factor on x with a (-0.7, 0.5) shift, otherwise on y with (-0.5, 0.7); neither
	 * angle nor the device rotation is used, so overlay3Matrix stays fixed here.
	 */
	private void buildRectMatrix() {
		MatrixUtil.setIdentity(overlay1Matrix);
		MatrixUtil.setIdentity(tempMatrix);

		Rect rect = glContext.getSizeRect();

		// landscape
		if (rect.width() > rect.height()) {
			float[] scale = {3.7f * glContext.getAspectRatio(), 3.7f, 1.0f};
			MatrixUtil.setScaleMatrix(scale, tempMatrix);
			MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

			translateMatrix(overlay3Matrix, tempMatrix, 0.7f, -0.5f);
		}
		// portrait
		else {
			float[] scale = {3.7f, 3.7f * glContext.getAspectRatio(), 1.0f};
			MatrixUtil.setScaleMatrix(scale, tempMatrix);
			MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

			translateMatrix(overlay3Matrix, tempMatrix, 0.5f, -0.7f);
		}

		MatrixUtil.copyMatrix(tempMatrix, overlay3Matrix);
	}

	/**
	 * The effect-enabled case goes to buildAltMatrix and the rest to buildInverseMatrix; both
	 * return overlay3Matrix.
	 */
	private float[] buildMatrix() {
		return glContext.isEffectEnabled() ? buildAltMatrix() : buildInverseMatrix();
	}

	/**
	 * The inverted guard applies the -3.14159 + 0.1 shift once per switch from the pre-draw
	 * builder, not every frame. The x scale is negative and both scale and shift are multiplied by
	 * the context's effect offsets, which swap roles between portrait and landscape. Example:
	 * aspect 0.5625 with both offsets 1 gives a portrait scale of (-2.08125, 3.7) and a shift
	 * passed as (0.7, 0.5), applied as (-0.7, -0.5).
	 */
	private float[] buildInverseMatrix() {
		float translateX;
		float translateY;

		MatrixUtil.setIdentity(overlay1Matrix);
		MatrixUtil.setIdentity(tempMatrix);

		if (! inverted) {
			angle = angle - 3.14159f + 0.1f;
			inverted = true;
		}

		if (rotation.isPortrait()) {
			rotateMatrix(tempMatrix, overlay1Matrix, angle);

			float[] scale = {glContext.getAspectRatio() * -3.7f, 3.7f, 1.0f};
			scale[0] *= glContext.getEffectOffsetX();
			scale[1] *= glContext.getEffectOffsetY();

			MatrixUtil.setScaleMatrix(scale, tempMatrix);

			translateX = glContext.getEffectOffsetX() * 0.7f;
			translateY = glContext.getEffectOffsetY() * 0.5f;
		}
		else {
			// Landscape rotates by a fixed -3.14159 instead of the running angle, so this layer
			// does not spin here.
			rotateMatrix(tempMatrix, overlay1Matrix, -3.14159f);

			float[] scale = {-3.7f, glContext.getAspectRatio() * 3.7f, 1.0f};
			scale[0] *= glContext.getEffectOffsetY();
			scale[1] *= glContext.getEffectOffsetX();

			MatrixUtil.setScaleMatrix(scale, tempMatrix);

			translateX = glContext.getEffectOffsetY() * 0.5f;
			translateY = glContext.getEffectOffsetX() * 0.7f;
		}

		MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

		translateMatrix(overlay3Matrix, tempMatrix, translateX, translateY);

		// The device angle rotation is applied last, as in buildSecondaryMatrix.
		rotateMatrix(tempMatrix, overlay3Matrix, rotation.getAngle());

		return overlay3Matrix;
	}

	/**
	 * Fixed -3.14159 rotation with a negative x scale, chosen by the size rectangle's shape;
	 * shifts passed positive apply as (-0.7, -0.5) or (-0.5, -0.7), and neither angle nor the
	 * device rotation affects the result.
	 */
	private float[] buildAltMatrix() {
		MatrixUtil.setIdentity(overlay1Matrix);
		MatrixUtil.setIdentity(tempMatrix);

		rotateMatrix(tempMatrix, overlay1Matrix, -3.14159f);

		Rect rect = glContext.getSizeRect();

		// landscape
		if (rect.width() > rect.height()) {
			float[] scale = {-3.7f * glContext.getAspectRatio(), 3.7f, 1.0f};
			MatrixUtil.setScaleMatrix(scale, tempMatrix);
			MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

			translateMatrix(overlay3Matrix, tempMatrix, 0.7f, 0.5f);
		}
		// portrait
		else {
			float[] scale = {-3.7f, 3.7f * glContext.getAspectRatio(), 1.0f};
			MatrixUtil.setScaleMatrix(scale, tempMatrix);
			MatrixUtil.multiplyMatrices(overlay1Matrix, tempMatrix, overlay3Matrix);

			translateMatrix(overlay3Matrix, tempMatrix, 0.5f, 0.7f);
		}

		MatrixUtil.copyMatrix(tempMatrix, overlay3Matrix);

		return overlay3Matrix;
	}
}
