/*
 * Builds a 50 by 50 vertex grid over clip space and moves each vertex along its ray from the
 * centre by a fixed radial curve. The grid is then drawn as indexed triangles, so the bound
 * texture appears warped. The mesh is built once in the constructor and replaces the one
 * RenderPass created. draw applies the inherited transform and feeds the mesh's own vertex,
 * texture and index buffers to the GL context, ignoring the vertices and texture coordinates the
 * caller passes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.effects;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Render pass that draws through a radially warped 50x50 grid mesh
 */
class WarpGridPass extends RenderPass {

    WarpGridPass(GlTextureRenderer context) {
        super(context, 19, 17, DrawPhase.PRE_DRAW);
        this.mesh = this.buildMesh();
    }

    @Override
    public void draw( float[] matrix, FloatBuffer vertices, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texCoords, int texCoordsPerVertex, int texCoordStride ) {
        // transform, not matrix, goes to the renderer so this pass's scale, translation and
        // rotation take effect.
        this.applyTransform(matrix);
        this.glContext.prepareDraw(this.glProgram, this.transform, this.mesh.vertexBuffer, vertexStride, texMatrix, this.mesh.textureBuffer, texCoordsPerVertex, texCoordStride);
        this.glContext.clearAndDrawElements(this.glProgram, this.mesh.indexCount, this.mesh.indexBuffer);
    }

    private FrameBuffer buildMesh() {

        int gridSize = 50;
        FrameBuffer mesh = new FrameBuffer();
        mesh.columns = gridSize;
        mesh.rows = gridSize;
        // Two triangles of three indices per cell: 49 * 49 * 6 = 14406 indices.
        mesh.indexCount = (gridSize-1)*(gridSize-1)*6;

        float[] vertices = new float[gridSize*gridSize*3];
        float[] texCoords = new float[gridSize*gridSize*2];

        int j = 0;
        for( int y = 0; y < gridSize; ++y )
            for(int x = 0; x < gridSize; ++x ) {
                // Texture coordinates run from 0 to 1 in steps of 1/49, so column 49 lands exactly
                // on 1.
                texCoords[j++] = x / ((float)gridSize - 1.0f);
                texCoords[j++] = y / ((float)gridSize - 1.0f);
            }

        j = 0;
        int i = 0;
        for( int y = 0; y < gridSize; ++y )
            for(int x = 0; x < gridSize; ++x ) {
                // Maps 0..1 onto -1..1, so texture coordinate 0.5 becomes position 0.
                vertices[i++] = texCoords[j++] * 2f - 1f;
                vertices[i++] = texCoords[j++] * 2f - 1f;
                vertices[i++] = 0;
            }

        int count = 0;
        for( int y = 0; y < gridSize; ++y )
            for(int x = 0; x < gridSize; ++x ) {
                float dX = vertices[count];
                float dY = vertices[count + 1];
                float r = (float) Math.sqrt(dX * dX + dY * dY);
                float theta = (float) Math.atan2(dY, dX);

                // The curve works out to r' = r^2.5 + r - r^2. At r = 0.5 it gives about 0.427,
                // pulling the vertex inward, while r = 1 at the edge midpoints stays 1. Corners at
                // r ≈ 1.414 move out to about 1.79. The centre vertex, r = 0, skips the curve and
                // stays at the origin.
                if( r > 0.0f) {
                    float s = r - 0.0f;
                    float srs = r * (float) Math.sqrt(r);
                    r = srs * s + (1.0f - s) * r;
                }

                vertices[count++] = r * (float) Math.cos(theta);
                vertices[count++] = r * (float) Math.sin(theta);
                // Skips z, which stays 0.
                count++;
            }

        mesh.vertexBuffer = GlUtil.toFloatBuffer(vertices);
        mesh.textureBuffer = GlUtil.toFloatBuffer(texCoords);

        short[] indices = new short[mesh.indexCount];
        i = 0;
        for( int y = 0; y < gridSize-1; ++y )
            for(int x = 0; x < gridSize-1; ++x ) {
                // a and b are the cell's upper corners and c and d the lower ones, so triangles
                // a-b-c and b-c-d cover the cell. The largest index, 2499, fits in a short.
                int a = y*gridSize + x;
                int b = y*gridSize + x + 1;
                int c = (y+1)*gridSize + x;
                int d = (y+1)*gridSize + x + 1;

                indices[i++] = (short)a;
                indices[i++] = (short)b;
                indices[i++] = (short)c;
                indices[i++] = (short)b;
                indices[i++] = (short)c;
                indices[i++] = (short)d;
            }

        // Two bytes per short, in a direct buffer with native byte order as GL index data
        // requires.
        ByteBuffer byteCoords = ByteBuffer.allocateDirect(indices.length * 2);
        byteCoords.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuf = byteCoords.asShortBuffer();
        shortBuf.put(indices);
        // Rewinds so reading starts at the first index.
        shortBuf.position(0);
        mesh.indexBuffer = shortBuf;

        return mesh;
    }


}
