/*
 * Gives a producer a Surface whose frames land in an external texture, and draws them offscreen
 * into a width×height pbuffer. The pbuffer shares an EGL display and context owned by the caller.
 * The constructor binds the pbuffer before creating the TextureRenderer and SurfaceTexture. A
 * producer writes to getSurface(), and onFrameAvailable sets frameAvailable under frameSync to
 * wake awaitNewImage, which clears the flag and latches the frame with updateTexImage. drawImage
 * then renders it into the pbuffer, and drawTexture passes the pbuffer size with a texture id to
 * GlUtil.copyTexImage.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;

import java.io.IOException;

class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "OutputSurface";
    private SurfaceTexture surfaceTexture;
    private TextureRenderer renderer;
    private Surface surface;
    /**
     * Guarded by frameSync; onFrameAvailable sets it and awaitNewImage clears it.
     */
    private boolean frameAvailable;
    private final Object frameSync = new Object();
    private EGLDisplay display;
    private EGLSurface pbufferSurface;
    private final int width;
    private final int height;
    private EGLContext context;

    OutputSurface(int width, int height, float videoRotation, EGLDisplay display, EGLContext context) {
        // EGL's no-object values are stored first, so the fields hold them until initEgl replaces
        // them.
        this.display = EGL14.EGL_NO_DISPLAY;
        this.context = EGL14.EGL_NO_CONTEXT;
        this.pbufferSurface = EGL14.EGL_NO_SURFACE;
        // Both sizes must be positive; otherwise IllegalArgumentException is thrown before any EGL
        // or GL work.
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
            this.initEgl(display, context);
            this.makeCurrent();
            this.initRenderer(videoRotation);
        } else {
            throw new IllegalArgumentException();
        }
    }

    void setSize(int frameWidth, int frameHeight, int rotation) {
        this.renderer.updateSize(frameWidth, frameHeight, rotation);
    }

    private void initRenderer(float videoRotation) {
        this.renderer = new TextureRenderer(videoRotation);
        this.renderer.initGl();
        // The SurfaceTexture is built on the renderer's texture id, so initGl must have run first
        // to create that texture.
        this.surfaceTexture = new SurfaceTexture(this.renderer.getTextureId());
        this.surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(this.surfaceTexture);
    }

    private void initEgl(EGLDisplay d, EGLContext c) {
        try {

            this.display = d;
            if (this.display == EGL14.EGL_NO_DISPLAY) {
                throw new IOException("unable to get EGL14 display");
            }

            // Unlike EglCore's window config, this one asks for 8-bit alpha and a pbuffer surface
            // type, with no recordable flag.
            int[] configAttribs = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};

            EGLConfig[] eglConfig = new EGLConfig[1];
            int[] numConfigs = new int[1];
            if (!EGL14.eglChooseConfig(this.display, configAttribs, 0, eglConfig, 0, eglConfig.length, numConfigs, 0)) {
                throw new IOException("unable to find RGB888+recordable ES2 EGL config");
            }

            // The given context is used as is and never created here, which is why release leaves
            // it to the caller.
            this.context = c;
            if (this.context == null) {
                throw new IOException("null context");
            }

            int[] surfaceAttribs = new int[]{EGL14.EGL_WIDTH, this.width, EGL14.EGL_HEIGHT, this.height, EGL14.EGL_NONE};

            // The pbuffer is exactly width by height, the same region drawTexture passes on.
            this.pbufferSurface = EGL14.eglCreatePbufferSurface(this.display, eglConfig[0], surfaceAttribs, 0);
            this.checkEglError("eglCreatePbufferSurface");
            if (this.pbufferSurface == null) {
                throw new IOException("surface was null");
            }

        } catch (Throwable e) {
            // Every failure in this method, including the IOExceptions above, is rethrown
            // unchanged as an undeclared throw.
            throw sneakyThrow(e);
        }
    }

    public void makeCurrent() {
        // Binds the pbuffer for both drawing and reading, so later GL calls render into it.
        EGL14.eglMakeCurrent(this.display, this.pbufferSurface, this.pbufferSurface, this.context);
    }

    public Surface getSurface() {
        return this.surface;
    }

    boolean awaitNewImage() {
        synchronized (this.frameSync) {
            // Waits at most 2.5 s per pass. If the flag is still unset after a wait, whether by
            // timeout or by spurious wakeup, it returns false instead of waiting again; an
            // interrupt also returns false.
            while (!this.frameAvailable) {
                try {
                    this.frameSync.wait(2500L);
                    if (!this.frameAvailable) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    return false;
                }
            }

            // Cleared while the lock is held, so the next call waits for a fresh callback.
            this.frameAvailable = false;
        }

        // Runs outside the lock on the calling thread, which must have this context current
        // because updateTexImage writes into the GL texture.
        this.surfaceTexture.updateTexImage();
        return true;
    }


    void drawImage() {
        this.renderer.drawFrame(this.surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (this.frameSync) {
            // A flag that is still set means the last frame was not latched before this one
            // arrived.
            if (this.frameAvailable) {
                Log.e(TAG, "mFrameAvailable already set, frame could be dropped");
            }
            this.frameAvailable = true;
            this.frameSync.notifyAll();
        }
    }

    int drawTexture(int texName) {
        // Returns the id it was given, after passing it with the full pbuffer size to
        // GlUtil.copyTexImage.
        GlUtil.copyTexImage(texName, 0, 0, this.width, this.height);
        return texName;
    }

    /**
     * Frees the pbuffer, the Surface, the SurfaceTexture and its external texture. The shared
     * display and context belong to the caller; the context must still be current here.
     */
    void release() {
        EGL14.eglDestroySurface(this.display, this.pbufferSurface);
        this.surface.release();
        this.surfaceTexture.release();
        GlUtil.deleteTexture(this.renderer.getTextureId());
    }

    private void checkEglError(String msg) {
        try {
            int error;
            // Reads only one pending EGL error and throws it as an IOException with the hex code,
            // rethrown unchecked.
            if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
                throw new IOException(msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
