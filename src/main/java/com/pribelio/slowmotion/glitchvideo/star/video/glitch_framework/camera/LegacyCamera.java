/*
 * Implements the camera operations on the `android.hardware.Camera` API. `selectCamera` chooses
 * the device index, and `open` acquires it, reads its capabilities, keeps only the preview sizes
 * found in the shared catalogue, picks an fps range and a preview size, then notifies the
 * listener. `setPreviewSize` stops the preview, applies the size, refreshes the exposure, zoom and
 * focus capabilities and restarts the preview. `setCallbacks` must run before `open` for the
 * orientation tracker to receive sensor data, and `setPreviewTexture` needs an opened camera. Most
 * failures are swallowed, and opening or preview-start errors reach the listener as
 * `onCameraError`.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("deprecation")
public class LegacyCamera extends CameraBase {
    // Members
    private static final String TAG = "LegacyCamera";

    /**
     * Null until `open` succeeds, and set back to null by `releaseCamera` or after a preview-start
     * failure.
     */
    private Camera camera = null;
    private int cameraId = 0;
    /**
     * Matches `FLASH_MODE_OFF`, so the first `toggleFlash` call turns the torch on.
     */
    private String flashMode = "off";
    /**
     * An empty string means no focus mode was chosen, and `applyFocusMode` then leaves the
     * device's mode alone.
     */
    private String focusMode = "";

    /**
     * Only records which facings exist. No camera is opened here.
     */
    LegacyCamera(Context context) {
        super(context);

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                hasFrontCamera = true;
            } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                hasBackCamera = true;
            }
        }
    }

    @Override
    public void open() {
        // Reopening first releases the device that is already held.
        if (camera != null) {
            releaseCamera();
        }

        try {
            // `Camera.open()` without an id falls back to the first back-facing camera, and
            // returns null when there is none.
            camera = Camera.open(cameraId);
            if (camera == null)
                camera = Camera.open();
            if (camera == null) {
                notifyError();
                return;
            }
        } catch (Exception err) {
            notifyError();
            return;
        }
        // Torch state is reset so that it matches `flashMode` on the newly opened device.
        torchOn = false;
        flashMode = "off";

        Camera.Parameters params = camera.getParameters();
        flashSupported = (params.getSupportedFlashModes() != null && params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH));
        camera.setParameters(params);

        // The device default size is stored here, and `setPreviewSize` later overwrites it.
        Camera.Size previewSize = params.getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        {
            // Sensor orientation and facing are passed to the tracker so that `dispatchRotation`
            // can compute the right rotation. The tracker exists only if `setCallbacks` ran before
            // `open`.
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            sensorOrientation = info.orientation;
            frontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (orientationTracker != null) {
                orientationTracker.setSensorOrientation(sensorOrientation);
                orientationTracker.setFrontFacing(frontFacing);
            }
        }

        // Keeps only catalogue entries whose exact width and height the device supports. The
        // entries kept are the catalogue's own `PreviewSize` objects.
        List<Camera.Size> supportedPreviewSizes = params.getSupportedPreviewSizes();
        previewSizes.clear();
        for (Camera.Size option : supportedPreviewSizes) {
            for (PreviewSize r : allPreviewSizes) {
                if (r.width == option.width && r.height == option.height) {
                    previewSizes.add(r);
                }
            }
        }
        List<int[]> supportedPreviewFps = getSupportedFpsRanges();
        if (supportedPreviewFps != null) {
            // prefer the best range whose upper bound stays at or below 30 fps
            int currentMax = -1;
            int currentMaxLow = -1;
            int currentMin = -1;
            int currentMinLow = -1;
            for (int[] s : supportedPreviewFps) {
                if (s[0] > currentMin && s[1] >= currentMax) {
                    currentMinLow = s[0];
                    currentMaxLow = s[1];
                }
                if (s[1] > currentMax) {
                    currentMinLow = s[0];
                    currentMaxLow = s[1];
                }
                if (s[1] <= 30000) {
                    currentMax = currentMaxLow;
                    currentMin = currentMinLow;
                }
            }
            if (currentMin != -1)
                applyFpsRange(currentMin, currentMax);
            else if (currentMinLow != -1)
                applyFpsRange(currentMinLow, currentMaxLow);
            int _result[] = new int[2];
            params.getPreviewFpsRange(_result);
        }
        // Sorted by height, tallest first, so index 0 is the tallest supported size. The requested
        // size is used only when it is listed, and otherwise the tallest is used.
        if (hasPreviewSizes()) {
            ArrayList<PreviewSize> sorted_preview_sizes = new ArrayList<>(previewSizes);
            Collections.sort(sorted_preview_sizes, (new Comparator() {
                @Override
                public int compare(Object r1, Object r2) {
                    return compareSizes((PreviewSize) r1, (PreviewSize) r2);
                }

                public int compareSizes(PreviewSize r1, PreviewSize r2) {
                    if (r1.height < r2.height) return 1;
                    return -1;
                }
            }));
            previewSizes = new CopyOnWriteArrayList<>(sorted_preview_sizes);
            if (requestedHeight > 0 && requestedWidth > 0) {
                boolean size_found = false;
                for (PreviewSize r : previewSizes) {
                    if (requestedWidth == r.width && requestedHeight == r.height)
                        size_found = true;
                }
                if (size_found) {
                    setPreviewSize(requestedWidth, requestedHeight);
                } else {
                    setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
                }
            } else {
                setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
            }
        } else {
            // No catalogue size matched, so the device's preferred video size is used. Without
            // one, the largest area within 4096x2160 is picked. For example, with 4608x3456,
            // 1920x1080, 3840x2160 the first loop skips to 1920x1080 and the second picks
            // 3840x2160.
            Camera.Size s = params.getPreferredPreviewSizeForVideo();
            if (s == null) {
                int i = 0;
                s = supportedPreviewSizes.get(0);
                while ((s.width > 4096 || s.height > 2160) && i < supportedPreviewSizes.size()) {
                    ++i;
                    s = supportedPreviewSizes.get(i);
                }
                while (i < supportedPreviewSizes.size()) {
                    if (supportedPreviewSizes.get(i).width <= 4096 && supportedPreviewSizes.get(i).height <= 2160) {
                        if (s.width * s.height < supportedPreviewSizes.get(i).width * supportedPreviewSizes.get(i).height)
                            s = supportedPreviewSizes.get(i);
                    }
                    ++i;
                }
                setPreviewSize(s.width, s.height);
            } else {
                setPreviewSize(s.width, s.height);
            }
        }
        // Pushes a rotation update using the newly set sensor orientation, then signals ready and
        // started in that order.
        updateRotation();
        if (listener != null)
            listener.onCameraReady();
        if (listener != null)
            listener.onPreviewStarted();
        previewState = 0;
    }

    /**
     * Reads fresh parameters so no earlier changes are overwritten.
     */
    private void applyFpsRange(int min, int max) {
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFpsRange(min, max);
        camera.setParameters(params);
    }

    /**
     * Returns null when the device's parameter string cannot be parsed, and `open` then skips fps
     * selection.
     */
    private List<int[]> getSupportedFpsRanges() {
        Camera.Parameters params = camera.getParameters();
        try {
            List<int[]> res = params.getSupportedPreviewFpsRange();
            return res;
        } catch (java.lang.StringIndexOutOfBoundsException err) {
        }
        return null;
    }

    @Override
    public void setPreviewSize(int w, int h) {
        // The preview is stopped before its size changes. Exceptions are ignored, so this also
        // works when no preview is running.
        stopPreviewSafely();

        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(w, h);
        camera.setParameters(params);
        previewWidth = w;
        previewHeight = h;

        // Both limits being 0 means no exposure compensation. Otherwise the step spreads the full
        // range over 100 progress units, for example about 4.17 per unit for -12..12.
        minExposure = params.getMinExposureCompensation();
        maxExposure = params.getMaxExposureCompensation();
        if (minExposure == 0 && maxExposure == 0) {
            exposureSupported = false;
        } else {
            exposureStep = 100.0F / (maxExposure - minExposure);
            exposureSupported = true;
        }

        zoomSupported = params.isZoomSupported();
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        autoFocusSupported = supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);

        // The flag records a continuous-video match. Auto focus is the fallback, and with neither
        // available `focusMode` stays empty.
        boolean has_continuous_picture = false;
        focusMode = "";
        for (String mode : supportedFocusModes) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                focusMode = mode;
                has_continuous_picture = true;
                break;
            }
        }
        if (!has_continuous_picture) {
            if (autoFocusSupported)
                focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        }
        applyFocusMode();

        startPreview();

        // `startPreview` may have released the camera and set it to null on failure.
        if (camera != null)
            camera.cancelAutoFocus();

        // Uses the parameters read before the preview restart. The stored zoom is reset to 0 on
        // every size change.
        if (zoomSupported) {
            maxZoom = params.getMaxZoom();
            zoomRatios = (ArrayList<Integer>) params.getZoomRatios();
        }
        zoom = 0;
        if (listener != null)
            listener.onPreviewError();

        // The request is cleared so that a later `open` without a new request falls back to the
        // tallest size.
        requestedWidth = 0;
        requestedHeight = 0;
    }

    /**
     * A RuntimeException releases the camera, drops the reference and reports onCameraError.
     */
    private void startPreview() {
        try {
            if (camera != null)
                camera.startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            try {
                camera.release();
            } catch (Exception err) {
            }
            camera = null;
            notifyError();
        }
    }

    /**
     * Focus and metering areas are cleared before the mode changes, so no old touch area carries
     * over.
     */
    private void applyFocusMode() {
        clearFocusAreas();
        if (!focusMode.equals("")) {
            Camera.Parameters params = camera.getParameters();
            params.setFocusMode(focusMode);
            camera.setParameters(params);
        }
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            if (camera == null) return;
            previewRunning = true;
            camera.setPreviewTexture(surfaceTexture);
            previewTexture = surfaceTexture;
            startPreview();
        } catch (IOException ignore) {
        }
    }

    @Override
    public void selectCamera(boolean front) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            } else if (!front && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
    }

    @Override
    public void flipCamera() {
        // Cycles to the next index, for example from 1 to 0 with two cameras. With a single camera
        // the index does not change, and the method reports `onFacingChanged(false)`.
        int newCamId = (cameraId + 1) % Camera.getNumberOfCameras();
        if (cameraId == newCamId) {
            if (listener != null)
                listener.onFacingChanged(false);
            return;
        }
        cameraId = newCamId;
        releaseCamera();
        // `open` applies the preview size and notifies ready and started again before the texture
        // is rebound below.
        open();
        try {
            camera.setPreviewTexture(previewTexture);
            startPreview();
        } catch (IOException | NullPointerException e) {
            try {
                if (camera != null) {
                    camera.release();
                }
            } catch (Exception err) {
            }
            camera = null;
        }
        if (listener != null)
            listener.onFacingChanged(true);
    }

    @Override
    public void adjustExposure(int deltaExposure) {
        if (exposureSupported) {
            if (camera != null) {
                // This works out to `exposureValue + deltaExposure / exposureStep`, clamped to the
                // device range. With a step of about 4.17, a value of 0 and a delta of 10 give
                // 2.4, and (int)2.4 = 2 is sent. The stored fraction is kept, so small deltas add
                // up over several calls.
                float newValue = (this.exposureValue * this.exposureStep + deltaExposure) / this.exposureStep;
                if (newValue > maxExposure)
                    newValue = maxExposure;
                if (newValue < minExposure)
                    newValue = minExposure;
                if (exposureValue != newValue) {
                    exposureValue = newValue;
                    Camera.Parameters params = camera.getParameters();
                    params.setExposureCompensation((int) exposureValue);
                    camera.setParameters(params);
                }
            }
        }
        // The listener is told on every call, even when nothing changed.
        if (listener != null)
            listener.onSceneChanged(exposureSupported);
    }

    @Override
    public void focusAt(float x, float y, Matrix matrix) {
        if (!autoFocusSupported || camera == null) {
            if (listener != null)
                listener.onAutoFocusChanged(false);
            return;
        }

        ArrayList<FocusArea> focusAreas = computeFocusAreas(x, y, matrix);

        // Any running focus pass is cancelled, and exposure is locked so metering does not shift
        // while the lens moves.
        camera.cancelAutoFocus();
        applyAutoExposureLock(true);

        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);

        clearFocusAreas();

        List<Camera.Area> cameraFocusAreas = new ArrayList<>();
        for (FocusArea r : focusAreas) {
            Camera.Area cam_area = new Camera.Area(r.rect, r.weight);
            cameraFocusAreas.add(cam_area);
        }

        {
            Camera.Parameters camParams = camera.getParameters();
            String cam_mode = camParams.getFocusMode();
            // Focus areas are set only when the device accepts them and the mode honours them.
            // Otherwise the areas are used for metering alone, when metering areas are supported.
            if (camParams.getMaxNumFocusAreas() != 0 &&
                    cam_mode != null &&
                    (cam_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                            cam_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO) ||
                            cam_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                            cam_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))) {
                camParams.setFocusAreas(cameraFocusAreas);
                if (camParams.getMaxNumMeteringAreas() != 0)
                    camParams.setMeteringAreas(cameraFocusAreas);
                camera.setParameters(camParams);
            } else if (camParams.getMaxNumMeteringAreas() != 0) {
                camParams.setMeteringAreas(cameraFocusAreas);
                camera.setParameters(camParams);
            }
        }
        camera.autoFocus(
                new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera cam) {
                        if (listener != null)
                            listener.onAutoFocusChanged(success);
                        camera.cancelAutoFocus();
                        clearFocusAreas();
                        applyAutoExposureLock(false);
                    }
                });
    }

    @Override
    public void setZoom(int value) {
        try {
            if (zoomSupported) {
                // Clamps to 0..maxZoom, so with a `maxZoom` of 30 a value of 45 becomes 30.
                // Parameters are written only when the value changes.
                if (value < 0)
                    value = 0;
                else if (value > maxZoom)
                    value = maxZoom;
                if (zoom != value) {
                    zoom = value;
                    Camera.Parameters params = camera.getParameters();
                    params.setZoom(value);
                    camera.setParameters(params);
                }
            }
            clearFocusAreas();
        } catch (Exception err) {

        }
        if (listener != null)
            listener.onZoomChanged(zoomSupported);
    }

    @Override
    public void toggleFlash() {
        // Alternates between off and torch. The listener hears whether flash exists even when
        // nothing changed.
        if (flashSupported) {
            Camera.Parameters params = camera.getParameters();
            if (flashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                flashMode = Camera.Parameters.FLASH_MODE_TORCH;
                torchOn = true;
            } else {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
                torchOn = false;
            }
            params.setFlashMode(flashMode);
            camera.setParameters(params);
        }
        if (listener != null)
            listener.onFlashAvailable(flashSupported);
    }

    private void stopPreviewSafely() {
        try {
            camera.stopPreview();
        } catch (Exception err) {
        }
    }

    /**
     * Stops and releases the device. The reference is cleared only when both calls succeed.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception err) {
        }
    }

    private void notifyError() {
        if (listener != null)
            listener.onCameraError();
    }

    @Override
    public void release() {
        torchOn = false;
        if (orientationTracker != null) {
            orientationTracker.disable();
            orientationTracker = null;
        }
        previewRunning = false;
        releaseCamera();
        if (listener != null)
            listener.onCameraClosed();
    }

    /**
     * Runs only when auto focus is supported. Passing null hands area selection back to the
     * device, and parameters are written only when one kind of area was cleared.
     */
    private void clearFocusAreas() {
        try {
            if (autoFocusSupported) {
                Camera.Parameters params = camera.getParameters();
                boolean changed = false;
                if (params.getMaxNumFocusAreas() > 0) {
                    params.setFocusAreas(null);
                    changed = true;
                }
                if (params.getMaxNumMeteringAreas() > 0) {
                    params.setMeteringAreas(null);
                    changed = true;
                }
                if (changed)
                    camera.setParameters(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing on devices without an auto-exposure lock.
     */
    private void applyAutoExposureLock(boolean value) {
        Camera.Parameters params = camera.getParameters();
        if (params.isAutoExposureLockSupported()) {
            params.setAutoExposureLock(value);
            camera.setParameters(params);
        }
    }

}
