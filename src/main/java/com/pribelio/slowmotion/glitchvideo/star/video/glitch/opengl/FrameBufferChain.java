package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.opengl.GLES20;

/**
 * Keeps the latest frames as textures in a ring, for the effects that blend earlier frames into the
 * current one. render copies the frame just drawn into the framebuffer bound for reading (the one
 * the caller drew textureId into with these matrices) into the next texture of the ring. The
 * textures are made on the first render, so a GL context must be current there.
 */
public class FrameBufferChain {
    private final TripleRingBuffer ring;
    private boolean allocated;
    /** Filled by glGetIntegerv at each render; kept so the per-frame draw allocates nothing. */
    private final int[] viewport = new int[4];

    /**
     * interleaved keeps twice capacity frames and hands out every second one.
     */
    public FrameBufferChain(int capacity, boolean interleaved) {
        ring = new TripleRingBuffer(capacity, interleaved);
    }

    /**
     * The texture handed out for slots not filled yet.
     */
    public void setPlaceholderTexture(int textureId) {
        ring.setDefaultValue(textureId);
    }

    /**
     * Returns the texture that now holds the frame.
     */
    public int render(int textureId, float[] texMatrix, float[] mvpMatrix) {
        if (!allocated) {
            for (int i = 0; i < ring.getCapacity(); i++) {
                ring.push(new int[]{GlTextureRenderer.createTexture2D(), 0, 0});
            }
            allocated = true;
        }
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        int target = ring.getFirst();
        ring.next();
        GlUtil.copyTexImage(target, viewport[0], viewport[1], viewport[2], viewport[3]);
        return target;
    }

    /**
     * In TripleRingBuffer.getWindow order, with the placeholder where fewer frames were rendered.
     */
    public int[] getTextureIds() {
        return ring.getWindow();
    }

    public int getFilledCount() {
        return ring.getLastIndex() + 1;
    }

    public void reset() {
        ring.reset();
    }

    public void release() {
        if (allocated) {
            GlUtil.deleteTextures(ring.getFirstArray(), 0, ring.getCapacity());
            allocated = false;
        }
        ring.reset();
    }
}
