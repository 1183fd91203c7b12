/*
 * Draws the frame latched in a SurfaceTexture from an external OES texture onto a rotated quad.
 * initGl must run once with a GL context current: it links the program, reads its locations and
 * creates the texture whose id feeds the SurfaceTexture. drawFrame then reads the SurfaceTexture's
 * transform, binds the texture, uploads calculateMvp of the stored rotation matrix and draws four
 * vertices as a triangle strip. updateSize swaps in a quad scaled by the EglRenderer's scaleX and
 * scaleY and rebuilds the rotation from it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.MatrixUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder.EglRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureRenderer {
    private FloatBuffer vertexBuffer;
    private int program;
    /**
     * Holds -12345 until initGl replaces it with a generated texture name.
     */
    private int textureId = -12345;
    private int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    /**
     * Filled from the SurfaceTexture on each drawFrame; identity until then.
     */
    private float[] stMatrix = new float[16];
    private int texCoordHandle;
    private int stMatrixHandle;
    private int positionHandle;
    /**
     * Only its viewport scale and rotation are read here.
     */
    private EglRenderer frameSize;
    private float[] mvpMatrix = new float[16];
    private int mvpMatrixHandle;
    private static final String TAG = "TextureRenderer";
    /**
     * Four vertices of five floats each, x, y, z then u, v, ordered bottom-left, bottom-right,
     * top-left, top-right, the order a triangle strip needs for two triangles.
     */
    private static final float[] QUAD_VERTICES = new float[]{-1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F};

    public TextureRenderer(float videoRotation) {
        // Direct, native-order and 20 floats long; updateSize reuses this same buffer, so its
        // quads must also be 20 floats.
        this.vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.vertexBuffer.put(QUAD_VERTICES).position(0);
        this.frameSize = new EglRenderer();
        Matrix.setIdentityM(this.stMatrix, 0);
        // An exact 0 keeps the identity; any other value builds mvpMatrix from
        // GlUtil.IDENTITY_MATRIX through MatrixUtil.rotate.
        if (videoRotation == 0.0F) {
            Matrix.setIdentityM(this.mvpMatrix, 0);
        } else {
            MatrixUtil.rotate(GlUtil.IDENTITY_MATRIX, this.mvpMatrix, videoRotation);
        }

    }

    public void updateSize(int frameWidth, int frameHeight, int rotation) {
        this.frameSize.setViewport(frameWidth, frameHeight, rotation);
        this.frameSize.setRotation(rotation);
        // Reciprocal scales: a scaleX of 2 gives xScale 0.5, so the quad spans x from -0.5 to 0.5
        // in clip space, while a scale of 1 keeps the full quad.
        float xScale = 1.0F / this.frameSize.scaleX;
        float yScale = 1.0F / this.frameSize.scaleY;
        float[] frameQuad = new float[]{-xScale, -yScale, 0.0F, 0.0F, 0.0F, xScale, -yScale, 0.0F, 1.0F, 0.0F, -xScale, yScale, 0.0F, 0.0F, 1.0F, xScale, yScale, 0.0F, 1.0F, 1.0F};
        // clear resets the position to 0 and the limit to capacity, so the 20 new floats fit.
        this.vertexBuffer.clear();
        this.vertexBuffer.put(frameQuad).position(0);
        // The rotation is read back from frameSize after setRotation, not taken from the argument.
        float videoRotation = this.frameSize.getRotation();
        if (videoRotation == 0.0F) {
            Matrix.setIdentityM(this.mvpMatrix, 0);
        } else {
            MatrixUtil.rotate(GlUtil.IDENTITY_MATRIX, this.mvpMatrix, videoRotation);
        }

    }

    public int getTextureId() {
        return this.textureId;
    }

    public void drawFrame(SurfaceTexture st) {
        try {
            // The transform matches the image latched by the last updateTexImage, so this must
            // follow OutputSurface.awaitNewImage.
            st.getTransformMatrix(this.stMatrix);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(this.program);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(this.textureTarget, this.textureId);

            this.vertexBuffer.position(0);
            // A 20-byte stride spans one five-float vertex; positions are its first three floats.
            GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionHandle);

            // Moving the position to 3 starts the texture coordinate pointer at the first vertex's
            // u, with the same stride.
            this.vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordHandle);

            // A new matrix is built each frame, with mvpMatrix passed in as the input.
            float[] calculated = this.calculateMvp(this.mvpMatrix);

            GLES20.glUniformMatrix4fv(this.mvpMatrixHandle, 1, false, calculated, 0);
            GLES20.glUniformMatrix4fv(this.stMatrixHandle, 1, false, this.stMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Unbinding leaves no external texture bound on unit 0 after the draw.
            GLES20.glBindTexture(this.textureTarget, 0);

        } catch (GlProgramException e) {
            e.printStackTrace();
        }
    }

    protected float[] calculateMvp(float[] MVP) {
        float[] currentMVP = new float[16];
        float[] rotateMatrix = new float[16];
        MatrixUtil.setIdentity(currentMVP);
        // A half turn, 180° given in radians, is combined with MVP through
        // MatrixUtil.multiplyMatrices, and currentMVP, allocated on each call, is returned.
        MatrixUtil.setRotationMatrix((float) Math.toRadians(180), rotateMatrix);
        MatrixUtil.copyMatrix(currentMVP, new float[16]);
        MatrixUtil.multiplyMatrices(MVP, rotateMatrix, currentMVP);
        return currentMVP;
    }

    public void initGl() {
        try {
            String vertexShader = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
            String fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision lowp float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
            this.program = this.createProgram(vertexShader, fragmentShader);
            this.positionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
            this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
            this.mvpMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
            this.stMatrixHandle = GLES20.glGetUniformLocation(this.program, "uSTMatrix");

            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            this.textureId = textures[0];
            GLES20.glBindTexture(this.textureTarget, this.textureId);
            // Nearest filtering for minification and linear for magnification; external textures
            // allow only clamp-to-edge wrapping.
            GLES20.glTexParameterf(this.textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(this.textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(this.textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(this.textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        } catch (GlProgramException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shader name, or 0 after logging the info log and deleting the shader when
     * compilation fails.
     */
    private int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ":");
            Log.e(TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }

    /**
     * Returns 0 if either shader fails to compile or the program fails to link; on a link failure
     * the program is deleted first.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = this.compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        } else {
            int pixelShader = this.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (pixelShader == 0) {
                return 0;
            } else {
                int program = GLES20.glCreateProgram();
                if (program == 0) {
                    Log.e(TAG, "Could not create program");
                }

                GLES20.glAttachShader(program, vertexShader);
                GLES20.glAttachShader(program, pixelShader);
                GLES20.glLinkProgram(program);
                int[] linkStatus = new int[1];
                GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                if (linkStatus[0] != GLES20.GL_TRUE) {
                    Log.e(TAG, "Could not link program: ");
                    Log.e(TAG, GLES20.glGetProgramInfoLog(program));
                    GLES20.glDeleteProgram(program);
                    program = 0;
                }

                return program;
            }
        }
    }
}
