/*
 * Builds a 50x50 grid mesh once in the constructor and draws every frame through it. The image is
 * warped by the displaced vertex positions while the texture coordinates stay on a regular grid.
 * draw ignores the incoming vertex and texture buffers and uses the mesh's own.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

/**
 * Draws the frame on a 50x50 grid mesh whose vertices are moved along their radius from the center.
 */
class SphereEffect extends Effect {

  SphereEffect(GlTextureRenderer renderer) {
    super(renderer, 19, 17, DrawPhase.PRE_DRAW);
    frameBuffer = createWarpedGridMesh();
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer buffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer tex, int textureId, int texStride) {
    computeMatrix(mvpMatrix);
    glContext.prepareDraw(glProgram, this.mvpMatrix, frameBuffer.vertexBuffer, vertexStride, texMatrix, frameBuffer.textureBuffer, textureId, texStride);
    glContext.clearAndDrawElements(glProgram, frameBuffer.indexCount, frameBuffer.indexBuffer);
  }

  private FrameBuffer createWarpedGridMesh() {
    FrameBuffer framebuffer = new FrameBuffer();
    framebuffer.columns = 50;
    framebuffer.rows = 50;
    // 49 * 49 cells with 6 indices each give 14406 indices, and the 2500 vertices fit in short
    // indices.
    framebuffer.indexCount = (framebuffer.columns - 1) * (framebuffer.rows - 1) * 6;

    // UV runs from 0 to 1 in steps of 1/49 along each axis. Vertex x and y are the same values
    // mapped to [-1, 1] by uv*2-1, with z set to 0.
    float[] UV = new float[framebuffer.rows * framebuffer.columns * 2];
    float[] vertices = new float[framebuffer.rows * framebuffer.columns * 3];
    int i = 0, k = 0;
    for (k = 0; k < framebuffer.rows; k++) {
      for (int j = 0; j < framebuffer.columns; j++) {
        UV[i++] = j * 1.0f / (framebuffer.columns - 1.0f);
        UV[i++] = k * 1.0f / (framebuffer.rows - 1.0f);
      }
    }
    i = 0;
    k = 0;
    int uvIndex = 0;
    for (k = 0; k < framebuffer.rows; k++) {
      for (int j = 0; j < framebuffer.columns; j++) {
        vertices[i++] = UV[uvIndex++] * 2.0f - 1.0f;
        vertices[i++] = UV[uvIndex++] * 2.0f - 1.0f;
        vertices[i++] = 0.0f;
      }
    }

    // Radial warp of each vertex around the center
    int n = 0;
    for (int y = 0; y < framebuffer.rows; y++) {
      for (int x = 0; x < framebuffer.columns; x++) {
        float px = vertices[n + 0];
        float py = vertices[n + 1];
        float l = (float) Math.sqrt(px * px + py * py);
        float angle = (float) Math.atan2(py, px);
        // Skips the origin, where the angle is undefined; with 49 intervals no grid vertex lands
        // exactly on it, since that would need column 24.5.
        if (l > 0.0f) {
          // Since nl equals l, the new radius is l^2.5 + (1 - l) * l, while the angle from atan2
          // is kept. Radius 1 is unchanged, 0.5 moves in to about 0.427, and a corner at about
          // 1.414 moves out to about 1.79.
          float nl = l - 0.0f;
          l = (float) Math.sqrt(l) * l * nl + (1.0f - nl) * l;
          px = (float) Math.cos(angle) * l;
          py = (float) Math.sin(angle) * l;
        }
        vertices[n + 0] = px;
        vertices[n + 1] = py;
        n += 3;
      }
    }
    framebuffer.vertexBuffer = GlUtil.toFloatBuffer(vertices);
    framebuffer.textureBuffer = GlUtil.toFloatBuffer(UV);

    short[] indexData = new short[framebuffer.indexCount];
    for (i = 0, k = 0; k < framebuffer.rows - 1; k++) {
      for (int j = 0; j < framebuffer.columns - 1; j++) {
        // Uses the same row-major cell layout as the small meshes: triangles (pos, pos+1, pos+50)
        // and (pos+1, pos+50, pos+51) for each cell.
        int pos = k * framebuffer.columns + j;
        indexData[i++] = (short) pos;
        indexData[i++] = (short) (pos + 1);
        indexData[i++] = (short) (pos + framebuffer.columns);
        indexData[i++] = (short) (pos + 1);
        indexData[i++] = (short) (pos + framebuffer.columns);
        indexData[i++] = (short) (pos + framebuffer.columns + 1);
      }
    }
    ByteBuffer ibb = ByteBuffer.allocateDirect(indexData.length * 2);
    ibb.order(ByteOrder.nativeOrder());
    framebuffer.indexBuffer = ibb.asShortBuffer();
    framebuffer.indexBuffer.put(indexData);
    framebuffer.indexBuffer.position(0);
    return framebuffer;
  }
}
