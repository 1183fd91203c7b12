/*
 * Turns frames from a video producer into Bitmaps without any window. The constructor builds an
 * EGL context and a width x height pbuffer. It compiles a program that samples an external OES
 * texture and wraps that texture in a SurfaceTexture and Surface for the producer to render into.
 * onFrameAvailable sets a flag under frameLock and isFrameAvailable waits for it; drawFrame then
 * latches the frame and draws a full-screen quad, and getBitmap reads the pbuffer back. drawFrame
 * and getBitmap need the context that the constructor made current on its own thread.
 */
package com.obnevex.cinema.decode;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An off-screen surface for a video decoder: frames rendered into getSurface() arrive on a
 * SurfaceTexture, drawFrame draws the latest one into a width x height pbuffer and getBitmap reads
 * it back.
 */
class FrameRenderer implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * Positions pass through unchanged; each texture coordinate is multiplied by uSTMatrix, the
     * SurfaceTexture's transform, so the crop and orientation of the incoming buffer are applied
     * here.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * An external OES texture can only be read through the GL_OES_EGL_image_external extension and
     * a samplerExternalOES; a sampler2D cannot sample the SurfaceTexture's image.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";
    // x, y, u, v; the rows are flipped so that glReadPixels gives the image top row first
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    /**
     * Size of the pbuffer, the viewport and the returned bitmap alike.
     */
    private final int width;
    private final int height;
    /**
     * Guards frameAvailable between the SurfaceTexture callback and the thread waiting in
     * isFrameAvailable.
     */
    private final Object frameLock = new Object();
    /**
     * Refilled on each drawFrame by getTransformMatrix and uploaded as uSTMatrix with no
     * transpose, which is GL's column-major order.
     */
    private final float[] stMatrix = new float[16];
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int program;
    private int textureId;
    /**
     * Set by onFrameAvailable and cleared by drawFrame; read and written only under frameLock.
     */
    private boolean frameAvailable;
    /**
     * Reused for every read-back, 4 bytes per pixel.
     */
    private final ByteBuffer pixels;
    /**
     * glVertexAttribPointer reads client memory, so the vertices sit in a direct, native-order
     * buffer.
     */
    private final FloatBuffer quad;

    FrameRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        // For 1280 x 720 this is 1280 * 720 * 4 = 3,686,400 bytes.
        pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        // EGL must be current before setupGl, because GL calls need a current context; the texture
        // must exist before the SurfaceTexture wraps its id.
        setupEgl();
        setupGl();
        surfaceTexture = new SurfaceTexture(textureId);
        // The callback may arrive on another thread than the one drawing, which is why its flag
        // goes through frameLock.
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
    }

    private void setupEgl() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major and minor EGL version into version[0] and version[1]; if
        // it fails, construction stops.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // 8-bit RGBA matches the 4 bytes per pixel read back. Pbuffer support is requested because
        // nothing is drawn to a window.
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0);
        // Client version 2 matches the GLES20 calls and the shaders.
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // Binds the context to the calling thread; every later GL call in this class must come
        // from that thread.
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
    }

    private void setupGl() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // SurfaceTexture writes into the external OES target, not GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // External textures allow only NEAREST or LINEAR filtering and clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    Surface getSurface() {
        return surface;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        synchronized (frameLock) {
            frameAvailable = true;
            // Wakes isFrameAvailable before its current 50 ms wait slice ends.
            frameLock.notifyAll();
        }
    }

    /**
     * Waits up to 500 ms for a rendered frame to arrive.
     */
    boolean isFrameAvailable() {
        synchronized (frameLock) {
            // The deadline caps the whole wait at about 500 ms however often the thread wakes. The
            // 50 ms slices make the loop recheck the clock.
            long deadline = System.currentTimeMillis() + 500;
            while (!frameAvailable && System.currentTimeMillis() < deadline) {
                try {
                    frameLock.wait(50);
                } catch (InterruptedException e) {
                    // An interrupt gives up the wait and reports no frame.
                    return false;
                }
            }
            return frameAvailable;
        }
    }

    /**
     * Latches the latest frame and draws it into the pbuffer.
     */
    void drawFrame() {
        synchronized (frameLock) {
            // Cleared before updateTexImage, so a frame arriving during the draw sets it again and
            // is not missed.
            frameAvailable = false;
        }
        // Latches the newest queued image into textureId; this must run on the thread where the
        // context is current.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // The stride is 16 bytes, four floats per vertex. position(0) points at x,y and
        // position(2) at u,v of the first vertex.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Four vertices as a strip give two triangles that cover clip space from -1 to 1, filling
        // the pbuffer.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    Bitmap getBitmap() {
        // Rewound before the read so glReadPixels fills from byte 0, and again after it so
        // copyPixelsFromBuffer reads from byte 0.
        pixels.rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // A new Bitmap on each call, owned by the caller.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    void release() {
        // The context is unbound before the surface and context are destroyed; resetting display
        // makes a second release skip the EGL part.
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, eglSurface);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        // Nulling both lets a repeated release skip them.
        if (surface != null) surface.release();
        if (surfaceTexture != null) surfaceTexture.release();
        surface = null;
        surfaceTexture = null;
    }
}
