/*
 * Draws the frame through a 4x4 vertex grid whose repeated column and row coordinates split it
 * into four quads, each with its own texture coordinates. loadProgram picks a base mesh from
 * isEffectEnabled and, only when the effect is disabled, also builds meshes for the 90, 180 and
 * 270 degree orientations. draw chooses a mesh from the same flag and the orientation angle. It
 * hands that mesh's vertex and texture buffers to the renderer in place of the ones passed in,
 * then draws with the mesh's own index buffer.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;

class OrientationMeshEffect extends RenderPass {
  /**
   * These three meshes stay null unless loadProgram ran with the effect disabled; draw reads them
   * only on the disabled branch.
   */
  private FrameBuffer rotate90Mesh = null;
  private FrameBuffer rotate270Mesh = null;
  private FrameBuffer rotate180Mesh = null;

  OrientationMeshEffect(GlTextureRenderer glContext) {
    super(glContext, 19, 17, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean hasIntro) {
    super.loadProgram(hasIntro);
    this.mesh = this.selectMesh();
    if (!this.glContext.isEffectEnabled()) {
      this.rotate90Mesh = this.createRotate90Mesh();
      this.rotate270Mesh = this.createRotate270Mesh();
      this.rotate180Mesh = this.createRotate180Mesh();
    }
  }

  @Override
  public void draw(
      float[] w,
      FloatBuffer vertices, int vc,
      int vCount,
      float[] uT,
      FloatBuffer texCoords, int tc,
      int tCount
  ) {
    this.applyTransform(w);
    FrameBuffer targetMesh;
    if (this.glContext.isEffectEnabled()) {
      targetMesh = this.mesh;
    } else {
      float angle = this.orientation.getAngle();
      // Angles are compared exactly, so only 90, 180 and 270 select a rotated mesh; 0 or any other
      // value, such as 89.9, falls back to the base mesh.
      if (angle == 90.0f) {
        targetMesh = this.rotate90Mesh;
      } else if (angle == 270.0f) {
        targetMesh = this.rotate270Mesh;
      } else if (angle == 180.0f) {
        targetMesh = this.rotate180Mesh;
      } else {
        targetMesh = this.mesh;
      }
    }
    this.glContext.prepareDraw(
        this.glProgram,
        this.transform,
        targetMesh.vertexBuffer, vCount,
        uT,
        targetMesh.textureBuffer, tc, tCount
    );
    this.glContext.clearAndDrawElements(this.glProgram, targetMesh.indexCount, targetMesh.indexBuffer);
  }

  /**
   * When enabled, the split lines sit at x = 0.375 and y = 0.16. When disabled, the layout is
   * turned so they sit at x = 0.16 and y = -0.375.
   */
  private FrameBuffer selectMesh() {
    if (this.glContext.isEffectEnabled()) {
      return this.buildTopHalfMesh();
    } else {
      return this.buildBottomHalfMesh();
    }
  }

  private FrameBuffer createRotate90Mesh() {
    // The 90 degree mesh is built from the same data as the enabled-state base mesh.
    return this.buildTopHalfMesh();
  }

  private FrameBuffer createRotate180Mesh() {
    // Splits at x = -0.16 and y = 0.375, with each run of four vertices stepping along y from -1
    // to 1.
    return buildGridMesh(
        new float[] {-1.0f, -1.0f, 0.0f, -1.0f, 0.375f, 0.0f, -1.0f, 0.375f, 0.0f, -1.0f, 1.0f, 0.0f, -0.15999997f, -1.0f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 1.0f, 0.0f, -0.15999997f, -1.0f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 0.375f, 0.0f, -0.15999997f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 0.375f, 0.0f, 1.0f, 0.375f, 0.0f, 1.0f, 1.0f, 0.0f},
        new float[] {0.0f, 0.15625f, 0.0f, 0.84375f, 0.0f, 0.12797621f, 0.0f, 0.8720238f, 0.42000002f, 0.15625f, 0.42000002f, 0.84375f, 1.0f, 0.12797621f, 1.0f, 0.8720238f, 0.42000002f, 0.15625f, 0.42000002f, 0.84375f, 0.0f, 0.23060343f, 0.0f, 0.76939654f, 1.0f, 0.15625f, 1.0f, 0.84375f, 1.0f, 0.23060343f, 1.0f, 0.76939654f}
    );
  }

  private FrameBuffer createRotate270Mesh() {
    // Splits at x = -0.375 and y = -0.16, with each run of four vertices stepping from x = 1
    // toward x = -1.
    return buildGridMesh(
        new float[] {1.0f, -1.0f, 0.0f, -0.375f, -1.0f, 0.0f, -0.375f, -1.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -1.0f, -0.15999997f, 0.0f, 1.0f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -0.375f, -0.15999997f, 0.0f, -1.0f, -0.15999997f, 0.0f, 1.0f, 1.0f, 0.0f, -0.375f, 1.0f, 0.0f, -0.375f, 1.0f, 0.0f, -1.0f, 1.0f, 0.0f},
        new float[] {0.84375f, 0.0f, 0.15625f, 0.0f, 0.8720238f, 0.0f, 0.12797621f, 0.0f, 0.84375f, 0.42000002f, 0.15625f, 0.42000002f, 0.8720238f, 1.0f, 0.12797621f, 1.0f, 0.84375f, 0.42000002f, 0.15625f, 0.42000002f, 0.76939654f, 0.0f, 0.23060343f, 0.0f, 0.84375f, 1.0f, 0.15625f, 1.0f, 0.76939654f, 1.0f, 0.23060343f, 1.0f}
    );
  }

  // Builds a 4x4 vertex grid drawn as two triangles per cell.
  private FrameBuffer buildGridMesh(float[] vertices, float[] scrap) {
    // Precondition: vertices must hold at least 48 floats (16 vertices of x, y and z), and scrap
    // must hold two texture floats per vertex. Only the first 48 vertex floats are copied, while
    // scrap is converted whole.
    FrameBuffer mesh = new FrameBuffer();
    mesh.columns = 4;
    mesh.rows = 4;
    mesh.indexCount = 54;
    float[] verticesT = new float[48];
    int i = 0;
    for (int y = 0; y < 4; y++) {
      for (int x = 0; x < 4; x++) {
        verticesT[i] = vertices[i];
        i++;
        verticesT[i] = vertices[i];
        i++;
        verticesT[i] = vertices[i];
        i++;
      }
    }
    mesh.vertexBuffer = GlUtil.toFloatBuffer(verticesT);
    mesh.textureBuffer = GlUtil.toFloatBuffer(scrap);
    // Three by three cells at six indices each gives 54. For the cell at x = 2, y = 1, a = 6 and b
    // = 10, giving triangles 6, 7, 10 and 7, 10, 11.
    short[] indices = new short[54];
    int j = 0;
    for (int y = 0; y < 3; y++) {
      for (int x = 0; x < 3; x++) {
        int a = (4 * y) + x;
        int b = a + 4;
        indices[j++] = (short) a;
        indices[j++] = (short) (a + 1);
        indices[j++] = (short) b;
        indices[j++] = (short) (a + 1);
        indices[j++] = (short) b;
        indices[j++] = (short) (b + 1);
      }
    }
    // At two bytes per short this allocates 108 bytes, as a direct buffer in native byte order for
    // the GL draw call.
    ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
    bb.order(ByteOrder.nativeOrder());
    final ShortBuffer indBuf = bb.asShortBuffer();
    indBuf.put(indices);
    ((Buffer) indBuf).position(0);
    // The position has to be rewound to 0 because put leaves it at the end of the buffer, and
    // reading from there would yield no indices.
    mesh.indexBuffer = indBuf;
    return mesh;
  }

  private FrameBuffer buildTopHalfMesh() {
    // The doubled x = 0.375 column and y = 0.16 row form zero-area cells, so texture coordinates
    // can jump between neighbouring quads without any stretched strip being drawn.
    float[] vertices = {
        -1f, -1f, 0f, .375f, -1f, 0f, .375f, -1f, 0f,   1f, -1f, 0f,
        -1f, 0.15999997f, 0f, .375f, 0.15999997f, 0f, .375f, 0.15999997f, 0f,  1f, 0.15999997f, 0f,
        -1f, 0.15999997f, 0f, .375f, 0.15999997f, 0f, .375f, 0.15999997f, 0f,  1f, 0.15999997f, 0f,
        -1f,   1f, 0f,   .375f,   1f, 0f,   .375f,   1f, 0f,   1f,   1f, 0f
    };
    float[] texCoords = {
            .15625f, 0f, .84375f, 0f, 0.23060343f, 0f, 0.76939654f, 0f,
            .15625f, .58f, .84375f, .58f, 0.23060343f, 1f, 0.76939654f, 1f,
            .15625f, .58f, .84375f, .58f, 0.12797621f, 0f, 0.8720238f, 0f,
            .15625f, 1f, .84375f, 1f, 0.12797621f, 1f, 0.8720238f, 1f
    };
    return this.buildGridMesh(vertices, texCoords);
  }

  private FrameBuffer buildBottomHalfMesh() {
    float[] vertices = {
        -1f, 1f, 0f,   -1f, -.375f, 0f,   -1f, -.375f, 0f,   -1f, -1f, 0f,
        0.15999997f, 1f, 0f,   0.15999997f, -.375f, 0f,   0.15999997f, -.375f, 0f,   0.15999997f, -1f, 0f,
        0.15999997f, 1f, 0f,   0.15999997f, -.375f, 0f,   0.15999997f, -.375f, 0f,   0.15999997f, -1f, 0f,
        1f, 1f, 0f,   1f, -.375f, 0f,   1f, -.375f, 0f,   1f, -1f, 0f
    };
    float[] texCoords = {
        0f, .84375f, 0f, .15625f, 0f, 0.76939654f, 0f, 0.23060343f,
        .58f, .84375f, .58f, .15625f, 1f, 0.76939654f, 1f, 0.23060343f,
        .58f, .84375f, .58f, .15625f, 0f, 0.8720238f, 0f, 0.12797621f,
        1f, .84375f, 1f, .15625f, 1f, 0.8720238f, 1f, 0.12797621f
    };
    return this.buildGridMesh(vertices, texCoords);
  }
}
