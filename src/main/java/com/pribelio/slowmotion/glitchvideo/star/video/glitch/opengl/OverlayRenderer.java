/*
 * Lays a label texture over whatever the current framebuffer holds. setViewport only stores the
 * rectangle. draw uses it for glViewport and for the label's aspect, and on its first call builds
 * both the program and the label texture. Each draw builds a fresh mvp matrix that places the
 * create quad in the corner, sets up blending and attributes, draws, then unbinds and disables
 * what it turned on. release deletes the program and texture so a later draw makes them again.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.Matrix;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;

import static android.opengl.GLES20.*;

/**
 * Draws the watermark, the app's name in the bottom right corner, over each encoded frame. The
 * label becomes a texture on the first draw and is drawn with the pass-through effect's program
 * (sampling an ordinary 2D texture), blended over the frame. A GL context must be current.
 */
public class OverlayRenderer {
    private static final int PASS_THROUGH = 1;
    /**
     * Column-major matrix that maps t to 1 - t, turning the label bitmap upside down in texture
     * space.
     */
    private static final float[] LABEL_TEX_MATRIX = {1f, 0f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 1f};

    private final FrameBuffer quad = FrameBuffer.create();
    private final float[] mvpMatrix = new float[16];
    private ShaderProgram program;
    /**
     * -1 means no texture yet, which release checks before deleting.
     */
    private int labelTexture = -1;
    private float labelAspect = 1f;
    private int x;
    private int y;
    private int width;
    private int height;

    public void setViewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void draw() {
        // A zero width would also divide by zero when converting the label width below.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (program == null) {
            program = GlTextureRenderer.loadProgram(ShaderFactory.getInstance().createProgram(PASS_THROUGH, false, true));
            labelTexture = makeLabel();
        }
        // The label is a twelfth of the frame high, a margin of half its height from the corner.
        float labelHeight = 2f / 12f;
        // Both sizes are in clip units, where the frame spans 2. For example, label aspect 4 on
        // 1920x1080 gives 1/6 * 4 * 1080 / 1920 = 0.375.
        float labelWidth = labelHeight * labelAspect * height / width;
        Matrix.setIdentityM(mvpMatrix, 0);
        // The label ends labelHeight / 4 clip units from the right and bottom edges. translateM
        // comes before scaleM, so the quad is scaled about its own centre and then moved.
        Matrix.translateM(mvpMatrix, 0, 1f - labelWidth / 2 - labelHeight / 4, -1f + labelHeight * 3 / 4, 0);
        Matrix.scaleM(mvpMatrix, 0, labelWidth / 2, labelHeight / 2, 1);

        glViewport(x, y, width, height);
        glEnable(GL_BLEND);
        // GL_ONE for the source treats the label's colours as already multiplied by its alpha.
        glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA);
        glUseProgram(program.program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, labelTexture);
        glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(program.texMatrixLocation, 1, false, LABEL_TEX_MATRIX, 0);
        glEnableVertexAttribArray(program.positionLocation);
        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, 0, quad.getVertexBuffer());
        glEnableVertexAttribArray(program.texCoordLocation);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, quad.getTexCoordBuffer());
        glDrawElements(GL_TRIANGLES, quad.indexCount, GL_UNSIGNED_SHORT, quad.indexBuffer);
        // Turns off what draw turned on, so later drawing sees no blending and no bound program or
        // texture.
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);
        glBindTexture(GL_TEXTURE_2D, 0);
        glUseProgram(0);
        glDisable(GL_BLEND);
    }

    public void release() {
        if (program != null) {
            GlTextureRenderer.deleteProgram(program.program, program.vertexShader, program.fragmentShader);
            program = null;
        }
        if (labelTexture != -1) {
            GlUtil.deleteTexture(labelTexture);
            labelTexture = -1;
        }
    }

    private int makeLabel() {
        String label = AADazzleApplication.getAppContext().getString(R.string.app_name);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setAlpha(200);
        paint.setTextSize(48);
        // At least one pixel wide, so createBitmap gets a valid width even for an empty name.
        int labelWidth = Math.max(1, (int) Math.ceil(paint.measureText(label)));
        int labelHeight = 64;
        labelAspect = (float) labelWidth / labelHeight;
        Bitmap bitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888);
        // The baseline at 48 in a 64 px bitmap leaves 16 px below it for descenders.
        new Canvas(bitmap).drawText(label, 0, 48, paint);
        int texture = GlUtil.createTexture(bitmap);
        bitmap.recycle();
        return texture;
    }
}
