/*
 * Gives the decoder a Surface backed by a SurfaceTexture and draws each latched image into an
 * offscreen pbuffer bound to a display and context owned by the caller. onFrameAvailable sets a
 * flag under a lock, and awaitNewFrame waits on that flag. A caller therefore awaits a frame,
 * calls updateTexImage to draw it into the pbuffer, then calls renderFrame with a target texture,
 * all while the pbuffer is current through makeCurrent.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.gl;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlUtil;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.render.TextureRenderer;

import java.io.IOException;

class SurfaceRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "SurfaceRenderer";

    private final Object lock = new Object();
    private final int width;
    private final int height;

    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private TextureRenderer renderer;
    /**
     * Guarded by lock: set by onFrameAvailable and cleared when awaitNewFrame consumes it.
     */
    private boolean frameAvailable;

    SurfaceRenderer(int width, int height, float videoRotation, EGLDisplay eglDisplay, EGLContext eglContext) throws IOException {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
        this.height = height;
        initEgl(eglDisplay, eglContext);
        // Made current before setupSurface, so the TextureRenderer's GL setup and its texture
        // belong to this pbuffer's context.
        makeCurrent();
        setupSurface(videoRotation);
    }

    void setViewport(int width, int height, int rotation) {
        renderer.updateSize(width, height, rotation);
    }

    private void setupSurface(float videoRotation) {
        renderer = new TextureRenderer(videoRotation);
        renderer.initGl();
        // The SurfaceTexture wraps the TextureRenderer's texture, and the Surface built on it is
        // what getSurface hands to the decoder.
        surfaceTexture = new SurfaceTexture(renderer.getTextureId());
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private void initEgl(EGLDisplay sharedDisplay, EGLContext sharedContext) throws IOException {
        eglDisplay = sharedDisplay;
        // The display and context are borrowed, not created; only the pbuffer surface is made
        // here.
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new IOException("unable to get EGL14 display");
        }

        // Asks for 8-bit RGBA, ES 2 rendering and pbuffer support, and uses the first matching
        // config.
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };

        EGLConfig[] configArray = new EGLConfig[1];
        int[] configCount = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configArray, 0,
                configArray.length, configCount, 0)) {
            throw new IOException("unable to find RGB888+recordable ES2 EGL config");
        }

        eglContext = sharedContext;
        if (eglContext == null) {
            throw new IOException("null context");
        }

        // The pbuffer has the renderer's width and height, the same area renderFrame passes to
        // copyTexImage.
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configArray[0], surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");

        if (eglSurface == null) {
            throw new IOException("surface was null");
        }
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    public Surface getSurface() {
        return surface;
    }

    boolean awaitNewFrame() {
        synchronized (lock) {
            while (!frameAvailable) {
                try {
                    // Waits at most 2.5 s. A timeout, a wake-up without the flag set, or an
                    // interrupt each return false without latching an image.
                    lock.wait(2500);

                    if (!frameAvailable) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    return false;
                }
            }
            // Clearing the flag before latching lets the next onFrameAvailable be noticed.
            frameAvailable = false;
        }

        surfaceTexture.updateTexImage();
        return true;
    }

    void updateTexImage() {
        renderer.drawFrame(surfaceTexture);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (lock) {
            if (frameAvailable) {
                // A second signal before the first is consumed means one image may never be drawn.
                Log.e(TAG, "mFrameAvailable already set, frame could be dropped");
            }
            frameAvailable = true;
            lock.notifyAll();
        }
    }

    int renderFrame(int textureId) {
        // Passes the target texture and the full pbuffer rectangle to GlUtil.copyTexImage, then
        // returns the same id for the caller to store.
        GlUtil.copyTexImage(textureId, 0, 0, width, height);
        return textureId;
    }

    /**
     * Frees the pbuffer, the Surface, the SurfaceTexture and its external texture. The shared
     * display and context belong to the caller; the context must still be current here.
     */
    void release() {
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        surface.release();
        surfaceTexture.release();
        GlUtil.deleteTexture(renderer.getTextureId());
    }

    private void checkEglError(String msg) throws IOException {
        int error;
        // The EGL error code goes into the IOException message in hex.
        if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            throw new IOException(msg + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
