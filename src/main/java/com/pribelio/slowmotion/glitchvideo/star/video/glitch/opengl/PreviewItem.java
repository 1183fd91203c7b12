package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.opengl.Matrix;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.*;

/**
 * One tile of the live theme and filter grids: draws the camera's external texture with the
 * tile's program into its cell of the preview surface. The picture is scaled to size around the
 * cell's centre (the view chose size to cover or fit the cell) and cut to the cell. The tiles of a
 * grid share one shape and one surface; prepare clears the surface once a frame before they draw.
 */
public class PreviewItem {
    private final FrameBuffer shape;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private TexturedShaderProgram program;
    private int texture = -1;
    private int effectId;
    private boolean theme;
    private int cellWidth;
    private int cellHeight;
    private int width;
    private int height;
    private float rotation;
    private int x;
    private int y;

    public PreviewItem(FrameBuffer shape) {
        this.shape = shape;
    }

    /**
     * A null program (its shaders failed to build) leaves the tile empty.
     */
    public void setRenderer(TexturedShaderProgram program) {
        this.program = program;
    }

    public void setTexture(int texture) {
        this.texture = texture;
    }

    /**
     * The theme or filter id the tile's program was built for.
     */
    public void setEffect(int effectId, boolean theme) {
        this.effectId = effectId;
        this.theme = theme;
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
    }

    /**
     * The size of the scaled picture, which may overflow the cell.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * In degrees.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * (x, y) is the cell's lower left corner on the surface, counted from the bottom.
     */
    public void setViewport(int x, int y, int surfaceWidth, int surfaceHeight) {
        this.x = x;
        this.y = y;
        glViewport(x, y, surfaceWidth, surfaceHeight);
    }

    public void prepare() {
        glDisable(GL_SCISSOR_TEST);
        glClearColor(0, 0, 0, 1);
        glClear(GL_COLOR_BUFFER_BIT);
    }

    /**
     * projectionMatrix maps surface pixels, texMatrix is the camera texture's transform. A
     * negative cameraTexture draws the texture set on the tile.
     */
    public void draw(float[] projectionMatrix, float[] texMatrix, int cameraTexture) {
        if (program == null || cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, cellWidth / 2f, cellHeight / 2f, 0);
        Matrix.rotateM(modelMatrix, 0, rotation, 0, 0, 1);
        Matrix.scaleM(modelMatrix, 0, width / 2f, height / 2f, 1);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelMatrix, 0);

        glEnable(GL_SCISSOR_TEST);
        glScissor(x, y, cellWidth, cellHeight);
        glUseProgram(program.program);
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, cameraTexture < 0 ? texture : cameraTexture);
        glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        glUniformMatrix4fv(program.texMatrixLocation, 1, false, texMatrix, 0);
        glEnableVertexAttribArray(program.positionLocation);
        glVertexAttribPointer(program.positionLocation, 2, GL_FLOAT, false, 0, shape.getVertexBuffer());
        glEnableVertexAttribArray(program.texCoordLocation);
        glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, shape.getTexCoordBuffer());
        // The theme programs' extra coordinates read the same texture coordinates.
        if (program.texCoord1Location >= 0) {
            glEnableVertexAttribArray(program.texCoord1Location);
            glVertexAttribPointer(program.texCoord1Location, 2, GL_FLOAT, false, 0, shape.getTexCoordBuffer());
        }
        if (program.texCoord2Location >= 0) {
            glEnableVertexAttribArray(program.texCoord2Location);
            glVertexAttribPointer(program.texCoord2Location, 2, GL_FLOAT, false, 0, shape.getTexCoordBuffer());
        }
        glDrawElements(GL_TRIANGLES, shape.indexCount, GL_UNSIGNED_SHORT, shape.indexBuffer);
        glDisableVertexAttribArray(program.positionLocation);
        glDisableVertexAttribArray(program.texCoordLocation);
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        glUseProgram(0);
        glDisable(GL_SCISSOR_TEST);
    }

    public void release() {
        if (program != null) {
            GlTextureRenderer.deleteProgram(program.program, program.vertexShader, program.fragmentShader);
            program = null;
        }
    }
}
