/*
 * Contract for a GL frame renderer that takes an EglCore, a camera texture id and per-frame
 * transform matrices, draws, and reports whether it is ready.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglCore;

public interface FrameRenderer {

    void prepare();

    void startRendering();

    void stopRendering();

    void setEglCore(EglCore eglCore);

    boolean isReady();

    void setRecording(boolean value);

    void draw();

    void setTransform(float[] matrix, float timestamp);

    void setCameraTexture(int texId);
}
