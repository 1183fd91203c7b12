/*
 * Initialises the default EGL display, chooses one RGBA 8888 config that can render OpenGL ES 2,
 * and creates a single context on it. The package-private methods let EglWindowSurface create,
 * bind, swap, time, query and destroy surfaces against that shared display, config and context.
 * Construction either ends with all three set or throws. release clears all three fields.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display with one OpenGL ES 2 context, optionally sharing textures with another context.
 * EglWindowSurface makes its window surfaces from it. Flag 1 asks for a config that a MediaCodec
 * input surface accepts.
 */
public class EglCore {
    /**
     * Only bit 0 of flags is read; other bits are ignored.
     */
    private static final int FLAG_RECORDABLE = 1;
    // EGL_RECORDABLE_ANDROID, from EGL_ANDROID_recordable
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay display;
    private EGLContext context;
    private EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major number at index 0 and the minor number at index 1; neither is
        // used afterwards.
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // Without the recordable flag this pair becomes EGL_NONE followed by 1, so the list ends
        // there and the trailing 1 and second EGL_NONE are never read.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for a single config; a call that succeeds but matches nothing also throws.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw new RuntimeException("no EGL config for OpenGL ES 2");
        }
        config = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // A null sharedContext gives a context that shares nothing.
        context = EGL14.eglCreateContext(display, config, sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext, contextAttributes, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create an EGL context");
        }
    }

    /**
     * surface is a Surface or a SurfaceTexture.
     */
    EGLSurface createWindowSurface(Object surface) {
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create a window surface");
        }
        return eglSurface;
    }

    void makeCurrent(EGLSurface surface) {
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * Unlike makeCurrent, a failure here returns false instead of throwing.
     */
    boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /**
     * The timestamp, in nanoseconds, applies to the next frame swapped on this surface.
     */
    void setPresentationTime(EGLSurface surface, long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
    }

    int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        // The result is not checked, so a failed query returns 0.
        EGL14.eglQuerySurface(display, surface, what, value, 0);
        return value[0];
    }

    void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    /**
     * Detaches the context from this thread and ends the display. A second call does nothing.
     */
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first lets the context be destroyed at once, instead of when it stops
            // being current.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
