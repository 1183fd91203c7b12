package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A mesh held in direct buffers: positions, texture coordinates and the triangle indices that
 * GlTextureRenderer draws. It holds no GL object, so it can be built on any thread. Grid meshes
 * fill rows and columns themselves; create gives the full-screen quad. Positions and texture
 * coordinates have two floats each.
 */
public class FrameBuffer {
    private static final float[] QUAD_VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] QUAD_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    private static final short[] QUAD_INDICES = {0, 1, 2, 1, 3, 2};

    public FloatBuffer vertexBuffer;
    public FloatBuffer textureBuffer;
    public ShortBuffer indexBuffer;
    public int indexCount;
    public int rows;
    public int columns;

    /**
     * Two triangles over the corners (-1, -1) to (1, 1), textured 0 to 1.
     */
    public static FrameBuffer create() {
        FrameBuffer quad = new FrameBuffer();
        quad.rows = 2;
        quad.columns = 2;
        quad.vertexBuffer = GlUtil.toFloatBuffer(QUAD_VERTICES);
        quad.textureBuffer = GlUtil.toFloatBuffer(QUAD_TEX_COORDS);
        quad.indexCount = QUAD_INDICES.length;
        quad.indexBuffer = ByteBuffer.allocateDirect(QUAD_INDICES.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        quad.indexBuffer.put(QUAD_INDICES).position(0);
        return quad;
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public FloatBuffer getTexCoordBuffer() {
        return textureBuffer;
    }

    public int getCoordsPerVertex() {
        return 2;
    }

    /**
     * Bytes from one texture coordinate pair to the next.
     */
    public int getTexStride() {
        return 2 * 4;
    }
}
