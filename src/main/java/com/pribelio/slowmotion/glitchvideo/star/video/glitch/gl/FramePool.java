/*
 * Keeps a fixed set of 30 frames, each owning a 2D texture created when the pool is built, and
 * moves them between a free queue and a decoded deque. A producer takes a free frame, fills it and
 * pushes it to the front of the decoded deque. A consumer takes from that same front, so frames
 * come out newest first, then hands them back through recycle. When no free frame is left, the
 * oldest decoded frame is taken over instead.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.gl;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

class FramePool {
    private static final int BUFFER_SIZE = 30;

    private final LinkedBlockingDeque<Frame> decodedFrames = new LinkedBlockingDeque<>(BUFFER_SIZE);
    private final LinkedBlockingQueue<Frame> freeFrames = new LinkedBlockingQueue<>(BUFFER_SIZE);

    FramePool() {
        fillPool();
    }

    int getDecodedCount() {
        return decodedFrames.size();
    }

    Frame takeDecoded() {
        return decodedFrames.poll();
    }

    Frame obtainFree() {
        Frame frame = freeFrames.poll();

        if (frame == null) {
            // Throws NoSuchElementException when the decoded deque is empty too.
            frame = decodedFrames.removeLast();
        }

        return frame;
    }

    void recycle(Frame f) {
        freeFrames.add(f);
    }

    void pushDecoded(Frame frame) {
        decodedFrames.addFirst(frame);
    }

    void releaseAll() {
        for (Frame frame : decodedFrames) {
            GlUtil.deleteTexture(frame.textureId);
        }
        for (Frame frame : freeFrames) {
            GlUtil.deleteTexture(frame.textureId);
        }
        decodedFrames.clear();
        freeFrames.clear();
    }

    private void fillPool() {
        for (int i = 0; i < BUFFER_SIZE; i++) {
            freeFrames.add(new Frame());
        }
    }

    static class Frame {
        int textureId;
        long timestamp;

        Frame() {
            try {
                textureId = GlTextureRenderer.createTexture2D();
            } catch (GlProgramException e) {
                // -1 marks a frame with no usable texture, and callers check for it before drawing
                // into the frame.
                textureId = -1;
                e.printStackTrace();
            }
        }
    }
}
