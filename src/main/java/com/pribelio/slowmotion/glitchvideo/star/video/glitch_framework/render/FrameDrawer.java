/*
 * Draws a 2D texture as an aspect-correct quad onto whatever EGL surface is current. configure
 * must run once, with a context current, before draw. It fills the direct vertex, texture
 * coordinate and index buffers, links the shader program and reads its locations. It then sets the
 * viewport and builds mvpMatrix as a 180° turn about Z applied after an orthographic projection.
 * draw reuses all of those fields each frame and only rebinds the given texture id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class FrameDrawer {
    /**
     * The combined matrix uploaded to uMVPMatrix in draw; projectionMatrix, viewMatrix and
     * rotationMatrix serve only to build it.
     */
    private final float[] mvpMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    /**
     * One (u, v) pair per vertex, in the corner order setupCoordinates builds: top-left,
     * bottom-left, bottom-right, top-right.
     */
    private final float[] texCoordsData = new float[]{0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F};
    /**
     * Two triangles, 0-1-2 and 0-2-3, that together cover the four-corner quad.
     */
    private final short[] INDICES = new short[]{0, 1, 2, 0, 2, 3};
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private int mvpHandle;
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int textureHandle;

    /**
     * Order matters: the buffers must exist before any draw, the program must be linked before its
     * locations are read, and the viewport is set here once for this size.
     */
    void configure(int width, int height, int rotation) {
        this.setupCoordinates(width, height, rotation);
        this.createProgram();
        this.updateMatrices(width, height);
    }

    public void draw(int textureId) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

        GLES20.glUseProgram(this.program);

        GLES20.glEnableVertexAttribArray(this.positionHandle);
        this.vertexBuffer.position(0);
        // Two floats per vertex with an 8-byte stride; the position is reset first because
        // glVertexAttribPointer reads from the buffer's current position.
        GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 8, this.vertexBuffer);


        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Unit 0, matching the 0 given to the sampler.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(this.textureHandle, 0);


        this.texCoordBuffer.position(0);
        // Stride 0 means tightly packed, which for two floats is the same 8 bytes.
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);


        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);


        // Six unsigned short indices from indexBuffer, drawn as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, this.INDICES.length, GLES20.GL_UNSIGNED_SHORT, this.indexBuffer);


        GLES20.glDisableVertexAttribArray(this.positionHandle);

    }

    private void setupCoordinates(float width, float height, int rotation) {
        // A 90 or 270 rotation, or a portrait size, takes the tall layout. Example: 1080x1920 at
        // rotation 0 gives xUnit 1 and yUnit 1920/1080 ≈ 1.78. 1920x1080 at rotation 0 gives xUnit
        // ≈ 1.78 and yUnit 1.
        boolean rotationFlag = rotation == 90 || rotation == 270 || width < height;
        float xUnit, yUnit;
        if (rotationFlag) {
            Log.d("VideoReverser", "setupCoOrdinates: rotation == 90 || rotation == 270");
            xUnit = 1.0F;
            yUnit = height / width;
        } else {
            Log.d("VideoReverser", "setupCoOrdinates: rotation == 0 || rotation == 360");
            xUnit = width / height;
            yUnit = 1.0F;
        }

        float[] scaledVertices = new float[]{-xUnit, yUnit, -xUnit, -yUnit, xUnit, -yUnit, xUnit, yUnit};
        // GL reads these through the client pointer passed in draw, so they are direct buffers in
        // native byte order, 4 bytes per float.
        ByteBuffer bbv = ByteBuffer.allocateDirect(scaledVertices.length * 4);
        bbv.order(ByteOrder.nativeOrder());
        this.vertexBuffer = bbv.asFloatBuffer();
        this.vertexBuffer.put(scaledVertices);
        this.vertexBuffer.position(0);

        ByteBuffer textureCoBuffer = ByteBuffer.allocateDirect(this.texCoordsData.length * 4);
        textureCoBuffer.order(ByteOrder.nativeOrder());
        this.texCoordBuffer = textureCoBuffer.asFloatBuffer();
        this.texCoordBuffer.put(this.texCoordsData);
        this.texCoordBuffer.position(0);

        // Sized from the 8 vertex floats at 2 bytes each, so it holds 8 shorts, room for the 6
        // indices.
        ByteBuffer ibb = ByteBuffer.allocateDirect(scaledVertices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        this.indexBuffer = ibb.asShortBuffer();
        this.indexBuffer.put(this.INDICES);
        this.indexBuffer.position(0);
    }

    private void createProgram() {
        try {
            String vertexShaderCode = "attribute vec2 a_TexCoordinate;varying vec2 v_TexCoordinate;uniform mat4 uMVPMatrix;attribute vec4 vPosition;void main() {   v_TexCoordinate = a_TexCoordinate;   gl_Position = uMVPMatrix * vPosition;}";
            String fragmentShaderCode = "precision mediump float;uniform sampler2D u_Texture;varying vec2 v_TexCoordinate;void main() {   gl_FragColor = texture2D(u_Texture, v_TexCoordinate);}";
            int vertexShader = GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
            int fragmentShader = GlUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
            this.program = GLES20.glCreateProgram();
            GLES20.glAttachShader(this.program, vertexShader);
            GLES20.glAttachShader(this.program, fragmentShader);

            // Binding a_TexCoordinate to location 0 takes effect only because it comes before
            // glLinkProgram; fetchLocations then reads back the linked locations.
            GLES20.glBindAttribLocation(this.program, 0, "a_TexCoordinate");
            GLES20.glLinkProgram(this.program);

            this.fetchLocations();
        } catch (GlProgramException e) {
            e.printStackTrace();
            throw sneakyThrow(new IOException(e.getMessage()));
        }
    }

    private void updateMatrices(int width, int height) {
        // Example: for 1920x1080 the ratio is ≈ 1.78, so the projection spans x from -1.78 to 1.78
        // and y from -1 to 1. That matches the landscape quad from setupCoordinates, which
        // therefore fills the viewport.
        GLES20.glViewport(0, 0, width, height);
        float ratio;
        if (width > height) {
            ratio = (float) width / (float) height;
            Matrix.orthoM(this.projectionMatrix, 0, -ratio, ratio, -1.0F, 1.0F, -1.0F, 1.0F);
        } else {
            ratio = (float) height / (float) width;
            Matrix.orthoM(this.projectionMatrix, 0, -1.0F, 1.0F, -ratio, ratio, -1.0F, 1.0F);
        }

        Matrix.setIdentityM(this.viewMatrix, 0);

        Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.viewMatrix, 0);

        Matrix.setRotateM(this.rotationMatrix, 0, 180.0F, 0.0F, 0.0F, 1.0F);
        // Putting the rotation on the left applies the half turn after the projection, flipping
        // the image horizontally and vertically in clip space.
        Matrix.multiplyMM(this.mvpMatrix, 0, this.rotationMatrix, 0, this.mvpMatrix, 0);
    }

    private void fetchLocations() {
        // The program is made current before its locations are read; a name the linked program
        // does not expose yields -1.
        GLES20.glUseProgram(this.program);
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "vPosition");
        this.textureHandle = GLES20.glGetUniformLocation(this.program, "u_Texture");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "a_TexCoordinate");
        this.mvpHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at runtime. The method never returns; its
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
