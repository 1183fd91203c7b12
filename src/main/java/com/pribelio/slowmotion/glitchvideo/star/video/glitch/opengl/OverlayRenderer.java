package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.nio.FloatBuffer;

/**
 * Draws the export's watermark, the app's name in white, over the bottom right corner of each
 * frame. Made and used on the encoder's GL thread.
 */
public class OverlayRenderer {
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private final int program;
    private final int texture;
    private final float aspect;
    private final FloatBuffer texCoords = GlUtil.toFloatBuffer(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});
    private FloatBuffer vertices;
    private int viewportX, viewportY, viewportWidth, viewportHeight;

    public OverlayRenderer() {
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER).program;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setTextSize(48f);
        String label = AADazzleApplication.getAppContext().getString(R.string.app_name);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(label)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(label, 0, -metrics.ascent, paint);
        aspect = (float) width / height;
        texture = GlUtil.createTexture(bitmap);
        bitmap.recycle();
    }

    /**
     * The frame area; the watermark is a fifth of its width, with a margin of a fortieth.
     */
    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
        float w = 0.4f;
        float h = w * width / aspect / height;
        float right = 1f - 0.05f;
        float bottom = -1f + 0.05f * width / height;
        vertices = GlUtil.toFloatBuffer(new float[]{right - w, bottom, right, bottom, right - w, bottom + h, right, bottom + h});
    }

    public void draw() {
        if (vertices == null) return;
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
        GLES20.glUseProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }

    public void release() {
        GlUtil.deleteTexture(texture);
        GLES20.glDeleteProgram(program);
    }
}
