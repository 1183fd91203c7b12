/*
 * Builds and drives GLES 2.0 shader programs that draw textured, indexed triangles into the
 * default framebuffer or one of two offscreen framebuffers. A frame picks a target first:
 * setupOffscreenTexture or bindTextureToFramebuffer for offscreen, beginViewport for the screen. A
 * prepare call then binds program, texture, matrices and vertex arrays, and the matching draw call
 * issues glDrawElements and unbinds. setSize fixes the size used by both offscreen allocations and
 * the screen viewport, and feeds the ViewTransform that applyEffect uses to fill a caller's MVP
 * matrix. Static helpers compile programs and store their attribute and uniform locations in
 * ShaderProgram or TexturedShaderProgram holders.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

/**
 * Owns one offscreen framebuffer and texture, a second framebuffer for caller textures, and a
 * ViewTransform. Every method, including the constructor, issues GL calls and needs a current GL
 * context on the calling thread.
 */
public class GlTextureRenderer {

    private static final String TAG = "GlTextureRenderer";
    /**
     * Built from the constructor's preview flag; every effect method forwards to it.
     */
    private final ViewTransform effect;
    /**
     * Identity 4x4 that prepareExtendedDrawDefault passes as both the MVP and the texture matrix.
     */
    private final float[] identityMatrix = new float[16];
    /**
     * Screen viewport offset, changed only by beginViewportAt and reused by beginViewport.
     */
    private int viewportX = 0;
    private int viewportY = 0;
    private boolean viewportActive = false;
    /**
     * Long side over short side from the last setSize, so at least 1 for positive sizes; 0 until
     * setSize runs.
     */
    private float aspectRatio;
    /**
     * Size used for offscreen storage. The defaults hold until setSize, which makes texture and
     * view size equal.
     */
    private int textureWidth = 1920;
    private int textureHeight = 1080;
    private int viewWidth = 1920;
    private int viewHeight = 1080;
    /**
     * One-element arrays holding the framebuffer and texture names made in the constructor; the
     * texture gets storage only in setupOffscreenTexture.
     */
    private int[] offscreenFramebuffers;
    private int[] offscreenTextures;
    /**
     * setBounds changes only right and bottom, so left and top stay 0. getBounds returns this same
     * instance, so callers see later changes.
     */
    private Rect bounds;
    /**
     * Framebuffer for textures passed to bindTextureToFramebuffer; its name stays 0 until
     * initFramebuffer generates one.
     */
    private int[] framebufferId = new int[1];
    /**
     * textureTarget only ever holds the external OES target. extendedTextureTarget becomes
     * GL_TEXTURE_2D once setupOffscreenTexture runs, and prepareExtendedDraw binds with it.
     */
    private int textureTarget = GL_TEXTURE_EXTERNAL_OES;
    private int extendedTextureTarget = GL_TEXTURE_EXTERNAL_OES;


    /**
     * The offscreen names are generated before the ViewTransform is built, so a GL context must
     * already be current.
     */
    public GlTextureRenderer(boolean preview) {
        MatrixUtil.setIdentity(identityMatrix);
        initFramebufferAndTexture();
        effect = new ViewTransform(preview);
        bounds = new Rect(0, 0, 0, 0);
    }

    public void setBounds(int right, int bottom) {
        bounds.right = right;
        bounds.bottom = bottom;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Makes a texture for the external OES target (textureTarget never holds anything else). It is
     * filtered nearest when shrinking, linear when enlarging and clamped on both axes, and is
     * returned still bound.
     */
    public int createTexture() {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        int id = textures[0];
        glBindTexture(textureTarget, id);
        GlUtil.checkGlError("glBindTexture " + id);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        return id;
    }

    /**
     * Same setup as createTexture, but for an ordinary 2D texture; no storage is allocated here.
     */
    public static int createTexture2D() {
        int[] textures = new int[1];
        glGenTextures(1, textures, 0);
        GlUtil.checkGlError("glGenTextures");
        int id = textures[0];
        glBindTexture(GL_TEXTURE_2D, id);
        GlUtil.checkGlError("glBindTexture " + id);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        GlUtil.checkGlError("glTexParameter");
        return id;
    }


    public static ShaderProgram loadProgram(ShaderProgram program) {

        // Compiles and links both sources. The ids are copied into the holder before any lookup,
        // so they stay set even if a lookup below throws.
        GlUtil.ProgramResult result = GlUtil.createProgram(program.vertexSource, program.fragmentSource);

        int id = result.program;
        program.program = result.program;
        program.fragmentShader = result.fragmentShader;
        program.vertexShader = result.vertexShader;
        // Each checkLocation may throw GlProgramException when GL returns no location for the
        // name, so the shaders must use all four inputs.
        program.positionLocation = glGetAttribLocation(id, "aPosition");
        GlUtil.checkLocation(program.positionLocation, "aPosition");
        program.texCoordLocation = glGetAttribLocation(id, "aTextureCoord");
        GlUtil.checkLocation(program.texCoordLocation, "aTextureCoord");
        program.mvpMatrixLocation = glGetUniformLocation(id, "uMVPMatrix");
        GlUtil.checkLocation(program.mvpMatrixLocation, "uMVPMatrix");
        program.texMatrixLocation = glGetUniformLocation(id, "uTexMatrix");
        GlUtil.checkLocation(program.texMatrixLocation, "uTexMatrix");
        // These parameters apply to whichever 2D texture is bound on the active unit when this
        // runs; the program is unaffected.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        return program;
    }

    /**
     * Deletes the program GlUtil linked and links a new program object from the same two compiled
     * shaders. No locations are looked up, so the holder's location fields keep their current
     * values (0 on a fresh object).
     */
    public static ShaderProgram createProgram(ShaderProgram program) {
        GlUtil.ProgramResult result = GlUtil.createProgram(program.vertexSource, program.fragmentSource);
        program.program = result.program;
        program.fragmentShader = result.fragmentShader;
        program.vertexShader = result.vertexShader;
        glDeleteProgram(program.program);
        program.program = glCreateProgram();
        glAttachShader(program.program, program.vertexShader);
        glAttachShader(program.program, program.fragmentShader);
        glLinkProgram(program.program);
        return program;
    }

    private static TexturedShaderProgram loadExtendedProgram(TexturedShaderProgram program) {

        GlUtil.ProgramResult result = GlUtil.createProgram(program.vertexSource, program.fragmentSource);
        int id = result.program;
        program.program = result.program;
        program.fragmentShader = result.fragmentShader;
        program.vertexShader = result.vertexShader;
        // A program id of 0 means GL created none; the exception leaves through sneakyThrow as an
        // unchecked throw.
        if (id == 0) {
            throw sneakyThrow(new GlProgramException("Unable to create program"));
        }
        program.positionLocation = glGetAttribLocation(id, "aPosition");
        GlUtil.checkLocation(program.positionLocation, "aPosition");
        program.texCoordLocation = glGetAttribLocation(id, "aTextureCoord");
        GlUtil.checkLocation(program.texCoordLocation, "aTextureCoord");
        // Unlike loadProgram, this also requires the sTexture sampler uniform.
        program.samplerLocation = glGetUniformLocation(id, "sTexture");
        GlUtil.checkLocation(program.samplerLocation, "sTexture");
        program.mvpMatrixLocation = glGetUniformLocation(id, "uMVPMatrix");
        GlUtil.checkLocation(program.mvpMatrixLocation, "uMVPMatrix");
        program.texMatrixLocation = glGetUniformLocation(id, "uTexMatrix");
        GlUtil.checkLocation(program.texMatrixLocation, "uTexMatrix");
        return program;
    }

    /**
     * Loads the program as loadExtendedProgram does, outside the try, so its failures propagate.
     * Then it looks up two optional attributes.
     */
    public static TexturedShaderProgram loadExtendedProgramAttributes(TexturedShaderProgram program) {
        loadExtendedProgram(program);
        try {
            int id = program.program;
            program.texCoord1Location = glGetAttribLocation(id, "aTextureCoord1");
            GlUtil.checkLocation(program.texCoord1Location, "aTextureCoord1");
            program.texCoord2Location = glGetAttribLocation(id, "aTextureCoord2");
            GlUtil.checkLocation(program.texCoord2Location, "aTextureCoord2");
        } catch (Exception e) {
            // checkLocation may throw GlProgramException without declaring it
            if (!(e instanceof GlProgramException))
                throw sneakyThrow(e);
            // Both are cleared even when only the second lookup failed. A shader with
            // aTextureCoord1 but no aTextureCoord2 ends with both at -1, and prepareExtendedDraw
            // then feeds neither.
            program.texCoord1Location = -1;
            program.texCoord2Location = -1;
        }
        return program;
    }

    /**
     * Takes the three names from a holder. GL defers freeing any object that is still in use.
     */
    public static void deleteProgram(int programId, int vertexId, int fragmentId) {
        glDeleteProgram(programId);
        glDeleteShader(vertexId);
        glDeleteShader(fragmentId);

    }

    /**
     * aspectRatio is the long side over the short side, so 1920x1080 and 1080x1920 both give about
     * 1.778. The cast happens before dividing, so a zero side yields Infinity or NaN rather than
     * an exception.
     */
    public void setSize(int width, int height) {

        viewHeight = height;
        viewWidth = width;
        if (width > height)
            aspectRatio = (float) width / height;
        else
            aspectRatio = (float) height / width;

        // The ViewTransform gets the source size only when it preserves aspect.
        if (effect.isPreserveAspect())
            effect.setSourceSize(width, height);
        textureWidth = width;
        textureHeight = height;
    }

    /**
     * Returns a new Rect on each call, so changing it has no effect here.
     */
    public Rect getSizeRect() {
        return new Rect(0, 0, viewWidth, viewHeight);
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Only generates the second framebuffer's name. The parameter calls act on whatever textures
     * are currently bound to each target.
     */
    public void initFramebuffer() {
        glGenFramebuffers(1, framebufferId, 0);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    }

    /**
     * Must follow initFramebuffer. A main texture gets textureWidth x textureHeight and any other
     * the swapped size, so after setSize(1920, 1080) a non-main texture gets 1080x1920. Storage is
     * reallocated on every call.
     */
    public void bindTextureToFramebuffer(int textureId, boolean isMainTexture) {
        int newWidth, newHeight;
        if (isMainTexture) {
            newWidth = textureWidth;
            newHeight = textureHeight;
        } else {
            newWidth = textureHeight;
            newHeight = textureWidth;
        }

        // These act on the textures bound before textureId is bound below.
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        glBindTexture(GL_TEXTURE_2D, textureId);
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, newWidth, newHeight, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // The framebuffer stays bound on return. If it is incomplete, the method returns before
        // clearing and before setting the viewport, so the previous viewport remains.
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferId[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureId, 0);
        int frameBufferStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (frameBufferStatus != GL_FRAMEBUFFER_COMPLETE)
            return;
        glClearColor(0, 0, 0, 1.f);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glViewport(0, 0, newWidth, newHeight);


    }

    /**
     * Sends rendering back to the default framebuffer; the viewport stays as the last offscreen
     * call set it.
     */
    public void unbindFramebuffer() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);

    }

    /**
     * Generates names and sets parameters on the offscreen texture, leaving it bound on unit 0.
     */
    private void initFramebufferAndTexture() {
        offscreenFramebuffers = new int[1];
        offscreenTextures = new int[1];

        glGenFramebuffers(1, offscreenFramebuffers, 0);
        glGenTextures(1, offscreenTextures, 0);
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, offscreenTextures[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
    }

    /**
     * Both target fields are reset on every call, even when enabled is false. When enabled, it
     * allocates 16-bit RGB 5-6-5 storage with no alpha, using the same main or swapped size rule
     * as bindTextureToFramebuffer, and attaches it.
     */
    public void setupOffscreenTexture(boolean enabled, boolean isMainTexture) {
        textureTarget = GL_TEXTURE_EXTERNAL_OES;
        extendedTextureTarget = GL_TEXTURE_2D;

        if (enabled) {
            int newWidth, newHeight;
            if (isMainTexture) {
                newWidth = textureWidth;
                newHeight = textureHeight;
            } else {
                newWidth = textureHeight;
                newHeight = textureWidth;
            }
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glBindTexture(GL_TEXTURE_2D, offscreenTextures[0]);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGB, newWidth, newHeight, 0, GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
            attachOffscreenTexture();
            // Runs even when attachOffscreenTexture found the framebuffer incomplete.
            glViewport(0, 0, newWidth, newHeight);
        }
    }

    /**
     * Leaves the offscreen framebuffer bound; it is cleared to opaque black only when complete.
     */
    private void attachOffscreenTexture() {
        glBindFramebuffer(GL_FRAMEBUFFER, offscreenFramebuffers[0]);
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, offscreenTextures[0], 0);
        int frameBufferStatus = glCheckFramebufferStatus(GL_FRAMEBUFFER);
        if (frameBufferStatus != GL_FRAMEBUFFER_COMPLETE)
            return;
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Sets the viewport at the stored offset with the view size and binds the default framebuffer.
     */
    public void beginViewport() {
        glViewport(viewportX, viewportY, viewWidth, viewHeight);
        resetFramebuffer();
        viewportActive = true;
    }

    /**
     * Stores the offset for later beginViewport calls. update alone decides the flag, which only
     * changes what isViewportActive returns.
     */
    public void beginViewportAt(int x, int y, boolean update) {
        glViewport(x, y, viewWidth, viewHeight);
        viewportX = x;
        viewportY = y;
        resetFramebuffer();
        viewportActive = update;
    }

    private void resetFramebuffer() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    public boolean isViewportActive() {
        return viewportActive;
    }

    public void endViewport() {
        viewportActive = false;
    }

    /**
     * right and bottom hold the view width and height, not offset plus size: at offset (100, 50)
     * with a 1920x1080 view, right is 1920.
     */
    public Rect getViewportRect() {
        Rect r = new Rect(viewportX, viewportY, viewWidth, viewHeight);
        return r;
    }

    /**
     * Binds texId on unit 0 to the external OES target with clamping, uploads both matrices, and
     * points both attributes at 2-float client arrays with byte strides posSize and texSize. GL
     * reads these buffers during the later draw, so they must stay valid until drawElements or
     * clearAndDrawElements undoes this state.
     */
    public void prepareDraw(ShaderProgram program, float[] mvpMatrix, FloatBuffer posVertex, int posSize, float[] texMatrix, FloatBuffer texVertex, int texId, int texSize) {

        glUseProgram(program.program);
        glActiveTexture(GLES20.GL_TEXTURE0);
        glBindTexture(textureTarget, texId);
        glTexParameteri(textureTarget, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(textureTarget, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);


        glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);

        glEnableVertexAttribArray(program.positionLocation);
        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, posSize, posVertex);
        glEnableVertexAttribArray(program.texCoordLocation);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, texSize, texVertex);
    }

    /**
     * numVertices counts indices, which are unsigned shorts, so no vertex index can exceed 65535.
     * Texture and program are unbound afterwards.
     */
    public void drawElements(ShaderProgram program, int numVertices, ShortBuffer indices) {
        glDrawElements(GL_TRIANGLES, numVertices, GL_UNSIGNED_SHORT, indices);
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);

        glBindTexture(textureTarget, 0);


        glUseProgram(0);
    }

    /**
     * Same as drawElements, except it first clears the bound framebuffer to opaque black.
     */
    public void clearAndDrawElements(ShaderProgram program, int numVertices, ShortBuffer indices) {
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glDrawElements(GL_TRIANGLES, numVertices, GL_UNSIGNED_SHORT, indices);
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);

        glBindTexture(textureTarget, 0);

        glUseProgram(0);
    }

    /**
     * Like prepareDraw, but it binds with extendedTextureTarget, which is GL_TEXTURE_2D only after
     * setupOffscreenTexture, and sets no texture parameters. When the optional locations exist, it
     * feeds aTextureCoord1 and aTextureCoord2 from the same buffer and stride as aTextureCoord.
     */
    public void prepareExtendedDraw(TexturedShaderProgram program, float[] mvpMatrix, FloatBuffer posVertex, int posSize, float[] texMatrix, FloatBuffer texVertex, int texId, int texSize) {

        glUseProgram(program.program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(extendedTextureTarget, texId);

        glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);
        glEnableVertexAttribArray(program.positionLocation);
        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, posSize, posVertex);
        glEnableVertexAttribArray(program.texCoordLocation);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, texSize, texVertex);
        if (program.texCoord1Location >= 0) {
            glEnableVertexAttribArray(program.texCoord1Location);
            glVertexAttribPointer(program.texCoord1Location, 2, GL_FLOAT, false, texSize, texVertex);
        }
        if (program.texCoord2Location >= 0) {
            glEnableVertexAttribArray(program.texCoord2Location);
            glVertexAttribPointer(program.texCoord2Location, 2, GL_FLOAT, false, texSize, texVertex);
        }
    }

    /**
     * Draws from the offscreen texture with identity matrices. Note that its buffer and stride
     * parameter order differs from prepareExtendedDraw.
     */
    public void prepareExtendedDrawDefault(TexturedShaderProgram program, FloatBuffer posVertex, FloatBuffer texVertex, int posSize, int texSize) {

        int texId = offscreenTextures[0];
        prepareExtendedDraw(program, identityMatrix, posVertex, posSize, identityMatrix, texVertex, texId, texSize);
    }

    /**
     * Only the position and main texture-coordinate arrays are disabled here, so arrays enabled
     * for aTextureCoord1 and aTextureCoord2 stay enabled.
     */
    public void drawExtendedElements(TexturedShaderProgram program, ShortBuffer indices, int numVertices) {
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
        glDrawElements(GL_TRIANGLES, numVertices, GL_UNSIGNED_SHORT, indices);
        glBindTexture(extendedTextureTarget, 0);

        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);
        glUseProgram(0);
    }

    /**
     * Uses aspectRatio from setSize as the ratio, where applyEffectScaled takes the ratio from its
     * caller.
     */
    public void applyEffect(float scale, Orientation orientation, float[] mvpMatrix) {
        effect.transform(scale, aspectRatio, orientation, mvpMatrix);
    }

    public void applyEffectScaled(float scale, float ratio, Orientation orientation, float[] mvpMatrix) {
        effect.transform(scale, ratio, orientation, mvpMatrix);
    }

    public void setEffectValue(float amount) {
        effect.setExtraScale(amount);
    }

    /**
     * This is the same preserve-aspect switch that makes setSize pass the source size on.
     */
    public boolean isEffectEnabled() {
        return effect.isPreserveAspect();
    }

    /**
     * Returns the ViewTransform's x scale; setEffectOffset writes the same pair through setScale.
     */
    public float getEffectOffsetX() {
        return effect.getScaleX();
    }

    public float getEffectOffsetY() {

        return effect.getScaleY();
    }

    public void setEffectOffset(float xOffset, float yOffest) {
        effect.setScale(xOffset, yOffest);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable leaves unchanged. Call sites infer T as
        // RuntimeException, and the return type lets them write throw sneakyThrow(...), though no
        // value is ever returned.
        throw (T) thrown;
    }

    public enum TextureMode {
        LINEAR, CLAMP_TO_EDGE, REPEAT
    }
}
