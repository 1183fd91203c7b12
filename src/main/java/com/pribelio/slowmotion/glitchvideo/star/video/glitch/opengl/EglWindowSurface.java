package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface over a Surface (an encoder input or a view) or a SurfaceTexture, drawn
 * with an EglCore's context. recreate moves it to a new EglCore after the old one was released.
 */
public class EglWindowSurface {
    private EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private Object surface;
    private final boolean releaseSurface;

    /**
     * releaseSurface makes release also release the Surface.
     */
    public EglWindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public EglWindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
        this.surface = surfaceTexture;
        this.releaseSurface = false;
        eglSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    public int getWidth() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight() {
        return eglCore.querySurface(eglSurface, EGL14.EGL_HEIGHT);
    }

    /**
     * Drops the EGL surface but keeps the Surface, so recreate can make a new one.
     */
    public void releaseEglSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            eglCore.releaseSurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    public void recreate(EglCore newEglCore) {
        if (surface == null) {
            throw new IllegalStateException("surface already released");
        }
        eglCore = newEglCore;
        eglSurface = newEglCore.createWindowSurface(surface);
    }

    public void release() {
        releaseEglSurface();
        if (releaseSurface && surface instanceof Surface) {
            ((Surface) surface).release();
        }
        surface = null;
    }
}
