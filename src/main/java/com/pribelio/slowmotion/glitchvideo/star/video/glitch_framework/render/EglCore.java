/*
 * Sets up EGL on the caller's Surface and draws textures into it through a FrameDrawer. The
 * constructor picks a recordable RGB888 ES 2 config, creates a context and a window surface, and
 * makes them current. Only then does it configure the FrameDrawer, whose GL calls need that
 * current context. For each frame a caller draws a texture with drawFrame, may stamp it with
 * setPresentationTime, then posts it with swapBuffers; release tears everything down.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

public class EglCore {
    private static final String TAG = "EglCore";
    private EGLDisplay display;
    private EGLContext context;
    private EGLSurface eglSurface;
    private final FrameDrawer drawer;
    private Surface surface;

    public EglCore(Surface surface, int width, int height, int videoRotation) {
        if (surface == null) {
            throw new NullPointerException();
        }

        this.surface = surface;

        initEgl();
        makeCurrent();

        drawer = new FrameDrawer();
        drawer.configure(width, height, videoRotation);
    }

    public EGLDisplay getDisplay() {
        return display;
    }

    public EGLContext getContext() {
        return context;
    }

    private void initEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // 8 bits each for R, G and B, ES2 renderable, and EGL_RECORDABLE_ANDROID so the surface
        // can feed a video encoder.
        int[] configAttribs = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};

        EGLConfig[] eglConfig = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // eglConfig has room for one result, so only the first matching config is taken, and both
        // the context and the window surface use it.
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, eglConfig, 0, eglConfig.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        int[] attrib_list = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        context = EGL14.eglCreateContext(display, eglConfig[0], EGL14.EGL_NO_CONTEXT, attrib_list, 0);
        checkEglError("eglCreateContext");
        if (context == null) {
            throw new RuntimeException("null context");
        }

        int[] surfaceAttribs = new int[]{EGL14.EGL_NONE};

        // The window surface uses the same config as the context, so eglMakeCurrent can bind the
        // two together.
        eglSurface = EGL14.eglCreateWindowSurface(display, eglConfig[0], surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }

    }

    /**
     * Delegates to FrameDrawer, so the context and surface must be current on the calling thread;
     * the image reaches the back buffer and shows only after swapBuffers.
     */
    public void drawFrame(int textureId) {
        drawer.draw(textureId);
    }


    /**
     * Binds the window surface for both drawing and reading, and throws on failure, whereas
     * swapBuffers only returns false.
     */
    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    /**
     * Destroys the window surface and the context and ends the display. The Surface stays the
     * caller's.
     */
    public void release() {
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(display);
    }

    /**
     * The time, in nanoseconds, applies to the buffer posted by the next swapBuffers, so call it
     * between drawFrame and swapBuffers.
     */
    public void setPresentationTime(long nsecs) {
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }

    /**
     * Drains the EGL error queue in a loop, logging each code in hex, then throws a single
     * exception if any code was found.
     */
    private void checkEglError(String msg) {
        boolean error = false;

        int ret;
        while ((ret = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Log.e(TAG, msg + ": EGL error: 0x" + Integer.toHexString(ret));
            error = true;
        }

        if (error) {
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }
}
