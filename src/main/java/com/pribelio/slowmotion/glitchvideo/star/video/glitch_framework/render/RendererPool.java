/*
 * Keeps 30 FrameSlots, each a 2D texture with a timestamp, that move between an idle queue and an
 * active deque. addActive pushes to the front, so pollFrame returns the newest active slot.
 * obtainFrame prefers an idle slot and otherwise takes the oldest active one. release deletes
 * every slot's texture.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

class RendererPool {
    /**
     * Each holds at most 30; add and addFirst throw IllegalStateException when full.
     */
    private final LinkedBlockingDeque<FrameSlot> activeFrames = new LinkedBlockingDeque<>(30);
    private final LinkedBlockingQueue<FrameSlot> idleFrames = new LinkedBlockingQueue<>(30);

    RendererPool() {
        this.fillIdle();
    }

    int getActiveCount() {
        return this.activeFrames.size();
    }

    FrameSlot pollFrame() {
        return this.activeFrames.poll();
    }

    FrameSlot obtainFrame() {
        FrameSlot frame = this.idleFrames.poll();
        if (frame == null) {
            // If both are empty, removeLast throws NoSuchElementException.
            frame = this.activeFrames.removeLast();
        }

        return frame;
    }

    void addIdle(FrameSlot frame) {
        this.idleFrames.add(frame);
    }

    void addActive(FrameSlot frame) {
        this.activeFrames.addFirst(frame);
    }

    void release() {
        for (FrameSlot frame : this.activeFrames) {
            GlUtil.deleteTexture(frame.textureId);
        }

        for (FrameSlot frame : this.idleFrames) {
            GlUtil.deleteTexture(frame.textureId);
        }

        this.activeFrames.clear();
        this.idleFrames.clear();
    }

    private void fillIdle() {
        for (int i = 0; i < 30; ++i) {
            FrameSlot frame = new FrameSlot();
            this.idleFrames.add(frame);
        }

    }

    static class FrameSlot {
        long timestamp;
        int textureId;

        FrameSlot() {
            try {
                this.textureId = GlTextureRenderer.createTexture2D();
            } catch (GlProgramException e) {
                e.printStackTrace();
                // -1 marks a slot whose texture could not be created.
                this.textureId = -1;
            }

        }
    }
}
