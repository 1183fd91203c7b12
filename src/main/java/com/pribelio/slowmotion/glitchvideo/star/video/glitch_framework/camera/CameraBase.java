/*
 * Keeps the camera state every implementation shares and answers queries about it, leaving device
 * work to subclasses through the abstract methods. The constructor loads the full list of known
 * playback sizes. A subclass narrows that list to `previewSizes` when it opens a device, and fills
 * in the flash, zoom, exposure and focus flags. `trySetPreviewSize`, `supportsHeight` and
 * `getRecordingPresets` read only `previewSizes`, so they return nothing useful before a subclass
 * has filled it. `setCallbacks` needs the context from the constructor and starts an
 * `OrientationTracker`, which later reports rotation to the preview-size listener.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.features.PlaybackSizes;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CameraBase {
    private static final String TAG = "CameraBase";

    /**
     * Stays null until `setCallbacks` runs, and `getOrientation` returns 0 while it is null.
     */
    protected OrientationTracker orientationTracker = null;
    protected int sensorOrientation = 0;

    /**
     * A plain mutable width/height pair. The same instances that come from `PlaybackSizes` are
     * placed into `previewSizes`, so a change to one shows in both lists.
     */
    public static class PreviewSize {
        public int width = 0;
        public int height = 0;

        public PreviewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return "(Width:" + width + ", Height:" + height + ")";
        }
    }

    /**
     * Only the full size catalogue is loaded here, and `previewSizes` stays empty until a subclass
     * opens a camera.
     */
    CameraBase(Context context) {
        this.context = context;
        allPreviewSizes = PlaybackSizes.getPlaybackSizes();
    }

    /**
     * Only the height is compared, so any width at that height counts as a match.
     */
    public boolean supportsHeight(int height) {
        for (PreviewSize size : previewSizes) {
            if (size.height == height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one preset for each supported size with a height of 480, 720 or 1080, and skips every
     * other height. Each matching entry adds a preset, so sizes of 1280x720 and 960x720 both add
     * the 1280x720 preset.
     */
    public ArrayList<RecordingPreset> getRecordingPresets() {
        ArrayList<RecordingPreset> presets = new ArrayList<RecordingPreset>();
        for (PreviewSize size : previewSizes) {
            switch (size.height) {
                case 480:
                    presets.add(RecordingPreset.VZRecordingPreset640X480);
                    break;
                case 720:
                    presets.add(RecordingPreset.VZRecordingPreset1280X720);
                    break;
                case 1080:
                    presets.add(RecordingPreset.VZRecordingPreset1920X1080);
                    break;
            }
        }
        return presets;
    }

    protected int previewWidth = 0;
    protected int previewHeight = 0;
    protected int requestedWidth = 0;
    protected int requestedHeight = 0;
    protected ArrayList<PreviewSize> allPreviewSizes;
    protected CameraEventListener listener = null;
    protected PreviewSizeListener orientationListener = null;
    protected boolean frontFacing = false;
    protected boolean torchOn = false;
    protected boolean flashSupported = false;
    protected float exposureValue = 0.F;
    protected int minExposure = 0;
    protected int maxExposure = 0;
    protected float exposureStep = 0.F;
    protected boolean zoomSupported = false;
    protected boolean exposureSupported = false;
    protected boolean autoFocusSupported = false;
    protected boolean hasFrontCamera = false;
    protected boolean hasBackCamera = false;
    protected int maxZoom = 0;
    protected int zoom = 0;
    protected ArrayList<Integer> zoomRatios;

    /**
     * A copy-on-write list, so the loops here iterate over a snapshot while a subclass clears it,
     * refills it or replaces the reference.
     */
    protected CopyOnWriteArrayList<PreviewSize> previewSizes = new CopyOnWriteArrayList<>();
    protected int previewState = 0;

    protected Context context = null;
    protected SurfaceTexture previewTexture = null;
    protected boolean previewRunning = false;

    public boolean isPreviewRunning() {
        return previewRunning;
    }

    public boolean hasPreviewSizes() {
        return previewSizes.size() != 0;
    }

    /**
     * This only records the size. An implementation's `open` decides later whether to use it.
     */
    public void setRequestedSize(int w, int h) {
        requestedWidth = w;
        requestedHeight = h;
    }

    /**
     * The requested size is stored even when the method returns false. It returns false when there
     * are no sizes, only one size, or the size is not listed, or when it equals the current
     * preview. For example, with 1280x720 and 640x480 listed and 1280x720 current, 640x480 calls
     * `setPreviewSize` and returns true, while 1280x720 returns false.
     */
    public boolean trySetPreviewSize(int w, int h) {
        requestedWidth = w;
        requestedHeight = h;
        if (!hasPreviewSizes() || previewSizes.size() == 1) return false;

        boolean found = false;
        for (PreviewSize r : previewSizes) {
            if (w == r.width && h == r.height) {
                if (w != previewWidth || h != previewHeight) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) return false;
        setPreviewSize(w, h);
        return true;
    }

    public int getOrientation() {
        if (orientationTracker != null)
            return orientationTracker.getOrientation();
        else
            return 0;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    public int getSensorOrientation() {
        return sensorOrientation;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    public boolean isZoomSupported() {
        return zoomSupported;
    }

    /**
     * Maps the exposure value onto a 0..100 scale, with `exposureStep` equal to 100/(max-min).
     * With min -12 and max 12 the step is about 4.17, so a value of 0 gives 50.
     */
    public float getExposureProgress() {
        return (this.exposureValue - minExposure) * exposureStep;
    }

    public ArrayList<Integer> getZoomRatios() {
        return zoomRatios;
    }

    public int getZoom() {
        return zoom;
    }

    abstract public void focusAt(float x, float y, android.graphics.Matrix transformMatrix);

    abstract public void setPreviewTexture(SurfaceTexture surfaceTexture);

    abstract public void setPreviewSize(int w, int h);

    abstract public void selectCamera(boolean front);

    abstract public void open();

    abstract public void flipCamera();

    abstract public void adjustExposure(int deltaExposure);

    abstract public void setZoom(int value);

    abstract public void toggleFlash();

    abstract public void release();

    /**
     * The tracker is created and enabled right away, so sensor events start arriving before any
     * camera is opened.
     */
    public void setCallbacks(CameraEventListener listener, PreviewSizeListener previewsize_listener) {
        this.listener = listener;
        this.orientationListener = previewsize_listener;
        orientationTracker = new OrientationTracker(context, this.orientationListener);
        orientationTracker.enable();
    }

    public void updateRotation() {
        if (orientationTracker != null)
            orientationTracker.dispatchRotation();
    }

    /**
     * Maps a touch point through `transformMatrix` into camera area coordinates, builds a 100x100
     * box centred on it, and returns it as a single area of weight 1000.
     */
    protected ArrayList<FocusArea> computeFocusAreas(float x, float y, android.graphics.Matrix transformMatrix) {
        float[] pts = new float[]{x, y};
        transformMatrix.mapPoints(pts);
        x = pts[0];
        y = pts[1];

        Rect focusRect = new Rect();
        focusRect.left = (int) x - 50;
        focusRect.right = (int) x + 50;
        focusRect.top = (int) y - 50;
        focusRect.bottom = (int) y + 50;

        // keep the 100x100 area inside the camera's -1000..1000 coordinate space
        if (focusRect.left < -1000) {
            focusRect.left = -1000;
            focusRect.right = focusRect.left + 100;
        } else if (focusRect.right > 1000) {
            focusRect.right = 1000;
            focusRect.left = focusRect.right - 100;
        }
        if (focusRect.top < -1000) {
            focusRect.top = -1000;
            focusRect.bottom = focusRect.top + 100;
        } else if (focusRect.bottom > 1000) {
            focusRect.bottom = 1000;
            focusRect.top = focusRect.bottom - 100;
        }
        ArrayList<FocusArea> focusAreas = new ArrayList<FocusArea>();
        focusAreas.add(new FocusArea(focusRect, 1000));
        return focusAreas;
    }

    public boolean isExposureSupported() {
        return exposureSupported;
    }

    public boolean isFlashSupported() {
        return flashSupported;
    }

    public boolean isAutoFocusSupported() {
        return autoFocusSupported;
    }

    /**
     * A rectangle and its weight, which the camera implementation turns into platform focus or
     * metering areas.
     */
    static class FocusArea {
        public Rect rect = null;
        int weight = 0;

        FocusArea(Rect pRect, int pWeight) {
            rect = pRect;
            weight = pWeight;
        }
    }
}
