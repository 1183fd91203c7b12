/*
 * Draws the frame through one of several 4x4 grid meshes, each built by buildMesh from a
 * hard-coded table of 16 vertex positions and 16 texture coordinates. prepare stores a base mesh
 * in frameBuffer, chosen by whether the effect is enabled. Only when the effect is not enabled
 * does it also build the meshes for angles 90, 270 and 180. draw then picks a mesh, ignores the
 * incoming vertex and texture buffers, and draws with the chosen mesh's own buffers and indices.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

/** Picks one of several precomputed 4x4 meshes depending on the orientation angle. */
class OrientedMeshEffect extends Effect {
  /**
   * These are built only by prepare when the effect is disabled and stay null otherwise; draw
   * reads them only on that disabled path.
   */
  private FrameBuffer mesh90 = null, mesh270 = null, mesh180 = null;

  OrientedMeshEffect(GlTextureRenderer renderer) {
    super(renderer, 19, 17, DrawPhase.PRE_DRAW);
  }

  @Override
  public void prepare(boolean sampleTexture2D) {
    super.prepare(sampleTexture2D);
    // The base mesh is rebuilt on every prepare: the enabled state gives the full mesh, the
    // disabled state the flipped one.
    frameBuffer = selectMesh();
    if (!glContext.isEffectEnabled()) {
      mesh90 = createDefaultMesh();
      mesh270 = createRightMesh();
      mesh180 = createLeftMesh();
    }
  }

  @Override
  public void draw(float[] mvpMatrix, FloatBuffer buffer, int vertexOffset, int vertexStride,
                   float[] texMatrix, FloatBuffer tex, int textureId, int texStride) {
    computeMatrix(mvpMatrix);

    final FrameBuffer selectedMesh;
    // When the effect is enabled, the orientation is ignored and the base mesh is used.
    if (glContext.isEffectEnabled()) {
      selectedMesh = frameBuffer;
    } else {
      // Angles are compared with exact float equality, so only exactly 90, 270 or 180 selects a
      // special mesh. Values such as 0, 45 or 89.9 fall back to frameBuffer.
      float angleV = orientation.getAngle();
      if (angleV == 90.0f) {
        selectedMesh = mesh90;
      } else if (angleV == 270.0f) {
        selectedMesh = mesh270;
      } else if (angleV == 180.0f) {
        selectedMesh = mesh180;
      } else {
        selectedMesh = frameBuffer;
      }
    }

    // The incoming buffer and tex are replaced by the mesh's own buffers, and no uniforms are set
    // here beyond what prepareDraw does.
    glContext.prepareDraw(glProgram, this.mvpMatrix, selectedMesh.vertexBuffer, vertexStride, texMatrix, selectedMesh.textureBuffer, textureId, texStride);
    glContext.clearAndDrawElements(glProgram, selectedMesh.indexCount, selectedMesh.indexBuffer);
  }

  private FrameBuffer selectMesh() {
    // The result depends on the enabled state at the moment prepare runs.
    return glContext.isEffectEnabled() ? createFullMesh() : createFlippedMesh();
  }

  private FrameBuffer createDefaultMesh() {
    return createFullMesh();
  }

  private FrameBuffer createLeftMesh() {
    return buildMesh(new float[]{-1.0f, -1.0f, 0.0f, -1.0f, 0.375f, 0.0f, -1.0f, 0.375f, 0.0f, -1.0f, 1.0f, 0.0f, -0.15999997f, -1.0f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 1.0f, 0.0f, -0.15999997f, -1.0f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.375f, 0.0f, 1.0f, 0.375f, 0.0f, 1.0f, 1.0f, 0.0f}, new float[]{0.0f, 0.15625f, 0.0f, 0.84375f, 0.0f, 0.12797621f, 0.0f, 0.8720238f, 0.42000002f, 0.15625f, 0.42000002f, 0.84375f, 1.0f, 0.12797621f, 1.0f, 0.8720238f, 0.42000002f, 0.15625f, 0.42000002f, 0.84375f, 0.0f, 0.23060343f, 0.0f, 0.76939654f, 1.0f, 0.15625f, 1.0f, 0.84375f, 1.0f, 0.23060343f, 1.0f, 0.76939654f});
  }

  private FrameBuffer createRightMesh() {
    return buildMesh(new float[]{1.0f, -1.0f, 0.0f, -0.375f, -1.0f, 0.0f, -0.375f, -1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -1.0f, -0.15999997f, 0.0f, 1.0f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -1.0f, -0.15999997f, 0.0f, 1.0f, 1.0f, 0.0f, -0.375f, 1.0f, 0.0f, -0.375f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f}, new float[]{0.84375f, 0.0f, 0.15625f, 0.0f, 0.8720238f, 0.0f, 0.12797621f, 0.0f, 0.84375f, 0.42000002f, 0.15625f, 0.42000002f, 0.8720238f, 1.0f, 0.12797621f, 1.0f, 0.84375f, 0.42000002f, 0.15625f, 0.42000002f, 0.76939654f, 0.0f, 0.23060343f, 0.0f, 0.84375f, 1.0f, 0.15625f, 1.0f, 0.76939654f, 1.0f, 0.23060343f, 1.0f});
  }

  /**
   * Turns flat tables into a drawable grid. The vertex table holds x, y, z per vertex in row-major
   * order and the uv table holds u, v per vertex; both must cover 16 vertices for the fixed 4x4
   * size.
   */
  private FrameBuffer buildMesh(float[] vertices, float[] uv) {
    FrameBuffer framebuffer = new FrameBuffer();
    framebuffer.columns = 4;
    framebuffer.rows = 4;
    // Each of the 3x3 cells needs two triangles of three indices, so 3*3*6 = 54 indices.
    framebuffer.indexCount = (framebuffer.columns - 1) * (framebuffer.rows - 1) * 6;
    // 4 * rows * 3 equals columns * rows * 3 = 48 floats only because columns is 4; only the first
    // 48 entries of vertices are copied.
    float[] vertexData = new float[4 * framebuffer.rows * 3];
    for (int i = 0, k = 0; k < framebuffer.rows; k++) {
      for (int j = 0; j < framebuffer.columns; j++) {
        vertexData[i] = vertices[i++];
        vertexData[i] = vertices[i++];
        vertexData[i] = vertices[i++];
      }
    }
    framebuffer.vertexBuffer = GlUtil.toFloatBuffer(vertexData);
    framebuffer.textureBuffer = GlUtil.toFloatBuffer(uv);

    // Two triangles per grid cell
    short[] indexData = new short[framebuffer.indexCount];
    for (int i = 0, k = 0; k < framebuffer.rows - 1; k++) {
      for (int j = 0; j < framebuffer.columns - 1; j++) {
        // pos is the cell's top-left vertex in row-major order. For example, row 1, column 2 gives
        // pos 6 and the triangles (6, 7, 10) and (7, 10, 11).
        int pos = k * framebuffer.columns + j;
        indexData[i++] = (short) pos;
        indexData[i++] = (short) (pos + 1);
        indexData[i++] = (short) (pos + framebuffer.columns);
        indexData[i++] = (short) (pos + 1);
        indexData[i++] = (short) (pos + framebuffer.columns);
        indexData[i++] = (short) (pos + framebuffer.columns + 1);
      }
    }
    // Each short index takes two bytes, stored in native byte order as OpenGL reads it from a
    // direct buffer. The position is reset to 0 after the put so the draw reads from the start.
    ByteBuffer ibb = ByteBuffer.allocateDirect(indexData.length * 2);
    ibb.order(ByteOrder.nativeOrder());
    framebuffer.indexBuffer = ibb.asShortBuffer();
    framebuffer.indexBuffer.put(indexData);
    framebuffer.indexBuffer.position(0);
    return framebuffer;
  }

  private FrameBuffer createFullMesh() {
    float[] vertices = new float[]{-1.0f, -1.0f, 0.0f, 0.375f, -1.0f, 0.0f, 0.375f, -1.0f, 0.0f, 1.0f, -1.0f, 0.0f, -1.0f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f, 1.0f, 0.15999997f, 0.0f, -1.0f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f, 0.375f, 0.15999997f, 0.0f, 1.0f, 0.15999997f, 0.0f, -1.0f, 1.0f, 0.0f, 0.375f, 1.0f, 0.0f, 0.375f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f};
    float[] uv = new float[]{0.15625f, 0.0f, 0.84375f, 0.0f, 0.23060343f, 0.0f, 0.76939654f, 0.0f, 0.15625f, 0.58f, 0.84375f, 0.58f, 0.23060343f, 1.0f, 0.76939654f, 1.0f, 0.15625f, 0.58f, 0.84375f, 0.58f, 0.12797621f, 0.0f, 0.8720238f, 0.0f, 0.15625f, 1.0f, 0.84375f, 1.0f, 0.12797621f, 1.0f, 0.8720238f, 1.0f};
    return buildMesh(vertices, uv);
  }

  private FrameBuffer createFlippedMesh() {
    float[] vertices = new float[]{-1.0f, 1.0f, 0.0f, -1.0f, -0.375f, 0.0f, -1.0f, -0.375f, 0.0f, -1.0f, -1.0f, 0.0f, 0.15999997f, 1.0f, 0.0f, 0.15999997f, -0.375f, 0.0f, 0.15999997f, -0.375f, 0.0f, 0.15999997f, -1.0f, 0.0f, 0.15999997f, 1.0f, 0.0f, 0.15999997f, -0.375f, 0.0f, 0.15999997f, -0.375f, 0.0f, 0.15999997f, -1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, -0.375f, 0.0f, 1.0f, -0.375f, 0.0f, 1.0f, -1.0f, 0.0f};
    float[] uv = new float[]{0.0f, 0.84375f, 0.0f, 0.15625f, 0.0f, 0.76939654f, 0.0f, 0.23060343f, 0.58f, 0.84375f, 0.58f, 0.15625f, 1.0f, 0.76939654f, 1.0f, 0.23060343f, 0.58f, 0.84375f, 0.58f, 0.15625f, 0.0f, 0.8720238f, 0.0f, 0.12797621f, 1.0f, 0.84375f, 1.0f, 0.15625f, 1.0f, 0.8720238f, 1.0f, 0.12797621f};
    return buildMesh(vertices, uv);
  }
}
