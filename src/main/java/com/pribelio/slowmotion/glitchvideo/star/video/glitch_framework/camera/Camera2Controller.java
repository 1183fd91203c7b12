/*
 * Runs a Camera2 device for video preview. open() starts a background handler thread and opens the
 * selected camera, and its onOpened callback picks a preview size from the device's SurfaceTexture
 * output sizes. Setting a size, or the first preview texture, rebuilds a capture session whose
 * record-template request builder targets a surface wrapping that texture. Once the session is
 * configured it gets AF regions, a repeating request and an AE fps range. Exposure, zoom, focus
 * and torch controls then change the shared captureRequestBuilder and send it again as a repeating
 * request or a one-shot capture. Capability flags, sizes and zoom ratios live in inherited
 * CameraBase fields, results go to the listener, and release() closes the session, device and
 * thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2Controller extends CameraBase {
    /**
     * Set in onOpened and cleared on disconnect, error or closeCamera. createPreviewSession and
     * onConfigured stop early while it is null.
     */
    private CameraDevice cameraDevice;

    /**
     * Null until onConfigured runs. startRepeating and captureStill do nothing while it is null.
     */
    private CameraCaptureSession captureSession;
    /**
     * Replaced by a new builder for every session. Each control method changes it in place.
     * adjustExposure, focusAt and toggleFlash use it without a null check, so a session must have
     * been built first.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Wraps previewTexture. It is released and replaced for each new session and released in
     * release().
     */
    private Surface previewSurface;
    private HandlerThread backgroundThread;
    /**
     * Created in open() and cleared in stopBackgroundThread. It receives the device state
     * callbacks and every submitted request.
     */
    private Handler backgroundHandler;
    private CameraCharacteristics cameraCharacteristics;
    /**
     * Mutable holder whose width and height feed setDefaultBufferSize. It stays 1920x1080 until
     * setPreviewSize changes it.
     */
    private PreviewSize previewSize = new PreviewSize(1920, 1080);
    private CameraManager cameraManager;
    private static final String TAG = "Camera2Controller";
    /**
     * Holds either FLASH_MODE_OFF or FLASH_MODE_TORCH. openCamera resets it, and it is copied into
     * every new builder.
     */
    private int flashMode = CaptureRequest.FLASH_MODE_OFF;

    /**
     * The constructor chooses it, selectCamera and flipCamera change it, and openCamera and
     * configureSizes read it.
     */
    private String cameraId;

    @Override
    public void open() {
        // The thread must exist before openCamera, because openCamera passes its handler to
        // receive the device callbacks.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        openCamera();
    }

    private void openCamera() {
        flashMode = CaptureRequest.FLASH_MODE_OFF;
        torchOn = false;
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            // Zeroing the stored dimensions keeps setPreviewSize's same-size check from skipping
            // the first size chosen after opening.
            previewHeight = 0;
            previewWidth = 0;
            CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    cameraDevice = camera;
                    try {
                        // Any exception while choosing sizes or building the session is reported
                        // only as onCameraError.
                        configureSizes();
                    } catch (Exception e) {
                        listener.onCameraError();
                    }
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    listener.onCameraError();
                }
            };
            // Opening is asynchronous. The lines below run before onOpened and read facing and
            // orientation from the characteristics fetched above.
            cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);

            Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            // A missing FLASH_INFO_AVAILABLE entry counts as no flash.
            flashSupported = (flashAvailable == null) ? false : flashAvailable;
            sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            frontFacing = (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT);
            if (orientationTracker != null) {
                orientationTracker.setSensorOrientation(sensorOrientation);
                orientationTracker.setFrontFacing(frontFacing);
            }
            updateRotation();

        } catch (CameraAccessException e) {

        }
    }

    /**
     * Does nothing until a texture exists. Otherwise it submits the current request once more,
     * closes the old session, and builds a session sized from previewSize.
     */
    private void recreateSession() {
        if (previewTexture == null) {
            return;
        }
        if (captureSession != null) {
            startRepeating();
            captureSession.close();
            captureSession = null;
        }
        createPreviewSession(previewTexture);
    }

    private void configureSizes() {
        try {
            cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {

        }
        // These sizes are the ones the device can stream into a SurfaceTexture. Only the ones that
        // also appear in allPreviewSizes are kept, and a size listed twice there is added twice.
        Size[] sizes = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);

        previewSizes.clear();
        for (Size size : sizes) {
            for (PreviewSize s : allPreviewSizes) {
                if (s.width == size.getWidth() && s.height == size.getHeight()) {
                    previewSizes.add(s);
                }
            }
        }
        previewState = 0;
        if (!hasPreviewSizes()) {
            // pick the largest output size that fits within 4096x2160
            int pos = 0;
            // Walks pos forward to the first size that fits the bound. The second loop then moves
            // it to any larger fitting area. Example: with 4032x3024, 3840x2160 and 1920x1080, the
            // first loop stops at 3840x2160, whose height fits, and 1920x1080 never replaces it.
            for (int i = 0, max = sizes.length; i < max; ++i) {
                if (sizes[pos].getWidth() <= 4096 && sizes[pos].getHeight() <= 2160) {
                    break;
                }
                ++pos;
            }
            for (int i = 0, max = sizes.length; i < max; ++i) {
                if (sizes[i].getWidth() <= 4096
                        && sizes[i].getHeight() <= 2160 &&
                        ((sizes[pos].getWidth() * sizes[pos].getHeight()) < (sizes[i].getWidth() * sizes[i].getHeight()))
                ) {
                    pos = i;
                }
            }
            setPreviewSize(sizes[pos].getWidth(), sizes[pos].getHeight());
        } else {
            ArrayList<PreviewSize> list = new ArrayList<>(previewSizes);
            // Sorts by height, tallest first. For heights 720, 2160 and 1080 the order becomes
            // 2160, 1080, 720, so get(0) is the tallest size.
            Collections.sort(list, new Comparator<PreviewSize>() {
                @Override
                public int compare(PreviewSize o1, PreviewSize o2) {
                    return compareSizes(o1, o2);
                }

                public int compareSizes(PreviewSize bigger, PreviewSize smaller) {
                    if (bigger.height < smaller.height) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });
            previewSizes = new CopyOnWriteArrayList<>(list);

            // A requested size is used only if it matches a listed size exactly. Example: 1280x720
            // is used when it is listed, while 1000x1000 falls back to the tallest size.
            if (requestedHeight > 0 && requestedWidth > 0) {
                boolean found = false;
                for (PreviewSize s : previewSizes) {
                    if (requestedWidth == s.width && requestedHeight == s.height) {
                        found = true;
                    }
                }
                if (found) {
                    setPreviewSize(requestedWidth, requestedHeight);
                } else {
                    setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
                }
            } else {
                setPreviewSize(previewSizes.get(0).width, previewSizes.get(0).height);
            }
        }

        // Called after setPreviewSize returns. The session it started may still be configuring.
        listener.onPreviewStarted();
    }

    /**
     * Chooses an AE target fps range. Ranges with an upper bound of at most 30 update the high
     * pair, which wins over the overall max pair. Example: [15,30], [30,30] gives [30,30].
     */
    private void applyFpsRange() {
        Range<Integer>[] fpsRanges = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges != null) {
            int high_fps_lower = -1, high_fps_upper = -1;
            int max_fps_lower = -1, max_fps_upper = -1;
            // Trace for [15,30], [30,30], [30,60]: after [15,30] both pairs are 15-30. [30,30] has
            // a larger lower bound, so both become 30-30. [30,60] raises only the max pair. The
            // result is 30-30, so a range whose upper bound is 30 or less wins over a faster one.
            for (Range<Integer> r : fpsRanges) {
                if (r.getLower() > high_fps_lower && r.getUpper() >= high_fps_upper) {
                    max_fps_lower = r.getLower();
                    max_fps_upper = r.getUpper();
                }
                if (r.getUpper() > high_fps_upper) {
                    max_fps_lower = r.getLower();
                    max_fps_upper = r.getUpper();
                }
                if (r.getUpper() <= 30) {
                    high_fps_lower = max_fps_lower;
                    high_fps_upper = max_fps_upper;
                }
            }

            Range<Integer> chosenRange = null;
            if (high_fps_lower != -1) {
                chosenRange = new Range<>(high_fps_lower, high_fps_upper);
            } else if (max_fps_lower != -1) {
                chosenRange = new Range<>(max_fps_lower, max_fps_upper);
            }

            // If the array is empty, chosenRange stays null and is set as null.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, chosenRange);
            startRepeating();
        }
    }

    /**
     * Sets the AF mode and submits it with the trigger IDLE. It then sends START in one single
     * capture and puts IDLE back, so the repeating request does not restart focus on every frame.
     */
    private void triggerAutoFocus(int afState) {
        if (captureRequestBuilder != null) {
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, afState);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            startRepeating();

            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureStill();

            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updateMeteringRegions();
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {
        // Same size: the session is not rebuilt, and requestedWidth and requestedHeight are not
        // cleared.
        if (previewWidth == width && previewHeight == height) {
            return;
        }
        previewSize.width = width;
        previewWidth = width;
        previewSize.height = height;
        previewHeight = height;

        // The session is torn down and rebuilt so the texture buffer takes the new dimensions. The
        // rebuild happens only if a texture is already set.
        stopPreview();
        recreateSession();

        CameraCharacteristics characteristics = null;
        try {
            characteristics = cameraManager.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {

        }
        Range<Integer> exposureRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

        minExposure = exposureRange.getLower();
        maxExposure = exposureRange.getUpper();
        // A compensation range of [0,0] means the device has no exposure compensation.
        if (minExposure == 0 && maxExposure == 0) {
            exposureSupported = false;
        } else {
            // Maps the device range onto 100 units. Example: -12 to 12 gives a step of 100/24,
            // about 4.17 units per index.
            exposureStep = 100.0f / (maxExposure - minExposure);
            exposureSupported = true;
        }

        int[] availableAfModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        autoFocusSupported = false;
        if (availableAfModes != null) {
            for (int mode : availableAfModes) {
                if (mode == CaptureRequest.CONTROL_AF_MODE_AUTO) {
                    autoFocusSupported = true;
                }
            }
        }

        // Continuous-video AF is preferred, and a one-time AUTO trigger is the fallback. Both go
        // through triggerAutoFocus, which does nothing while the builder is null.
        boolean set = false;
        if (availableAfModes != null) {
            for (int mode : availableAfModes) {
                if (mode == CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO) {
                    triggerAutoFocus(mode);
                    set = true;
                    break;
                }
            }
        }
        if (!set && autoFocusSupported) {
            triggerAutoFocus(CaptureRequest.CONTROL_AF_MODE_AUTO);
        }

        float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        zoomSupported = (maxZoom > 1f);
        if (zoomSupported) {
            double d = maxZoom;
            // Uses 20 levels per doubling of zoom, and the small offset keeps an exact power of
            // two from rounding down. Example: maxZoom 4 gives 40 levels with a step of about
            // 1.035. zoomRatios becomes 100, then 39 rising values up to about 386, then 400: 41
            // entries in all, and this.maxZoom is 40.
            int exponential_levels = (int) (Math.log(1e-11 + d) * 20.0 / Math.log(2.0));
            double last = 1.0;
            double max_digital = Math.pow(d, 1.0 / exponential_levels);
            zoomRatios = new ArrayList<>();
            zoomRatios.add(100);
            for (int i = 0; i < exponential_levels - 1; ++i){// -1 as we insert reference and final zoomFactor manually
                double zoom_factor = last * max_digital;
                zoomRatios.add((int) (100.0 * zoom_factor));
                last = zoom_factor;
            }
            zoomRatios.add((int) (maxZoom * 100.0f));
            zoomRatios.size();
            this.maxZoom = zoomRatios.size() - 1;
        } else {
            zoomRatios = null;
        }
        // The index goes back to 0, which matches the new builder because it has no crop region
        // yet.
        zoom = 0;
        if (listener != null) {
            listener.onPreviewError();
        }
        // Clearing the request means a later configureSizes picks the tallest size unless a new
        // size is requested.
        requestedWidth = 0;
        requestedHeight = 0;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture texture) {
        // Only the first texture is taken. Later calls are ignored until release() sets
        // previewTexture back to null.
        if (previewTexture == null) {
            previewRunning = true;
            previewTexture = texture;
            recreateSession();
        }
    }

    @Override
    public void flipCamera() {
        closeCamera();

        final String oldId = cameraId;

        CameraManager manager = (CameraManager) context.getSystemService(context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            // Picks the first camera whose facing differs from the current one. If none exists,
            // cameraId is unchanged, and the same camera is reopened on the existing handler
            // thread.
            for (String id : manager.getCameraIdList()) {
                if (!Objects.equals(manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING), characteristics.get(CameraCharacteristics.LENS_FACING))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
        }
        // Report whether a camera with another facing was found
        if (Objects.equals(cameraId, oldId)) {
            openCamera();
            listener.onFacingChanged(false);
        } else {
            openCamera();
            listener.onFacingChanged(true);
        }
    }

    /**
     * Scans every camera. Each camera that is not front-facing overwrites cameraId, so the last
     * such id in the list becomes the default. If the device has only front cameras, cameraId
     * stays unset.
     */
    Camera2Controller(Context context) {
        super(context);
        cameraManager = (CameraManager) context.getSystemService(context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                if (c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    hasFrontCamera = true;
                } else {
                    if (c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        hasBackCamera = true;
                    }
                    cameraId = id;
                    frontFacing = false;
                }
            }
        } catch (CameraAccessException e) {

        }
    }

    @Override
    public void adjustExposure(int dir) {
        if (exposureSupported) {
            // This works out to exposureValue plus dir divided by exposureStep, so dir is in the
            // 0-100 units. Example: step 4.17, value 0 and dir 10 give f of about 2.4. The value
            // is clamped to the device range, and (int) sends 2 to the device.
            float f = (((exposureValue * exposureStep + dir)) / exposureStep);
            if (f > maxExposure) {
                f = maxExposure;
            }
            if (f < minExposure) {
                f = minExposure;
            }

            // The change is applied only when the value changes and the current builder already
            // holds a compensation entry.
            if (exposureValue != f && captureRequestBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) != null) {
                exposureValue = f;
                captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, (int) f);
                startRepeating();
            }
        }
        // The listener hears whether exposure is supported, even when nothing changed.
        listener.onSceneChanged(exposureSupported);
    }

    @Override
    public void focusAt(float x, float y, Matrix matrix) {
        if (autoFocusSupported) {
            ArrayList<FocusArea> focusAreas = computeFocusAreas(x, y, matrix);
            // First cancels any AF run in progress and resets the AF regions, then adds the tapped
            // areas.
            runPrecaptureSequence();
            updateMeteringRegions();

            Rect activeArea = getActiveArea();

            MeteringRectangle[] meteringRectangles = new MeteringRectangle[focusAreas.size()];
            int idx = 0;
            // The tapped areas are set as AF regions only when the device supports at least one AF
            // region.
            int max = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            if (max > 0) {
                for (FocusArea r : focusAreas) {
                    meteringRectangles[idx] = toMeteringRectangle(activeArea, r);
                    idx++;
                }
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangles);
            }
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            startRepeating();

            // Same one-capture START and then IDLE pattern as triggerAutoFocus. The
            // updateMeteringRegions call afterwards replaces the AF regions with one rectangle
            // covering the whole active area.
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureStill();

            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            updateMeteringRegions();
        }
        listener.onAutoFocusChanged(autoFocusSupported);
    }

    @Override
    public void setZoom(int index) {
        //set zoom
        try {
            if (zoomSupported) {
                // Clamps the index into zoomRatios. zoomRatios holds ratios times 100, so an entry
                // of 200 gives a ratio of 2.0.
                if (index < 0) index = 0;
                if (index >= zoomRatios.size()) index = zoomRatios.size() - 1;

                float ratio = (float) zoomRatios.get(index).intValue() / 100;
                if (zoom != index) {
                    zoom = index;
                    Rect cropRegion = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    int cropW = cropRegion.width() / 2;
                    int cropH = cropRegion.height() / 2;
                    int hCropW = (int) (cropRegion.width() / (ratio * 2.0));
                    int hCropH = (int) (cropRegion.height() / (ratio * 2.0));
                    // Crops a centred region 1/ratio the size of the active array. Example:
                    // 4000x3000 at ratio 2.0 gives Rect(1000, 750, 3000, 2250).
                    Rect zoomedRegion = new Rect(cropW - hCropW, cropH - hCropH, cropW + hCropW, cropH + hCropH);
                    captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomedRegion);

                    startRepeating();
                }

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Recomputes the AF region so it matches the new crop, which getActiveArea now returns.
        updateMeteringRegions();
        listener.onZoomChanged(zoomSupported);
    }

    @Override
    public void toggleFlash() {
        if (flashSupported) {
            if (flashMode == CaptureRequest.FLASH_MODE_OFF) {
                torchOn = true;
                flashMode = CaptureRequest.FLASH_MODE_TORCH;
            } else {
                torchOn = false;
                flashMode = CaptureRequest.FLASH_MODE_OFF;
            }
            // Sent at once as the repeating request. flashMode also carries the torch state into
            // any later session, because each new builder copies it.
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
            try {
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            } catch (CameraAccessException e) {
                //dont do anything
            }
        }
        listener.onFlashAvailable(flashSupported);
    }

    private void stopPreview() {
        try {
            if (captureSession != null) {
                // Unlike closeCamera, this stops the repeating request before closing, and it
                // leaves the device open.
                captureSession.stopRepeating();
                captureSession.close();
                captureSession = null;
            }
        } catch (CameraAccessException e) {

        }
    }

    private void closeCamera() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    @Override
    public void release() {
        torchOn = false;
        previewRunning = false;
        // Clearing the texture lets setPreviewTexture accept a new one after reopening.
        previewTexture = null;
        if (previewSurface != null) {
            previewSurface.release();
        }
        previewSurface = null;
        if (orientationTracker != null) {
            orientationTracker.disable();
        }
        // The camera is closed before the thread stops, so its handler is still there while the
        // device shuts down.
        closeCamera();
        stopBackgroundThread();
        if (listener != null) {
            listener.onCameraClosed();
        }
    }

    private void stopBackgroundThread() {
        try {
            if (backgroundThread != null) {
                // quitSafely lets messages already queued finish running, and join blocks until
                // the thread has exited. If join is interrupted, the fields stay set.
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            }
        } catch (InterruptedException e) {

        }
    }

    private void createPreviewSession(SurfaceTexture texture) {
        if (texture == null) {
            return;
        }
        try {
            // The buffer size is applied even when the device is not open yet, so the texture
            // keeps the chosen size.
            texture.setDefaultBufferSize(previewSize.width, previewSize.height);
            if (cameraDevice == null) {
                return;
            }
            // Each session gets a new builder, so earlier request settings such as crop and
            // exposure do not carry over. The flash mode is set again from flashMode.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            captureRequestBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, CameraMetadata.CONTROL_CAPTURE_INTENT_VIDEO_RECORD);
            captureRequestBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
            if (previewSurface != null) {
                captureRequestBuilder.removeTarget(previewSurface);
                previewSurface.release();
                previewSurface = null;
            }
            previewSurface = new Surface(texture);

            try {
                // Passing a null handler makes the session callbacks run on the calling thread's
                // looper. On the onOpened path, that is the background thread.
                cameraDevice.createCaptureSession(Collections.singletonList(previewSurface),
                        new CameraCaptureSession.StateCallback() {
                            @Override
                            public void onConfigured(@NonNull CameraCaptureSession session) {
                                // If the camera was closed while the session was configuring, the
                                // new session is ignored.
                                if (cameraDevice == null) {
                                    return;
                                }
                                captureSession = session;
                                if (previewSurface == null) {
                                    previewSurface = new Surface(previewTexture);
                                }
                                // The surface becomes a target only after configuration. Every
                                // request sent before this point is skipped, because
                                // captureSession is still null.
                                captureRequestBuilder.addTarget(previewSurface);

                                captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                                updateMeteringRegions();
                                // The request is submitted before applyFpsRange and again inside
                                // it, so the preview starts even when the fps ranges are missing.
                                startRepeating();
                                applyFpsRange();

                                if (listener != null) {
                                    listener.onCameraReady();
                                }
                            }

                            @Override
                            public void onConfigureFailed(@NonNull CameraCaptureSession session) {

                            }
                        }, null);
            } catch (Exception e) {

            }

        } catch (CameraAccessException e) {

        }
    }

    /**
     * Sets one AF region covering the active area from its origin, but only when the device allows
     * AF regions, and then submits the request again.
     */
    private void updateMeteringRegions() {
        Rect activeArea = getActiveArea();

        if (activeArea.width() > 0 && activeArea.height() > 0) {
            int max_af_rgns;
            max_af_rgns = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            boolean update = false;
            if (max_af_rgns > 0) {
                MeteringRectangle[] focusAreas = new MeteringRectangle[1];
                focusAreas[0] = new MeteringRectangle(0, 0, activeArea.width() - 1, activeArea.height() - 1, 0);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, focusAreas);
                update = true;
            }
            if (update)
                startRepeating();
        }
    }

    private void runPrecaptureSequence() {
        // Sends CANCEL in a single capture, then goes back to IDLE, so the cancel is not repeated
        // on every frame.
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
        captureStill();
        captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        startRepeating();
    }

    private void captureStill() {
        try {
            if (captureSession != null) {
                // One-shot request with no result callback. Any exception is swallowed.
                captureSession.capture(captureRequestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception e) {

        }
    }

    private void startRepeating() {
        try {
            if (captureSession != null) {
                // Replaces the session's repeating request with the builder's current state.
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception e) {

        }
    }

    private Rect getActiveArea() {
        Rect activeArea = null;
        if (captureRequestBuilder != null) {
            // The crop set by setZoom takes precedence. A builder without a crop falls back to the
            // sensor's full active array.
            activeArea = captureRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
        }
        if (activeArea == null) {
            activeArea = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // Moves the array to the origin. Example: (8, 8, 4008, 3008) becomes (0, 0, 4000,
            // 3000).
            activeArea.right -= activeArea.left;
            activeArea.left = 0;
            activeArea.bottom -= activeArea.top;
            activeArea.top = 0;
        }
        return activeArea;
    }

    private MeteringRectangle toMeteringRectangle(Rect activeArea, FocusArea focusArea) {
        Rect rect = mapRect(activeArea, focusArea.rect);
        return new MeteringRectangle(rect, focusArea.weight);
    }

    private Rect mapRect(Rect activeArea, Rect rect) {
        // Focus coordinates run from -1000 to 1000 and become fractions from 0 to 1. Example:
        // (-100, -100, 100, 100) on a 4000x3000 area at the origin maps to (1799, 1349, 2199,
        // 1649).
        double l = (rect.left + 1000) / 2000.0;
        double t = (rect.top + 1000) / 2000.0;
        double r = (rect.right + 1000) / 2000.0;
        double b = (rect.bottom + 1000) / 2000.0;

        int left = (int) (activeArea.left + l * (activeArea.width() - 1));
        int right = (int) (activeArea.left + r * (activeArea.width() - 1));
        int top = (int) (activeArea.top + t * (activeArea.height() - 1));
        int bottom = (int) (activeArea.top + b * (activeArea.height() - 1));

        // The clamps keep every edge inside the active area, even for coordinates outside -1000 to
        // 1000.
        left = Math.max(left, activeArea.left);
        right = Math.max(right, activeArea.left);
        top = Math.max(top, activeArea.top);
        bottom = Math.max(bottom, activeArea.top);

        left = Math.min(left, activeArea.right);
        right = Math.min(right, activeArea.right);
        top = Math.min(top, activeArea.bottom);
        bottom = Math.min(bottom, activeArea.bottom);

        return new Rect(left, top, right, bottom);
    }

    @Override
    public void selectCamera(boolean front) {
        try {
            // The last matching id wins. If nothing matches, cameraId stays as it was, and the
            // camera is not reopened here.
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics c = cameraManager.getCameraCharacteristics(id);
                if (front && c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                    cameraId = id;
                } else if (!front && c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                }
            }
        } catch (CameraAccessException e) {

        }
    }
}
