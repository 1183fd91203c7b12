/*
 * Draws a scrollable grid of live filter previews onto this TextureView's surface, with each tile
 * showing the same camera texture through its own shader program. A caller supplies the EGL core,
 * the camera texture id and the texture transform; once a core and a surface are present and no
 * renderer exists, initializeRenderer builds a window surface and one PreviewItem per
 * themeFilterInfo entry. The grid shape from onLayoutChanged and the surface and view sizes feed
 * computeTileLayout and updateLayout, which fill tileRects and the items' sizes; item i is drawn
 * into tileRects[i]. prepare draws a frame when continuous rendering is on or a one-shot draw is
 * queued, and it skips tiles outside the scroll band set by onProgressUpdate; draw tears
 * everything down. Surface callbacks, grid changes and renderer creation share one lock.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.BaseGridAdapter;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LivePreviewScrollableView extends TextureView implements TextureView.SurfaceTextureListener, BaseGridAdapter.OnLayoutChangeListener, FrameRenderer {

	private static final String TAG = "LivePreviewScrollableView";

    /**
     * EGL window surface over the current SurfaceTexture. Only initializeRenderer creates it, and
     * drawFrame does nothing while it is null.
     */
    private EglWindowSurface renderer = null;
    /**
     * A single shape is shared by every PreviewItem.
     */
    private FrameBuffer shapeHolder = FrameBuffer.create();
    /**
     * EGL core handed in by setEglCore. initializeRenderer needs it to be non-null, and
     * releaseState clears it.
     */
    private EglCore source;
    /**
     * Texture transform from setTransform, passed unchanged to every item's draw on each frame. It
     * stays null until setTransform is called.
     */
    private float[] transform;
    /**
     * Orthographic matrix that updateLayout rebuilds so that surface pixels, with the origin at
     * the bottom left, map onto clip space.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * Stays -1 until setCameraTexture. addFilter copies the id into each item it builds, and
     * drawFrame also passes the current value on every draw.
     */
    private int cameraTexture = -1;
    /**
     * Tile rectangles in surface pixels, measured top-down and indexed like filterRenderers:
     * drawFrame draws item i into tileRects[i].
     */
    private ArrayList<Rect> tileRects = new ArrayList<Rect>();
    /**
     * Stays -1 until the first onLayoutChanged that carries a grid shape. computeTileLayout
     * divides by rows and by columns.
     */
    private int rows = -1;
    private int columns = -1;
    private boolean horizontalLayout = false;
    /**
     * Only setRecording reads this, to tell whether recording was already on.
     */
    private boolean recording = false;
    /**
     * Continuous-rendering flag. startRendering sets it, and stopRendering or setRecording clears
     * it; while it is true, every prepare draws.
     */
    private boolean renderPending = false;
    /**
     * One-shot draw request from setRecording. prepare clears it as it draws.
     */
    private boolean pendingDraw = false;
    private ArrayList<PreviewItem> filterRenderers = new ArrayList<PreviewItem>();
    /**
     * Surface size from the TextureView callbacks. The value -1 means the size is not known yet,
     * and updateLayout then marks the layout dirty.
     */
    private int surfaceWidth = -1;
    private int surfaceHeight = -1;
    /**
     * Size passed to setViewSize. updateLayout uses it only for the aspect stretch and its
     * readiness check.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Grid cell size from computeTileLayout. Any value of zero or less makes updateLayout
     * recompute the grid.
     */
    private int tileWidth = -1;
    private int tileHeight = -1;
    /**
     * While this is true, drawFrame draws no tiles but still swaps buffers.
     */
    private boolean layoutDirty = false;
    private boolean initialized = false;
    /**
     * One map per preview tile, read by initializeRenderer. The Integer under FILTER_VIDEO_EFFECT
     * picks the shaders, and the mere presence of FLAVOUR_ID selects the per-key vertex shaders.
     */
    private ArrayList<HashMap<String, Object>> themeFilterInfo;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Despite their names, drawFrame reads these two as the top and bottom of the visible scroll
     * band. onLayoutChanged(int, int) stores them, and so does onProgressUpdate through it.
     */
    private int cameraWidth = -1;
    private int cameraHeight = -1;
    /**
     * Guards the surface reference, the grid settings changed in onLayoutChanged and renderer
     * creation. Every block holding it ends with lock.notify(), so a thread waiting on lock wakes
     * after each surface, layout or renderer change.
     */
    private final Object lock = new Object();
    private float rotation = 0;

    /**
     * Gaps between tiles and the left and right margin, in pixels as getDimension returns them.
     */
    private float verticalSpacing;
    private float horizontalSpacing;
    private float margin;

    public LivePreviewScrollableView(Context context) {
        this(context, null);
    }

    public LivePreviewScrollableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers this view as its own surface listener, so the TextureView callbacks below drive
     * the surface state. The tile spacing is read once here, in pixels.
     */
    public LivePreviewScrollableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
        verticalSpacing = getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical);
        horizontalSpacing = getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal);
        margin = getResources().getDimension(R.dimen.live_preview_theme_margin);

    }

    /**
     * Set a non-null list before the renderer is first built, because initializeRenderer iterates
     * it directly. Items are created only at that point, so a later change takes effect only after
     * the next initialization.
     */
    public void setThemeFilterInfo(ArrayList<HashMap<String, Object>> themeFilterInfo) {
        this.themeFilterInfo = themeFilterInfo;
    }

    /**
     * Tile sizes are kept here, so an already known grid is not recomputed; only the aspect
     * stretch and the dirty flag are refreshed.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        updateLayout();
    }

    @Override
    public void onLayoutChanged(int rows, int columns, boolean visibility, boolean horizontal) {
        // The fade runs for 700 ms. Its end action clears layoutDirty once the view and surface
        // sizes are known, and that lets drawFrame draw tiles again from then on.
        animate().alpha(1.0f).setDuration(700).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (viewWidth > 0 && viewHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
                    layoutDirty = false;
                }
            }
        }).start();
        // Resetting the tile size to -1 forces updateLayout to rerun computeTileLayout for the new
        // grid shape.
        synchronized (lock) {
            this.horizontalLayout = horizontal;
            this.rows = rows;
            this.columns = columns;
            this.tileWidth = -1;
            this.tileHeight = -1;
            updateLayout();
            lock.notify();
        }
    }

	/**
	 * The three setters below and prepare each try initializeRenderer until it succeeds. So the
	 * order in which the core, texture id, transform and surface arrive does not matter, as long
	 * as one of these methods runs after the last of them.
	 */
	@Override
    public void setTransform(float[] transform, float rotation) {
        this.transform = transform;
        this.rotation = rotation;
        if (!initialized) {
            initializeRenderer();
        }
    }

    @Override
    public void setCameraTexture(int texId) {
        this.cameraTexture = texId;
        if (!initialized) {
            initializeRenderer();
        }
    }

    /**
     * Stores the band bounds used by drawFrame's visibility test. Nothing is redrawn here, so the
     * new band appears on the next prepare that draws.
     */
    @Override
    public void onLayoutChanged(int cameraWidth, int cameraHeight) {
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
    }

    /**
     * The grid's band in view, from the scroll offset to that offset plus the grid's height.
     */
    @Override
    public void onProgressUpdate(int top, int bottom) {
        onLayoutChanged(top, bottom);
    }

    /**
     * Draws only while renderPending is true or a pendingDraw is queued. pendingDraw is cleared
     * before the draw, so each setRecording request yields one frame even after stopRendering.
     */
    @Override
    public void prepare() {
        if (!initialized) {
            initializeRenderer();
        }
        if (renderPending || pendingDraw) {
            if (pendingDraw) {
                pendingDraw = false;
            }
            drawFrame();
        }
    }

    /**
     * Passing the same core, as judged by equals, does nothing. Any other core drops the renderer
     * reference without releasing it, so that initializeRenderer, which requires renderer to be
     * null, can build a surface on the new core.
     */
    @Override
    public void setEglCore(EglCore source) {
        if (this.source != null && this.source.equals(source)) {
            return;
        }
        this.source = source;
        this.renderer = null;
        if (!initialized) {
            initializeRenderer();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }


    /**
     * Whenever the previous state was not recording, continuous rendering is switched off and one
     * draw is queued for the next prepare, whatever the new value is. Leaving recording changes
     * only the flag.
     */
    @Override
    public void setRecording(boolean recording) {
        if (!this.recording) {
            pendingDraw = true;
            renderPending = false;
        }
        this.recording = recording;
    }

    @Override
    public void startRendering() {
        this.renderPending = true;
    }

    @Override
    public void stopRendering() {
        this.renderPending = false;
    }

    /**
     * Reports the continuous-rendering flag, not whether a renderer exists.
     */
    @Override
    public boolean isReady() {
        return renderPending;
    }


    /**
     * Only stores the surface; the renderer is built on the next setter call or prepare. A zero
     * size keeps the old sizes and skips the layout step.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        synchronized (lock) {
            this.surfaceTexture = st;
            if (width > 0 && height > 0) {
                this.surfaceWidth = width;
                this.surfaceHeight = height;
                updateLayout();
            }
            lock.notify();
        }
    }

    /**
     * Repeated reports of the same size, and zero sizes, are ignored. A real change resets the
     * tile size so that updateLayout recomputes the grid. Unlike the other surface callbacks, this
     * one does not take lock.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (width > 0 && height > 0 && (this.surfaceWidth != width || this.surfaceHeight != height)) {
            this.surfaceWidth = width;
            this.surfaceHeight = height;
            this.tileWidth = -1;
            this.tileHeight = -1;
            updateLayout();
        }
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself. Clearing source and
     * initialized lets a later setEglCore build a fresh renderer.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            this.surfaceTexture = null;
            lock.notify();
        }
        releaseState();
        return true;
    }

    /**
     * Adopts the reported surface if it differs from the stored one. It does not draw.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        synchronized (lock) {
            if (this.surfaceTexture != surface) {
                this.surfaceTexture = surface;
            }
            lock.notify();
        }
    }

    /**
     * Builds the window surface and the items only when a core and a surface are present and no
     * renderer exists. initialized is set only after makeCurrent returns, so a failure while
     * creating the surface or making it current leaves it false; the renderer is then released and
     * cleared, and the next caller tries again.
     */
    private void initializeRenderer() {
        synchronized (lock) {
            try {
                if (source != null && renderer == null && surfaceTexture != null) {
                    this.renderer = new EglWindowSurface(source, surfaceTexture);
                    this.renderer.makeCurrent();
                    initialized = true;

                    // Items are rebuilt in themeFilterInfo order, which fixes the index that pairs
                    // each item with tileRects. The stored value must unbox to an int, or the cast
                    // throws.
                    this.filterRenderers.clear();
                    for (HashMap<String, Object> info : themeFilterInfo) {
                        boolean hasFlavour =  info.containsKey("FLAVOUR_ID");
                        addFilter((int) info.get("FILTER_VIDEO_EFFECT"), this.cameraTexture, hasFlavour);
                    }
                    // Runs after the items exist, so they receive sizes from a grid that may have
                    // been computed before they were created.
                    updateLayout();
                }
            } catch (GlProgramException e) {
                e.printStackTrace();
                if (this.renderer != null) {
                    this.renderer.release();
                    this.renderer = null;
                }
            }
            lock.notify();
        }
    }

    /**
     * Appends empty rects until index is valid. For example, with size 2 and index 4 it adds three
     * rects; an index already in range adds none.
     */
    private void ensureRect(int index) {
        int times = index - this.tileRects.size() + 1;
        for (int i = 0; i < times; i++) {
            tileRects.add(new Rect());
        }
    }

    /**
     * With a flavour, the vertex shader is chosen per key below. Without one, key 500 still comes
     * from ShaderFactory and every other key gets the pass-through shader. The fragment shader
     * always comes from ShaderFactory for the key.
     */
    private void addFilter(int filterKey, int cameraTexture, boolean hasFlavour) {

        String vertexSrcNew = null;
        if (hasFlavour) {
            switch (filterKey) {
                case 500:
                    {
                    vertexSrcNew = ShaderFactory.getInstance().getVertexSource(filterKey);
                    break;
                }
                // Passes the texture-matrix coordinate on as vTextureCoord and vScaleTextureCoord,
                // and passes the two extra attributes through unchanged.
                case 501: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\n" +
                            "uniform mat4 uTexMatrix;\n" +
                            "attribute vec4 aPosition;\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \n" +
                            "varying vec4 vScaleTextureCoord; \n" +
                            "void main() { \n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \n" +
                            " \t vTextureCoord0 = aTextureCoord1; \n" +
                            " \t vTextureCoord00 = aTextureCoord2; \n" +
                            " \t vScaleTextureCoord = texCoords; \n" +
                            "} \n";
                    break;
                }
                // Like case 501, except that the transformed coordinate also feeds vNoiseCoord
                // instead of vScaleTextureCoord.
                case 504: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying vec4 vNoiseCoord; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vNoiseCoord = texCoords; \t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1;   \n" +
                            " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // Sets vTextureCoord0 from aTextureCoord1 and vTextureCoord00 from the
                // untransformed aTextureCoord.
                case 507: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord00 = aTextureCoord; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // vTextureCoord0 and vTextureCoord3 come from the two overlay matrices applied to
                // the MVP-transformed coordinate, and vTextureCoord3 keeps only xy.
                case 508: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlay1TextureMatrix;\t\t\t\t\t\t\t\t    \n" +
                            "uniform mat4 uOverlay3TextureMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying lowp vec2 vTextureCoord3;\t\t\t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = uOverlay1TextureMatrix * texCoords1; \t\t\t\t\n" +
                            " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords2 = uOverlay3TextureMatrix * texCoords1;\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord3 = texCoords2.xy;\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // All three overlay varyings get the texture-matrix coordinate, and
                // vTextureCoord00 gets that coordinate after uMVPMatrix.
                case 518: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlayMatrix1, uOverlayMatrix2, uOverlayMatrix3;\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying vec4 vOverlayCoord1, vOverlayCoord2, vOverlayCoord3; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1; \t\t\t\t\t\t\t\t\t\n" +
                            "\t texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord00 = texCoords1; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vOverlayCoord1 = texCoords;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoord2 = texCoords;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoord3 = texCoords;\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // Same shader text as case 504.
                case 519: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "varying vec4 vNoiseCoord; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vNoiseCoord = texCoords; \t\t\n" +
                            " \t vTextureCoord0 = aTextureCoord1;   \n" +
                            " \t vTextureCoord00 = aTextureCoord2; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // Each overlay-matrix result is mapped from -1..1 to 0..1 by (v + 1) / 2 and then
                // swapped to yx. For example, (-1, 0) becomes (0, 0.5) and then (0.5, 0) after the
                // swap.
                case 520: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlayMatrixTop;\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlayMatrixCentre;\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uOverlayMatrixBottom;\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord;\t\t\t\n" +
                            "varying vec4 vTextureCoord; \t\t\t\n" +
                            "varying vec2 vOverlayCoordTop; \t\t\t\n" +
                            "varying vec2 vOverlayCoordCentre; \t\t\t\n" +
                            "varying vec2 vOverlayCoordBottom; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vec4 texCoordsResult = (texCoords1 + 1.0)/ 2.0; \t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords2 = uOverlayMatrixTop * texCoords;\t\t\t\t\n" +
                            " \t texCoordsResult = (texCoords2 + 1.0)/ 2.0;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoordTop = texCoordsResult.yx;\t\t\t\t\t\t\t\n" +
                            "\t texCoords2 = uOverlayMatrixCentre * texCoords;\t\t\t\t\n" +
                            " \t texCoordsResult = (texCoords2 + 1.0)/ 2.0;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoordCentre = texCoordsResult.yx;\t\t\t\t\t\t\t\n" +
                            "\t texCoords2 = uOverlayMatrixBottom * texCoords;\t\t\t\t\n" +
                            " \t texCoordsResult = (texCoords2 + 1.0)/ 2.0;\t\t\t\t\t\t\n" +
                            " \t vOverlayCoordBottom = texCoordsResult.yx;\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // The overlay coordinates come straight from the xy of the two extra attributes,
                // and the transformed coordinate feeds vTextureCoord and vNoiseCoord.
                case 522: {
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord; \t\t\t\n" +
                            "varying vec2 vOverlayCoordTop, vOverlayCoordCentre; \t\t\t\n" +
                            "varying vec4 vNoiseCoord; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vNoiseCoord = texCoords; \t\t\n" +
                            " \t vOverlayCoordTop = aTextureCoord1.xy;   \n" +
                            " \t vOverlayCoordCentre = aTextureCoord2.xy; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
                }
                // Every varying gets the texture-matrix coordinate. The non-flavour branch below
                // uses the same text.
                default:
                    vertexSrcNew = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                            "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                            "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                            "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                            "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                            "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                            "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
                    break;
            }
        } else {
            vertexSrcNew = (filterKey == 500 ? ShaderFactory.getInstance().getVertexSource(filterKey) :
                        "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "uniform mat4 uTexMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aPosition;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "attribute vec4 aTextureCoord, aTextureCoord1, aTextureCoord2;\t\t\t\n" +
                                "varying vec4 vTextureCoord, vTextureCoord0, vTextureCoord00; \t\t\t\n" +
                                "void main() { \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n" +
                                "    gl_Position = uMVPMatrix * aPosition; \t\t\t\t\t\t\t\t\t\t\t\n" +
                                "\t vec4 texCoords =  (uTexMatrix * aTextureCoord); \t\t\n" +
                                "\t vec4 texCoords1 = uMVPMatrix * texCoords; \t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord0 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                " \t vTextureCoord00 = texCoords; \t\t\t\t\t\t\t\t\t\n" +
                                "} \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n");
        }

        // A program failure is only printed. The item is still created with a null program, so
        // filterRenderers keeps one entry per themeFilterInfo row.
        TexturedShaderProgram shaderProgram = null;
        TexturedShaderProgram src2 = null;
        try {
            src2 = new TexturedShaderProgram(vertexSrcNew,ShaderFactory.getInstance().getFragmentSource(filterKey, false));
            shaderProgram = GlTextureRenderer.loadExtendedProgramAttributes(src2);
        } catch (GlProgramException e) {
            e.printStackTrace();
        }
        PreviewItem filter = new PreviewItem(shapeHolder);
        filter.setRenderer(shaderProgram);
        filter.setTexture(cameraTexture);
        filter.setEffect(filterKey, hasFlavour);
        // A grid computed before this item existed is applied now; otherwise updateLayout sets it
        // later.
        if (tileWidth > 0) {
            filter.setCellSize(tileWidth, tileHeight);
        }
        this.filterRenderers.add(filter);
    }

    /**
     * Nothing is computed until the surface size is known. rows and columns must not be zero. With
     * their starting value of -1, the sizes come out negative and the loops run zero times, so
     * updateLayout tries again on its next call.
     */
    private void computeTileLayout() {
        Context context = getContext();
        if (surfaceWidth > 0 && surfaceHeight > 0) {
            int width = surfaceWidth;
            int height = surfaceHeight;
            int actualTileWidth = -1;
            int actualTileHeight = -1;
            // Both orientations subtract the gaps in the same way: (rows - 1) vertical gaps from
            // the height, and two margins plus (columns - 1) horizontal gaps from the width. For
            // example, width 1080, margin 16, spacing 8 and 3 columns leave 1032, so each tile is
            // 344 wide.
            if (this.horizontalLayout) {
                int content = this.columns;
                int padding = !GlitchStarUtils.isTablet(context) ? this.rows : this.rows;
                actualTileHeight = height - (int) ((padding - 1) * verticalSpacing);
                actualTileWidth = width - (int) (margin * 2) - (int) (horizontalSpacing * (content - 1));
            } else {
                int content = this.rows;
                actualTileWidth = (int) (width - margin * 2 - (horizontalSpacing * (columns-1)));
                if (!GlitchStarUtils.isTablet(context)) {
                    actualTileHeight = height - (int) ((content - 1) * verticalSpacing);
                } else {
                    actualTileHeight = height - (int) ((content - 1) * verticalSpacing);
                }

            }

            // Integer division drops the remainder. For example, height 1200, vertical spacing 10
            // and 4 rows give (1200 - 30) / 4 = 292, which leaves 2 spare pixels.
            if (horizontalLayout) {
                tileWidth = actualTileWidth / columns;
                tileHeight = actualTileHeight / rows;
            } else {
                tileWidth = actualTileWidth / columns;
                tileHeight = actualTileHeight / rows;
            }
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    int index = r * columns + c;
                    int rectIndex = r * columns + c;
                    // When isLanguageFirst is true, the column is mirrored: with 3 columns, item
                    // r*3 takes rect slot r*3+2, so each row starts at the right.
                    if(GlitchStarUtils.isLanguageFirst()){
                        rectIndex = r * columns + (columns - 1 - c);
                    }
                    Rect rect = new Rect();

                    // Tiles are positioned columns per row, by their index
                    int tileColumn = rectIndex % columns;
                    // With 3 columns and rectIndex 4, the tile lands in column 1 of row 1, so left = margin +
                    // tileWidth + horizontalSpacing. The top offset has no margin added.
                    int left = (int) (margin + tileWidth * tileColumn + horizontalSpacing * tileColumn);
                    int tileRow = rectIndex / columns;
                    int top = (int) (tileHeight * tileRow + verticalSpacing * tileRow);
                    rect.left = left;
                    rect.top = top;
                    rect.right = rect.left + tileWidth;
                    rect.bottom = rect.top + tileHeight;

                    // The row's first item already points at the row's last slot, so growing the
                    // list to that slot keeps the later writes by item index in range.
                    if(GlitchStarUtils.isLanguageFirst()){
                        ensureRect(rectIndex);
                    }
                    // The rect is stored under the item index, not rectIndex, so drawFrame draws
                    // that item at the mirrored position. Without mirroring the two are equal, and
                    // the list grows by one add per new tile.
                    if(tileRects.size() <= rectIndex)
                        this.tileRects.add(index, rect);
                    else
                        this.tileRects.set(index, rect);
                    if(filterRenderers.size() > rectIndex)
                        filterRenderers.get(rectIndex).setCellSize(this.tileWidth, this.tileHeight);
                }
            }
        }
    }


    /**
     * Recomputes the grid only when the tile size is unknown. It then needs both the view and the
     * surface sizes; until both are known, it only marks the layout dirty so that drawFrame skips
     * tiles.
     */
    private void updateLayout() {
        if (this.tileWidth <= 0 || this.tileHeight <= 0) {
            computeTileLayout();
        }
        if (this.viewWidth <= 0 || this.viewHeight <= 0 || this.surfaceWidth <= 0 || this.surfaceHeight <= 0) {
            layoutDirty = true;
            return;
        }
        layoutDirty = false;
        int videoW = this.surfaceWidth;
        int videoH = this.surfaceHeight;
        int actualTileWidth = this.tileWidth;
        int actualTileHeight = this.tileHeight;
        // Maps x from 0 to surfaceWidth and y from 0 to surfaceHeight onto clip space, so items
        // draw in surface pixels with y pointing up.
        Matrix.orthoM(this.projectionMatrix, 0,  0.0f, videoW ,0.0f , videoH, -1.0f, 1.0f);

        // Stretch the tile to the view's aspect ratio (long side over short side)
        int width = viewWidth > viewHeight ? viewWidth : viewHeight;
        int height = viewWidth > viewHeight ? viewHeight : viewWidth;
        int aspectWidth = height * actualTileHeight / width;

        // Example: view 1080x1920 and tile 344x292 give aspectWidth = 1080*292/1920 = 164. That is
        // not above 344, so the height becomes 1920*344/1080 = 611 and the item size is 344x611.
        if (aspectWidth > actualTileWidth) {
            actualTileWidth = aspectWidth;
        } else {
            actualTileHeight = width * actualTileWidth / height;
        }

        for (int f = 0; f < filterRenderers.size(); f++) {
            PreviewItem renderer = filterRenderers.get(f);
            // setSize gets the aspect-stretched size, while setCellSize gets the raw grid cell
            // from computeTileLayout.
            renderer.setSize(actualTileWidth, actualTileHeight);
            renderer.setCellSize(this.tileWidth, this.tileHeight);
        }
    }

    /**
     * The surface check takes lock, but the drawing after it does not. Nothing happens, not even a
     * buffer swap, while the renderer is null or no rect exists. A failed makeCurrent is only
     * printed, and drawing goes on.
     */
    private void drawFrame() {
        synchronized (lock) {
            if (this.surfaceTexture == null) {
                lock.notify();
                return;
            }
            lock.notify();
        }
        if (renderer != null) {
            if (tileRects.size() > 0) {
                try {
                    this.renderer.makeCurrent();
                } catch (GlProgramException e) {
                    e.printStackTrace();
                }

                if (filterRenderers != null && filterRenderers.size() > 0) {
                    // prepare is called once per frame, on the first item only, and it is called
                    // even while the layout is dirty.
                    this.filterRenderers.get(0).prepare();
                    if (!layoutDirty) {
                        for (int i = 0; i < filterRenderers.size(); i++) {
                            if (i >= tileRects.size() || tileRects.get(i) == null)
                                continue;
                            Rect rect = tileRects.get(i);
                            // Tiles up to one tile height outside the band still pass. With band
                            // 0..1200 and tile height 292, lowerY is -292 and upperY is 1492: a
                            // tile spanning 302..594 is drawn, while one spanning 1500..1792 is
                            // skipped.
                            int lowerY = cameraWidth - rect.height();
                            int upperY = cameraHeight + rect.height();
                            // Only tiles inside the visible range are drawn
                            if (rect.top >= lowerY && rect.bottom <= upperY) {
                                PreviewItem filter = filterRenderers.get(i);
                                int x = rect.left;
                                // Flips the top-down rect to GL's bottom-up origin: surface height
                                // 1200, top 302 and tile height 292 give y = 606. The viewport
                                // gets the tile's corner but the whole surface's width and height.
                                int y = surfaceHeight - rect.top - tileHeight;
                                int w = surfaceWidth;
                                int h = surfaceHeight;
                                filter.setRotation(rotation);
                                filter.setViewport(x, y, w, h);
                                filter.draw(this.projectionMatrix, transform, this.cameraTexture);
                            }
                        }
                    }

                }
                // Swaps even when every tile was skipped, so each call that gets this far presents
                // a buffer.
                renderer.swapBuffers();
            }
        }
    }

    /**
     * Despite the name, this tears the view down rather than drawing. The renderer's context is
     * made current first, so that each filter's release and the renderer's own release run
     * against the context that owns their GL objects. Filters are released before the renderer for
     * the same reason. Inside the loop, the name renderer refers to the loop variable; before and
     * after it, it refers to the field.
     */
    @Override
    public void draw() {
        if (renderer != null) {

            try {
                renderer.makeCurrent();
            } catch (GlProgramException e) {
                e.printStackTrace();
            }
        }

        for (PreviewItem renderer : filterRenderers) {
            renderer.release();
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        releaseState();
    }



    /**
     * Leaves the renderer field as it is. Because source is now null, the next setEglCore always
     * passes its equality check and clears renderer, so initializeRenderer can build a new one.
     */
    private void releaseState () {
        source = null;
        initialized = false;
    }
}
