/*
 * Static helpers for OpenGL ES 2.0 work: compiling and linking shader programs, packing vertex
 * data into native-order float buffers, decoding bitmaps from resources or files and uploading
 * them as 2D textures, setting uniforms, and copying framebuffer pixels into textures. Each loader
 * follows the same order: generate a name, bind it, set filter parameters, upload with
 * GLUtils.texImage2D, and, in every path except createTexture, recycle the bitmap it decoded.
 * Every GL call acts on the context current on the calling thread and changes its bound-texture
 * state, so these methods must run on the thread that owns the EGL context.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Build;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class GlUtil {
    public static final String TAG = "GlUtil";
    /**
     * Column-major 4x4 identity, filled once by the static block below; it is one shared, writable
     * array, so callers must treat it as read-only or every other user sees the change.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];
    static {
        Matrix.setIdentityM(GlUtil.IDENTITY_MATRIX,0);
    }

    private GlUtil(){
    }

    /**
     * Keeps the two shader names next to the program name, so a caller can delete all three
     * objects when it is done with the program.
     */
    public static class ProgramResult {
        public int program;
        public int vertexShader;
        public int fragmentShader;

    }

    /**
     * Compiles the fragment shader before the vertex shader, attaches both to a new program and
     * links it. Compile and link status are not read here, so the names come back either way; a
     * caller can query GL_LINK_STATUS on result.program.
     */
    public static ProgramResult createProgram(String vss, String fss) {
        ProgramResult result = new ProgramResult();
        result.fragmentShader = compileShader(GL_FRAGMENT_SHADER, fss);
        result.vertexShader = compileShader(GL_VERTEX_SHADER, vss);
        result.program = glCreateProgram();
        checkGlError("glCreateProgram");
        glAttachShader(result.program, result.fragmentShader);
        checkGlError("glAttachShader");
        glAttachShader(result.program, result.vertexShader);
        checkGlError("glAttachShader");
        glLinkProgram(result.program);
        return result;
    }

    /**
     * Returns the name from glCreateShader, which is 0 if GL could not create the shader; the
     * source is compiled in place and no info log is read.
     */
    public static int compileShader(int type, String shaderCode) {
        int shader = glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        glShaderSource(shader, shaderCode);
        glCompileShader(shader);
        return shader;
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        // Direct byte buffer in native order, 4 bytes per float
        final ByteBuffer vbb = ByteBuffer.allocateDirect(4 * values.length);
        // GL reads the raw bytes as the device's floats, so the order must be native; the
        // ByteBuffer default is big-endian, which would scramble values on little-endian devices.
        vbb.order(ByteOrder.nativeOrder());
        final FloatBuffer vertices = vbb.asFloatBuffer();
        // put leaves the position at values.length; the rewind that follows sets it back to 0 so
        // glVertexAttribPointer reads from the first float.
        vertices.put(values);
        ((Buffer) vertices).position(0);
        return vertices;
    }

    public static void deleteTexture(int tId) {
        glDeleteTextures(1, new int[]{tId}, 0);
    }

    public static void deleteTextures(int[] buffer, int offSet, int count) {
        glDeleteTextures(count, buffer, offSet);
    }

    /**
     * Minification is nearest and magnification linear, and both axes repeat. The bitmap is not
     * recycled, so the caller keeps ownership; a null bitmap yields a texture name with no image
     * storage.
     */
    public static int createTexture(Bitmap bmp) {
        // Blending is enabled with premultiplied-alpha factors on the whole context, and it stays
        // in effect for every later draw, not just this texture.
        glEnable(GL_BLEND);
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        int[] texture = new int[1];
        glGenTextures(1, texture, 0);
        glBindTexture(GL_TEXTURE_2D, texture[0]);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, (float) GL_NEAREST);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, (float) GL_LINEAR);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, (float) GL_REPEAT);
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, (float) GL_REPEAT);
        glBindTexture(GL_TEXTURE_2D, texture[0]);
        if (!(bmp == null)) {
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bmp, 0);
        }
        return texture[0];
    }

    public static int loadTextureFromAppResource(int resourceId) {
        final int[] textureHandle = new int[1];
        //generate one texture pointer;
        GLES20.glGenTextures(1, textureHandle, 0);
        checkGlError("glGenTextures");
        // The handle stays 0 if GL did not fill it, for example with no current context; then
        // nothing is decoded and 0 is returned.
        if (textureHandle[0] != 0) {
            //get the original size of bitmap
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            final Bitmap bitmap = BitmapFactory.decodeResource(AADazzleApplication.getAppContext().getResources(), resourceId,options);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            // set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //  set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            // texImage2D has already copied the pixels into GL storage, so the bitmap memory can
            // be freed at once. An undecodable resource gives null, and the texture name is still
            // returned without image data.
            if (!(bitmap == null)) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }

        }
        return textureHandle[0];
    }

    /**
     * File counterpart of loadTextureFromResource, with the same nearest filtering and recycling
     * after upload; a missing or undecodable file leaves the returned texture without image data.
     */
    public static int loadTextureFromFile(String path) {
        final int[] textureHandle = new int[1];
        //generate one texture pointer;
        GLES20.glGenTextures(1, textureHandle, 0);
        checkGlError("glGenTextures");
        if (textureHandle[0] != 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // the options above are not passed to the decoder
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            // set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //  set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            if (!(bitmap == null)) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }
        }
        return textureHandle[0];
    }

    /**
     * Both filters are nearest and wrap modes stay at the GL default of repeat;
     * bindTextureWithWrap later overrides the filtering on the same texture object.
     */
    public static int loadTextureFromResource(int resourceId, Context context) {
        final int[] textureHandle = new int[1];
        //generate one texture pointer;
        GLES20.glGenTextures(1, textureHandle, 0);
        checkGlError("glGenTextures");
        if (textureHandle[0] != 0) {
            //get the original size of bitmap
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled false, a resource from a drawable folder for another density keeps its
            // pixel size instead of being scaled to the screen density.
            options.inScaled = false;
            final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId,options);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
            // set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            //  set filtering
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            if (!(bitmap == null)) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                bitmap.recycle();
            }

        }
        return textureHandle[0];
    }

    /**
     * Returns two ints: the texture name and the bitmap width divided by its height in integer
     * arithmetic, or 1 when the bitmap is null. Unlike the other loaders, it binds and uploads
     * even if no name was generated.
     */
    private static int[] createTextureWithAspect(Bitmap bitmap) {
        final int[] textureHandle = new int[1];
        //generate one texture pointer;
        GLES20.glGenTextures(1, textureHandle, 0);
        checkGlError("glGenTextures");
            GLES20.glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
            // set filtering
            GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            //  set filtering
            GLES20.glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            int aspectRatio;
            if (!(bitmap == null)) {
                GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
                aspectRatio = bitmap.getWidth() / bitmap.getHeight();
                bitmap.recycle();
            } else {
                aspectRatio = 1;
            }
        return new int[]{textureHandle[0], aspectRatio};
    }

    /**
     * Like createTexture(Bitmap), so the texture repeats in both directions.
     */
    public static int loadTextureRepeat(int resourceId) {
        return createTexture(decodeResource(resourceId, AADazzleApplication.getAppContext()));
    }

    public static int[] loadTextureWithAspectFromFile(String path) {
        //get the original size of bitmap
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path,options);
        return createTextureWithAspect(bitmap);
    }

    public static int[] loadTextureWithAspectFromResource(int resourceId, Context context) {
        //get the original size of bitmap
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId,options);
        return createTextureWithAspect(bitmap);
    }

    /**
     * Float division, so a 1920x1080 bitmap gives about 1.778.
     */
    private static float getBitmapAspectRatio(Bitmap bitmap) {
        return ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
    }

    /**
     * Returns 1 for a resourceId of 0 or below without touching resources. The drawable must be a
     * BitmapDrawable, or the cast throws ClassCastException; the two-argument getDrawable exists
     * only from LOLLIPOP, hence the version branch.
     */
    public static float getResourceAspectRatio(int resourceId, Context context) {
        float asp = 1.0F;
        if (resourceId > 0) {
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(resourceId, context.getTheme())).getBitmap();
            } else {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(resourceId)).getBitmap();
            }
            asp = getBitmapAspectRatio(bitmap);
        }
        return asp;
    }

    public static float getFileAspectRatio(String path) {
        return getBitmapAspectRatio(BitmapFactory.decodeFile(path));
    }

    /**
     * Recycles the bitmap after upload, so callers must pass one they no longer need; if no name
     * was generated, the bitmap is left untouched.
     */
    private static  int createTextureFromBitmap(Bitmap bitmap) {
        int[] textureHandle = new int[1];
        glGenTextures(1, textureHandle, 0);
        checkGlError("glGenTextures");
        if (textureHandle[0] != 0) {
            glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            glBindTexture(GL_TEXTURE_2D, textureHandle[0]);
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        return textureHandle[0];
    }

    /**
     * Mirrors the image vertically before upload. Bitmap row 0 (the top) goes into texture row t =
     * 0, so after the flip the top of the image sits at t = 1, matching GL's bottom-left texture
     * origin.
     */
    public static int loadFlippedTexture(int resourceId, Context context) {
        //get the original size of bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        android.graphics.Matrix flip = new android.graphics.Matrix();
        flip.postScale(1.0f, -1.0f);
        Bitmap decoded = BitmapFactory.decodeResource(context.getResources(), resourceId,options);
        Bitmap bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), flip, true);
        return createTextureFromBitmap(bitmap);
    }


    /**
     * With a position, first draws the whole source scaled into that rectangle on a new width x
     * height bitmap of the same config, so uncovered pixels stay transparent. It then rotates
     * about the centre, e.g. (540, 960) for 1080x1920. createBitmap sizes the output to the
     * rotated bounds, so a 90-degree turn of 1080x1920 gives 1920x1080.
     */
    private static int rotateAndCreateTexture(Bitmap bitmap, float angle, int width, int height, RectF position) {
        if (position != null) {
            Bitmap bit = Bitmap.createBitmap(width, height, bitmap.getConfig());
            new Canvas(bit).drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), position, null);
            bitmap = bit;
        }
        Rect rect = new Rect(0, 0, width, height);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(angle, rect.exactCenterX(), rect.exactCenterY());
        return createTextureFromBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    public static int loadRotatedTexture(int resourceId, Context context, float angle, int width, int height, RectF position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return rotateAndCreateTexture(BitmapFactory.decodeResource(context.getResources(), resourceId,options), angle, width, height, position);
    }

    public static int loadRotatedTextureFromFile(String path, float angle, int width, int height, RectF position) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return rotateAndCreateTexture(BitmapFactory.decodeFile(path,options), angle, width, height, position);
    }

    public static Bitmap decodeResource(int resourceId, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeResource(context.getResources(), resourceId,options);
    }

    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeFile(path,options);
    }

    /**
     * Returns -1 when the name is not an active uniform, including one the shader compiler removed
     * as unused; checkLocation turns that into a GlProgramException.
     */
    public static int getUniformLocation(int programHandle, String name) {
        int result = glGetUniformLocation(programHandle, name);
        logGlError(result, name);
        return result;
    }

    /**
     * unit is a 0-based texture unit index: GL_TEXTURE0 + unit is activated, and the sampler
     * uniform receives the bare index. Filtering is forced to linear, overriding the nearest
     * filtering set at creation. These parameters are stored on the texture object and persist. A
     * mode other than the two below leaves the wrap settings untouched.
     */
    public static void bindTextureWithWrap(int unit, int location, int texture, GlTextureRenderer.TextureMode wrapMode) {
        glActiveTexture(GL_TEXTURE0 + unit);
        glBindTexture(GL_TEXTURE_2D, texture);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        switch (wrapMode) {
            case REPEAT:
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
                break;
            case CLAMP_TO_EDGE:
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
                glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
                break;
        }
        // The program that owns location must be current (glUseProgram) for this value to reach
        // the sampler.
        glUniform1i(location, unit);
    }

    /**
     * OpenGL ES 2.0 accepts only transpose false and reports GL_INVALID_VALUE otherwise; count
     * column-major matrices are read from value starting at offset.
     */
    public static void setUniformMatrix4(int location, int count, boolean transpose, float[] value, int offset) {
        glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    public static void setUniform1f(int location, float v0) {
        glUniform1f(location, v0);
    }

    public static void setUniform1i(int location, int v0) {
        glUniform1i(location, v0);
    }

    public static void setUniform1fv(int location, int count, float[] v, int offset) {
        glUniform1fv(location, count, v, offset);
    }

    /**
     * count is the number of vec2 elements, so count 3 reads 6 floats from v starting at offset.
     */
    public static void setUniform2fv(int location, int count, float[] v, int offset) {
        glUniform2fv(location, count, v, offset);
    }

    public static void uniform4fv(int location, int count, float[] v, int offset) {
        glUniform4fv(location, count, v, offset);
    }

    /**
     * Copies the width x height block whose lower-left corner is (x, y) in the current read
     * framebuffer into level 0 of textureId as RGBA, replacing its storage; the texture stays
     * bound afterwards.
     */
    public static void copyTexImage(int textureId, int x, int y, int width, int height) {
        glBindTexture(GL_TEXTURE_2D, textureId);
        try {
            // never runs; keeps the catch clause below valid
            if (false) {
                throw (GlProgramException) null;
            }
            glCopyTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, x, y, width, height, 0);
        } catch (GlProgramException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reallocates level 0 as width x height RGBA with undefined content, then copies from
     * framebuffer origin (0, 0) a (width - x) x (height - y) block to texture offset (x, y). With
     * width 720 and x 20, 700 columns fill texture columns 20 to 719.
     */
    public static void copyTexSubImage(int textureId, int x, int y, int width, int height) {
        glBindTexture(GL_TEXTURE_2D, textureId);
        try {
            // never runs; keeps the catch clause below valid
            if (false) {
                throw (GlProgramException) null;
            }
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);
            glCopyTexSubImage2D(GL_TEXTURE_2D, 0, x, y, 0, 0, width - x, height - y);
        } catch (GlProgramException e) {
            e.printStackTrace();
        }
    }

    // Error checking is disabled; does nothing.
    public static void checkGlError(final String op) {
    }

    /**
     * A location below 0 means the shader has no input of that name.
     */
    public static void checkLocation(int location, String label) {
        if (location < 0) {
            throw new GlProgramException("Unable to locate " + label + " in program");
        }
    }

    // Error logging is disabled; does nothing.
    public static void logGlError(int error, String message) {
    }
}
