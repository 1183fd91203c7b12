/*
 * Draws a live grid of effect previews of one camera texture into an EGL window surface built on
 * this view's SurfaceTexture. onGridSize sets the grid and picks theme or filter mode;
 * computeCellLayout turns display metrics into cell rects, and updateViewport derives the
 * projection and each cell's scaled video size. FrameRenderer callbacks supply the EGL core,
 * texture and transform, and each retries initRenderers, which builds one PreviewItem per catalog
 * entry once a core and a surface texture exist. prepare draws a frame when continuous rendering
 * or a one-shot draw is set, and draw releases the items and the window surface. A shared lock
 * guards the surface texture and the grid fields.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.WindowManager;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.ThemeFilterGrid;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.ShaderFactory;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * TextureView with an OpenGL Surface as its data provider
 */ 
public class LivePreviewTextureView extends TextureView implements TextureView.SurfaceTextureListener, ThemeFilterGrid.ItemDimensionsListener, FrameRenderer {
	private static final String TAG = LivePreviewTextureView.class.getSimpleName();

    // Stored window surface for drawing into
    private EglWindowSurface windowSurface = null;

    /**
     * Created once with the view and handed to every PreviewItem that addFilter builds, so all
     * cells share this one instance.
     */
    private FrameBuffer shape = FrameBuffer.create();

    /**
     * Orthographic projection spanning the whole surface in pixels; updateViewport rebuilds it and
     * renderFrame passes it to every cell's draw call.
     */
    private float[] projectionMatrix = new float[16];
    /**
     * Holds the array reference given to setTransform, not a copy, and stays null until that call;
     * it is passed as is to each draw.
     */
    private float[] transformMatrix;
    private float rotation;
    private EglCore eglCore;

    /**
     * Texture id from setCameraTexture, -1 until set; addFilter stores the value current at build
     * time in each item, while renderFrame passes the current value to draw.
     */
    private int cameraTexture = -1;

    /**
     * Items in catalog order, so a list index equals a cell index into rects; initRenderers fills
     * it from the visual-theme catalog.
     */
    private ArrayList<PreviewItem> filterRenderers;
    /**
     * Theme counterpart of filterRenderers, filled from the theme catalog; only the list picked by
     * themeGrid is sized and drawn.
     */
    private ArrayList<PreviewItem> themeRenderers;

    /**
     * Cell rectangles in view pixels with a top-left origin, indexed like the renderer lists;
     * entries are only added or overwritten, so a smaller grid leaves earlier extra entries in
     * place.
     */
    private ArrayList<Rect> rects = new ArrayList<>();
    /**
     * -1 until onGridSize supplies the grid; computeCellLayout divides by these counts, so a zero
     * count would throw ArithmeticException.
     */
    private int rowCount = -1;
    private int columnCount = -1;
    /**
     * Chooses theme or filter dimens in the layout and which renderer list updateViewport sizes
     * and renderFrame draws.
     */
    private boolean themeGrid = false;
    /**
     * Swaps the roles of screen height and screen width when cell sizes are computed.
     */
    private boolean transposed = false;

    /**
     * setRecording reads only the previous value of this flag to decide whether to queue one more
     * draw.
     */
    private boolean recording = false;
    /**
     * Continuous drawing flag: while true, every prepare call renders a frame.
     */
    private boolean rendering = false;
    /**
     * One-shot request: the next prepare draws once and clears it, even when rendering is false.
     */
    private boolean pendingDraw = false;

    // TextureView properties
    private int surfaceWidth;
    /**
     * Surface size from the listener callbacks; -1 until known, and while it is unknown
     * updateViewport keeps the view hidden.
     */
    private int surfaceHeight;

    // Video size and computed view size
    private int videoWidth;
    /**
     * -1 until setVideoSize; either side unknown makes updateViewport mark the view hidden.
     */
    private int videoHeight;
    private int viewWidth;
    /**
     * Video size scaled into one cell by updateViewport; in aspect mode 0 one side can exceed the
     * cell.
     */
    private int viewHeight;

    /**
     * Cell size in pixels; any negative value makes the next updateViewport rerun
     * computeCellLayout.
     */
    private int cellWidth;
    private int cellHeight;

    /**
     * While true, renderFrame skips drawing the cells but still swaps buffers.
     */
    private boolean hidden;

    // Controls view scaling mode
    private int aspectMode;

    /**
     * Set once initRenderers starts building the window surface; cleared on failure and by
     * clearState, after which the next callback retries.
     */
    private boolean initialized;

    /**
     * Every size starts at -1 so updateViewport and computeCellLayout treat it as unknown until
     * callbacks fill it in.
     */
    public LivePreviewTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.filterRenderers = new ArrayList<>();
        this.themeRenderers = new ArrayList<>();

        this.surfaceTexture = null;
        this.initialized = false;
        this.rotation = 0;

        this.hidden = false;

        this.cellWidth = -1;
        this.cellHeight = -1;

        this.surfaceWidth = -1;
        this.surfaceHeight = -1;

        this.videoWidth = -1;
        this.videoHeight = -1;

        this.viewWidth = -1;
        this.viewHeight = -1;

        // The lock is created before the listener is registered, since every surface callback
        // synchronizes on it.
        this.lock = new Object();

        this.setSurfaceTextureListener(this);
        // Mode 0 selects the cover scaling in updateViewport, where the video fills the cell and
        // may overflow one side.
        this.aspectMode = 0;
    }

    public LivePreviewTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePreviewTextureView(Context context) {
        this(context, null);
    }

    /**
     * Stores the video size and recomputes scaling at once; this path does not take the lock.
     */
    public void setVideoSize(final int width, final int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        updateViewport();
    }

    @Override public void setTransform(float[] matrix, float angle) {
        this.transformMatrix = matrix;
        this.rotation = angle;
        // Each FrameRenderer setter retries initialization, since the EGL core or the surface
        // texture may have arrived after the last attempt.
        if(!initialized) {
            initRenderers();
        }
    }

    /**
     * Items already built keep the texture id they were given at build time; renderFrame still
     * passes this new id to draw.
     */
    @Override public void setCameraTexture(int textureId) {
        this.cameraTexture = textureId;

        if(!initialized) {
            initRenderers();
        }
    }

    /**
     * Called per frame: retries init, then draws when continuous rendering is on or a one-shot
     * draw is queued.
     */
    @Override public void prepare() {
        if(!initialized) {
            initRenderers();
        }

        if (rendering || pendingDraw) {
            // Clearing the request before drawing makes a queued draw produce exactly one frame.
            if (pendingDraw) {
                pendingDraw = false;
            }

            renderFrame();
        }
    }

    /**
     * A different core drops the reference to the old window surface so initRenderers creates one
     * on the new core; while initialized stays true, no rebuild happens until clearState resets
     * it.
     */
    @Override public void setEglCore(EglCore eglCore) {
        if(this.eglCore != null && this.eglCore.equals(eglCore)) {
            return;
        }

        this.eglCore = eglCore;
        this.windowSurface = null;

        // Seek to initialize our renderers
        if(!initialized) {
            initRenderers();
        }
    }

    /**
     * When recording was false before this call, one draw is queued and continuous rendering stops
     * until startRendering; for example false to true queues a frame and halts, while true to
     * false only updates the flag.
     */
    @Override public void setRecording(final boolean isRecording) {
        if(!recording) {
            pendingDraw = true;
            rendering = false;
        }
        recording = isRecording;
    }

    @Override public void startRendering() {
        rendering = true;
    }

    @Override public void stopRendering() {
        rendering = false;
    }

    /**
     * Reports the continuous rendering flag only, not whether initialization succeeded.
     */
    @Override public boolean isReady() {
        return rendering;
    }

    /**
     * Derives cell width and height from the real display size minus toolbar, margin and spacing
     * dimens, then builds one rect per cell and pushes the size into items of the active list.
     * Theme and filter grids use different dimens; in the theme grid, tablets subtract the toolbar
     * and gap once plus a bottom margin instead of twice.
     */
    private void computeCellLayout() {
        int w, h, wi, hi;
        w = h = 0;
        Context context = this.getContext();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics gives the full display size including system bars, independent of this
        // view's measured size.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        if(themeGrid) {
            if(transposed) {
                if (!GlitchStarUtils.isTablet(context)) {
                    w = displayMetrics.heightPixels - (((int)context.getResources().getDimension(R.dimen.tool_height)+(int)context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2) - (int) (2 *  context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical));
                } else {
                    w = displayMetrics.heightPixels - (((int)context.getResources().getDimension(R.dimen.tool_height)+(int)context.getResources().getDimension(R.dimen.total_gap_grid_theme))) - (int) (2 *  context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical)) - (int) context.getResources().getDimension(R.dimen.bottom_margin);
                }
                h = displayMetrics.widthPixels - 2 * (int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) - (int) (2 *  context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal));
            } else {
                w = displayMetrics.widthPixels - 2 * (int) context.getResources().getDimension(R.dimen.live_preview_theme_margin) - (int) (2 *  context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal));
                if (GlitchStarUtils.isTablet(context)) {
                    h = displayMetrics.heightPixels - (((int)context.getResources().getDimension(R.dimen.tool_height)+(int)context.getResources().getDimension(R.dimen.total_gap_grid_theme))) - (int) (2 *  context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical)) - (int) context.getResources().getDimension(R.dimen.bottom_margin);
                } else {
                    h = displayMetrics.heightPixels - (((int)context.getResources().getDimension(R.dimen.tool_height)+(int)context.getResources().getDimension(R.dimen.total_gap_grid_theme)) * 2) - (int) (2 *  context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical));
                }
            }
            // In the transposed theme grid the cell width comes from h, which was taken from the
            // screen width; for example h 1000 over 2 rows gives a cell width of 500.
            if (transposed) {
                cellWidth = h / rowCount;
                cellHeight = w / columnCount;
            } else {
                cellWidth = w / columnCount;
                cellHeight = h / rowCount;
            }
        }else {
            // Spacing is subtracted once per gap, that is count minus one; for example width 1080,
            // margin 20 and 3 columns with 10 px spacing give w 1080 - 40 - 20 = 1020 and a cell
            // width of 340.
            if(transposed) {
                wi = columnCount;
                hi = rowCount;
                if (!GlitchStarUtils.isTablet(context)) {
                    w = displayMetrics.heightPixels - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (hi - 1)) - (int)(context.getResources().getDimension(R.dimen.tool_height) * 2);
                } else {
                    w = displayMetrics.heightPixels - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (hi - 1)) - (int)(context.getResources().getDimension(R.dimen.tool_height) * 2);
                }

                h = displayMetrics.widthPixels - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2) - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * (wi - 1));
            } else {
                wi = rowCount;
                hi = columnCount;
                w = displayMetrics.widthPixels - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_margin) * 2) - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * (hi - 1));
                if (!GlitchStarUtils.isTablet(context)) {
                    h = displayMetrics.heightPixels - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (wi - 1)) - (int)(context.getResources().getDimension(R.dimen.tool_height) * 2);
                } else {
                    h = displayMetrics.heightPixels - (int) (context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * (wi - 1)) - (int)(context.getResources().getDimension(R.dimen.tool_height) * 2);
                }
            }
            if (transposed) {
                cellWidth = h / wi;
                cellHeight = w / hi;
            } else {
                cellWidth = w / hi;
                cellHeight = h / wi;
            }
        }

        // Placement wraps every three cells whatever columnCount is: index 4 maps to row 1, column
        // 1. With counts still -1 the loops run zero times and the cell sizes come out negative,
        // so the next updateViewport recomputes them.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int row, column, ch, cw, top, left;
                int index = columnCount * i + j;
                Rect rect = new Rect();
                cw  = cellWidth;
                ch = cellHeight;
                if (themeGrid) {
                    row = index / 3;
                    column = index % 3;
                    // Theme cells start below the total_gap_grid_theme offset; for example cell
                    // height 300, spacing 10 and row 2 give top 620 plus that gap, while left adds
                    // the margin plus one spacing per column.
                    top = (int)(ch * row + context.getResources().getDimension(R.dimen.live_preview_theme_spacing_vertical) * row + context.getResources().getDimension(R.dimen.total_gap_grid_theme));

                    left = (int)((cw * column) + context.getResources().getDimension(R.dimen.live_preview_theme_margin) + context.getResources().getDimension(R.dimen.live_preview_theme_spacing_horizontal) * column);
                } else {
                    row = index / 3;
                    column = index % 3;
                    top = (int)(ch * row + context.getResources().getDimension(R.dimen.live_preview_filter_spacing_vertical) * row);

                    left = (int)((cw * column) + context.getResources().getDimension(R.dimen.live_preview_filter_margin) + context.getResources().getDimension(R.dimen.live_preview_filter_spacing_horizontal) * column);
                }

                rect.left = left;
                rect.top = top;
                rect.right = left + cw;
                rect.bottom = top + ch;

                // Indices arrive in increasing order, so when adding, the size equals the index
                // and the list grows by appending.
                if(rects.size() <= index) {
                    rects.add(index, rect);
                } else {
                    rects.set(index, rect);
                }

                // Only items that already exist get the size here; items built later receive it in
                // addFilter.
                if(themeGrid) {
                    if(themeRenderers.size() > index) {
                        themeRenderers.get(index).setCellSize(cellWidth, cellHeight);
                    }
                } else {
                    if(filterRenderers.size() > index) {
                        filterRenderers.get(index).setCellSize(cellWidth, cellHeight);
                    }
                }
            }
        }
    }

    /**
     * Fades the view in over 700 ms and clears hidden when the fade ends; under the lock it stores
     * the new grid and wakes any thread waiting on lock.
     */
    @Override public void onGridSize (final int rowCount, final int columnCount, final boolean themeGrid, final boolean transposed) {

        animate()
                .alpha(1.0f)
                .setDuration(700)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hidden = false;
                    }
                }).start();

        synchronized (lock) {
            this.themeGrid = themeGrid;
            this.transposed = transposed;
            this.rowCount = rowCount;
            this.columnCount = columnCount;
            // Resetting to -1 makes updateViewport call computeCellLayout for the new counts;
            // updateViewport may also clear hidden before the fade ends when both sizes are known.
            cellWidth = -1;
            cellHeight = -1;

            updateViewport();
            lock.notify();
        }
    }

    /**
     * Sets hidden at once so renderFrame stops drawing cells while the 700 ms fade-out runs;
     * onGridSize's fade or a successful updateViewport clears it again.
     */
    public void hide() {
        hidden = true;
        animate()
                .alpha(0.0f)
                .setDuration(700).start();
    }

    public void pause() {

    }

    public void resume() {

    }

    // SurfaceTextureListener
    /////////////////////////

    private final Object lock;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Records the new surface and its size under the lock; initialization itself waits for the
     * next FrameRenderer call.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {

        synchronized (lock) {
            surfaceTexture = surface;
            // Negative sizes are ignored so the -1 markers for an unknown size stay in place.
            if (width > -1 && height > -1) {
                surfaceWidth = width;
                surfaceHeight = height;
                updateViewport();
            }
            lock.notify();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        // Only a real size change triggers updateViewport, which reuses the current cell size
        // because it recomputes layout only when that size is negative.
        if (width > -1 && height > -1 && (surfaceWidth != width || surfaceHeight != height)) {
            surfaceWidth = width;
            surfaceHeight = height;
            updateViewport();
        }
    }

    /**
     * Drops the surface under the lock and resets init state; returning true tells TextureView to
     * release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (lock) {
            surfaceTexture = null;
            lock.notify();
        }

        clearState();

        return true;
    }

    /**
     * Keeps the stored reference in step with the surface TextureView reports, and wakes any
     * thread waiting on lock.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        synchronized (lock) {
            if(surfaceTexture != surface) {
                surfaceTexture = surface;
            }
            lock.notify();
        }
    }

    /**
     * Runs only when an EGL core exists, a surface texture is attached and no window surface
     * exists yet; it makes a new window surface current, rebuilds the theme list and then the
     * filter list from the catalogs, and sizes them.
     */
    private void initRenderers() {

        synchronized (lock) {
            try {

                if (eglCore != null && windowSurface == null && surfaceTexture != null) {
                    // The flag is set before the surface is built so the catch below can roll it
                    // back: on GlProgramException it is cleared and any created window surface
                    // released, and the next callback retries.
                    initialized = true;
                    windowSurface = new EglWindowSurface(eglCore, surfaceTexture);
                    windowSurface.makeCurrent();
                    // Initialize theme renderers, then filter renderers.
                    final ArrayList<HashMap<String, Object>> themes = EffectCatalog.getThemes();
                    // Clearing first drops items from an earlier build so indices restart at 0 and
                    // match rects.
                    themeRenderers.clear();
                    for (final HashMap<String, Object> theme : themes) {
                        // Each catalog map must hold an Integer under FILTER_VIDEO_EFFECT; a
                        // missing value fails the unboxing with NullPointerException, which this
                        // catch does not handle.
                        addFilter((int) theme.get("FILTER_VIDEO_EFFECT"), cameraTexture, true);
                    }

                    final ArrayList<HashMap<String, Object>> filters = EffectCatalog.getVisualThemes();
                    filterRenderers.clear();
                    for (final HashMap<String, Object> theme : filters) {
                        addFilter((int) theme.get("FILTER_VIDEO_EFFECT"), cameraTexture, false);
                    }

                    updateViewport();
                }
            } catch (GlProgramException e) {
                e.printStackTrace();
                initialized = false;
                if (windowSurface != null) {
                    windowSurface.release();
                    windowSurface = null;
                }
            }

            // Waiting threads are woken whether or not initialization took place.
            lock.notify();
        }
    }

    /**
     * Builds one PreviewItem for an effect id: it picks a vertex shader, pairs it with the
     * factory's fragment source for that id, and appends the item to the theme or filter list, so
     * list order follows call order.
     */
    private void addFilter(int type, int texture, boolean isTheme) {
        TexturedShaderProgram filterRenderer = null;
        String vertex;
        if(isTheme) {
            // Theme ids 501, 504, 507, 508 and 518 get inline vertex shaders that fill the extra
            // varyings differently; 500 comes from the factory and any other id uses the
            // pass-through default.
            switch (type) {
                case 500:
                    vertex = ShaderFactory.getInstance().getVertexSource(type);
                    break;
                case 501:
                    // Forwards the second and third texture coordinate attributes unchanged and
                    // adds a scale coordinate equal to the transformed texture coordinate.
                    vertex = "uniform mat4 uMVPMatrix;\n" +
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
                case 504:
                    // Same layout as 501, but the added varying is a noise coordinate equal to the
                    // transformed texture coordinate.
                    vertex = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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
                case 507:
                    // Here vTextureCoord00 takes the raw aTextureCoord attribute instead of
                    // aTextureCoord2.
                    vertex = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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
                case 508:
                    // Two overlay matrices map the MVP-transformed texture coordinate into
                    // vTextureCoord0 and into the two-component vTextureCoord3.
                    vertex = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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
                case 518:
                    // vTextureCoord00 becomes the MVP-transformed texture coordinate, and the
                    // three overlay varyings each get the transformed texture coordinate.
                    vertex = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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
                default:
                    // Copies the transformed texture coordinate into all three varyings.
                    vertex = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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
            // In the filter list only id 500 takes the factory vertex source; every other id uses
            // the same pass-through shader as the theme default.
            if(type == 500) {
                vertex = ShaderFactory.getInstance().getVertexSource(type);
            } else {
                vertex = "uniform mat4 uMVPMatrix;\t\t\t\t\t\t\t\t\t\t\t\t\n" +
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
            }
        }
        // On GlProgramException the renderer stays null but the item is still added, keeping each
        // list index aligned with its catalog entry and its cell.
        try {
            TexturedShaderProgram texturedShaderProgram =
                    new TexturedShaderProgram(vertex, ShaderFactory.getInstance().getFragmentSource(type, false));
            TexturedShaderProgram program = GlTextureRenderer.loadExtendedProgramAttributes(texturedShaderProgram);
            filterRenderer = program;

        } catch (GlProgramException e) {
            e.printStackTrace();
        }

        PreviewItem filter = new PreviewItem(shape);

        filter.setRenderer(filterRenderer);
        filter.setTexture(texture);
        filter.setEffect(type, isTheme);

        // The cell size is copied only when a layout exists; otherwise computeCellLayout or
        // updateViewport supplies it later.
        if(cellWidth > 0) {
            filter.setCellSize(cellWidth, cellHeight);
        }

        if(isTheme){
            themeRenderers.add(filter);
        }else {
            filterRenderers.add(filter);
        }
    }

    /**
     * Recomputes layout when needed, then, once both video and surface sizes are known, rebuilds
     * the projection and scales the video into one cell, pushing the result to the active list; a
     * missing size marks the view hidden instead.
     */
    private void updateViewport() {
        if(cellWidth<0 || cellHeight<0) {
            computeCellLayout();
        }

        if ((videoWidth < 0 || videoHeight < 0) || (surfaceWidth < 0 || surfaceHeight < 0)) {
            hidden = true;
            return;
        }

        hidden = false;

        int viewWidth = surfaceWidth;
        int viewHeight = surfaceHeight;
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        // Maps x 0..surfaceWidth and y 0..surfaceHeight with the origin at the bottom-left, which
        // is why renderFrame flips rect tops.
        Matrix.orthoM(projectionMatrix,0, 0, viewWidth, 0, viewHeight, -1, 1);

        int _width = videoWidth;
        int height = videoHeight;

        // Orders the sides so _width is the shorter: a 1920x1080 video becomes _width 1080 and
        // height 1920, so every video is scaled as portrait.
        if (_width > height) {
            height = _width;
            _width = videoHeight;
        }

        // Cover scaling with integer division: for a 300x400 cell and a 1080x1920 video, w =
        // 1080*400/1920 = 225 is at most 300, so h = 1920*300/1080 = 533 and w = 300, overflowing
        // the cell height.
        if(aspectMode == 0) {
            int w = (_width * cellHeight) / height;
            int h = cellHeight;

            if (w <= cellWidth) {
                h = (height * cellWidth) / _width;
                int offsetY = -(h - cellHeight) / 2;
                w = cellWidth;
            } else {
                int offsetX = -(w - cellWidth) / 2;
                h = cellHeight;
            }

            viewWidth = w;
            viewHeight = h;
        } else if(aspectMode == 1) {
            int w = (_width * cellHeight) / height;
            int h = cellHeight;

            if (w >= cellWidth) {
                h = (height * cellWidth) / _width;
                int offsetY = -(h - cellHeight) / 2;
                w = cellWidth;
            } else {
                int offsetX = -(w - cellWidth) / 2;
                h = cellHeight;
            }

            viewWidth = w;
            viewHeight = h;
        }

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Only the list about to be drawn gets the new sizes; the other list is sized when
        // onGridSize selects its grid and calls this again.
        if(themeGrid) {
            for (int i = 0; i < themeRenderers.size(); i++) {
                PreviewItem renderer = themeRenderers.get(i);
                renderer.setSize(this.viewWidth, this.viewHeight);
                renderer.setCellSize(this.cellWidth, cellHeight);
            }
        } else {
            for (int i = 0; i < filterRenderers.size(); i++) {
                PreviewItem renderer = filterRenderers.get(i);
                renderer.setSize(this.viewWidth, this.viewHeight);
                renderer.setCellSize(this.cellWidth, cellHeight);
            }
        }
    }
    /**
     * Handles drawing
     */
    private void renderFrame() {
        // The lock covers the surface check here and the cell loops below.
        synchronized (lock) {
            // Drawing needs a live surface texture, otherwise it logs and returns; the lock is
            // dropped before the window surface is made current.
            if(surfaceTexture == null) {
                Log.w(TAG, "Null ST, not drawing");
                lock.notify();
                return;
            }
            lock.notify();
        }
        // Nothing is drawn until a window surface exists and computeCellLayout has produced at
        // least one rect.
        if(windowSurface != null && rects.size() > 0) {
            try {
                // A failed makeCurrent is only logged and drawing goes on.
                windowSurface.makeCurrent();
            } catch (GlProgramException e) {
                e.printStackTrace();
            }

            if (themeGrid) {
                if (themeRenderers != null && themeRenderers.size() > 0) {
                    // prepare is called once per frame, on the first item only, before any cell is
                    // drawn.
                    themeRenderers.get(0).prepare();
                    if (!hidden) {
                        synchronized (lock) {
                            int pos = 0;
                            for (PreviewItem effect : themeRenderers) {
                                if (pos < rects.size() && rects.get(pos) != null) {
                                    // Rects use a top-left origin but GL viewports a bottom-left
                                    // one, so y = surfaceHeight - top - cellHeight; for example
                                    // top 0, cell height 300 and surface height 1000 give y 700.
                                    int x = rects.get(pos).left,
                                            y = surfaceHeight - rects.get(pos).top - cellHeight;
                                    effect.setRotation(rotation);
                                    effect.setViewport(x, y, surfaceWidth, surfaceHeight);
                                    effect.draw(projectionMatrix, transformMatrix, cameraTexture);
                                }
                                pos++;
                            }
                        }
                    }
                }
            } else {
                if (filterRenderers != null && filterRenderers.size() > 0) {
                    filterRenderers.get(0).prepare();
                    if (!hidden) {
                        synchronized (lock) {
                            int pos = 0;
                            for(PreviewItem effect : filterRenderers) {
                                // Items past the last rect are skipped while pos still advances,
                                // so each item stays paired with the rect of the same index.
                                if (pos < rects.size() && rects.get(pos) != null) {
                                    effect.setViewport(rects.get(pos).left, surfaceHeight - rects.get(pos).top - cellHeight, surfaceWidth, surfaceHeight);
                                    effect.setRotation(rotation);
                                    effect.draw(projectionMatrix, transformMatrix, cameraTexture);
                                }
                                pos++;
                            }
                        }
                    }
                }
            }

            // Buffers are swapped even when hidden skipped the cells.
            windowSurface.swapBuffers();
        }
    }

    /**
     * Tears down GL state rather than drawing: makes the window surface current so GL objects can
     * be freed, releases every item in both lists and the window surface, then resets init state.
     * The lists keep the released items until initRenderers clears them.
     */
    @Override public void draw() {
        if(windowSurface != null) {
            try {
                windowSurface.makeCurrent();
            } catch (GlProgramException e) {
                e.printStackTrace();
            }
        }

        for(PreviewItem effect : themeRenderers) {
            effect.release();
        }

        for(PreviewItem effect : filterRenderers) {
            effect.release();
        }

        if(windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        clearState();
    }

    /**
     * Forgets the EGL core and marks the view uninitialized, so initRenderers waits for a new
     * setEglCore before building again.
     */
    private void clearState() {
        eglCore = null;
        initialized = false;
    }
}
