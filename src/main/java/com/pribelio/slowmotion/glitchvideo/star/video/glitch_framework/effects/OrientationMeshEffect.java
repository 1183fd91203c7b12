package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.gl.QuadMesh;

class OrientationMeshEffect extends RenderPass {
  private QuadMesh rotate90Mesh = null;
  private QuadMesh rotate270Mesh = null;
  private QuadMesh rotate180Mesh = null;

  OrientationMeshEffect(GlRenderer glContext) {
    super(glContext, 19, 17, DrawPhase.PRE_DRAW);
  }

  @Override
  public void loadProgram(boolean hasIntro) {
    super.loadProgram(hasIntro);
    this.mesh = this.selectMesh();
    if (!this.glContext.hasEffect()) {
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
    QuadMesh targetMesh;
    if (this.glContext.hasEffect()) {
      targetMesh = this.mesh;
    } else {
      float angle = this.orientation.getAngle();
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
    this.glContext.bindProgram(
        this.glProgram,
        this.transformMatrix,
        targetMesh.vertices, vCount,
        uT,
        targetMesh.texCoords, tc, tCount
    );
    this.glContext.clearAndDrawIndexed(this.glProgram, targetMesh.indexCount, targetMesh.indices);
  }

  private QuadMesh selectMesh() {
    if (this.glContext.hasEffect()) {
      return this.buildTopHalfMesh();
    } else {
      return this.buildBottomHalfMesh();
    }
  }

  private QuadMesh createRotate90Mesh() {
    return this.buildTopHalfMesh();
  }

  private QuadMesh createRotate180Mesh() {
    return buildGridMesh(
        new float[] {},
        new float[] {}
    );
  }

  private QuadMesh createRotate270Mesh() {
    return buildGridMesh(
        new float[] {},
        new float[] {}
    );
  }

  // Builds a 4x4 vertex grid drawn as two triangles per cell.
  private QuadMesh buildGridMesh(float[] vertices, float[] scrap) {
    QuadMesh mesh = new QuadMesh();
    mesh.coordsPerVertex = 4;
    mesh.texCoordsPerVertex = 4;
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
    mesh.vertices = GlUtil.toFloatBuffer(verticesT);
    mesh.texCoords = GlUtil.toFloatBuffer(scrap);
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
    ByteBuffer bb = ByteBuffer.allocateDirect(indices.length * 2);
    bb.order(ByteOrder.nativeOrder());
    final ShortBuffer indBuf = bb.asShortBuffer();
    indBuf.put(indices);
    ((Buffer) indBuf).position(0);
    mesh.indices = indBuf;
    return mesh;
  }

  private QuadMesh buildTopHalfMesh() {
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

  private QuadMesh buildBottomHalfMesh() {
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
