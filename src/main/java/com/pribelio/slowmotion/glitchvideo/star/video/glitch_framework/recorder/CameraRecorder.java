/*
 * Runs a camera preview and optional recording pipeline on a private looper thread. Public methods
 * post messages to a RecorderHandler, or queue them in pendingMessages until run has created the
 * handler, and the handler calls the private methods on that thread. startCapture must run first:
 * it builds the camera controller, MovieEncoder and RecordingSink. startThread then starts the
 * looper and sends MESSAGE_OPEN, which sets up EGL and opens the camera, and surfaceCreated builds
 * the preview surface and filter renderer. Each camera frame goes through onFrameAvailable, which
 * latches the texture, applies filter and crop changes, then acts on the integer state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.recorder;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.obnevex.multimedia.utils.MediaBitrate;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.AudioRecorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.MovieEncoder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera.RecordingSink;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglWindowSurface;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.FrameDrawer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlProgramException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.GlTextureRenderer2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.player.PlaybackClock;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.Orientation;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraEventListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.PreviewSizeListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the SurfaceTexture frame listener, the preview SurfaceHolder callback and the Runnable
 * body of the looper thread that startThread starts.
 */
public class CameraRecorder implements SurfaceTexture.OnFrameAvailableListener, SurfaceHolder.Callback, Runnable {


    /**
     * Receives events forwarded by previewCallback and the first-frame and surface notices from
     * onFrameAvailable; setCallback replays events that happened before it was set.
     */
    private CameraEventListener externalCallback;
    /**
     * Listener given to the camera controller in setCallbacks; built in setupRecorder and dropped
     * by clearReferences.
     */
    private CameraEventListener previewCallback;
    /**
     * Controller listener that records the raw rotations and recomputes outputWidth and
     * outputHeight when orientation changes.
     */
    private PreviewSizeListener orientationCallback;
    private FrameRenderer renderListener;
    private PlaybackController.PlaybackListener filterListener;
    private StateListener stateListener;

    /**
     * Texture matrix tables, normal and mirrored, indexed by a quarter-turn count from 0 to 3.
     */
    private final OrientationMatrices orientationMatrices = new OrientationMatrices();
    private AudioRecorder sessionRecorder;
    /**
     * True when the controller's orientation is 90 or 270; lastSwapped is a copy taken when a
     * recording starts or stops, and updateRotation uses it while dualRecord holds so the
     * orientation stays fixed during a recording.
     */
    private boolean swapped;
    private boolean lastSwapped;

    private com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraBase cameraController;
    private com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglCore eglCore;
    private EglWindowSurface encoderSurface;
    private EglWindowSurface previewSurface;
    private RecordingSink glPipeline;
    private MovieEncoder mediaMuxer;

    private SurfaceTexture cameraTexture;
    private FrameDrawer frameDrawer;
    private PlaybackController filterRenderer;

    /**
     * When true, onFrameAvailable runs the recording states; when false, any recording state is
     * stopped on the next frame.
     */
    private boolean dualRecord;
    private boolean flipped;
    private boolean segmentPaused = false;

    /**
     * Volatile because pauseRecording and resumeRecording write it from the caller's thread while
     * onFrameAvailable reads it; startCapture sets -1, which no frame branch handles, until
     * setupCamera sets 0 or 2.
     */
    private volatile int state;
    /**
     * Timestamp of the frame on which a pause took effect; resuming adds the gap since then to
     * pausedDuration.
     */
    private long pauseStartTime;
    /**
     * Atomic because setViewportSize and setScaleMode set it from other threads; onFrameAvailable
     * clears it before recomputing the crop.
     */
    private AtomicBoolean needsUpdate = new AtomicBoolean();
    /**
     * Set to identity in setupRecorder and passed unchanged to every frameDrawer draw.
     */
    private float[] transformMatrix = new float[16];

    /**
     * -1 means no camera texture yet; setupCamera takes it from the filter renderer's output
     * texture and releaseResources resets it.
     */
    private int cameraTextureId;
    private int drawTextureId;

    /**
     * The matrix applied when drawing the camera texture; chosen from orientationMatrices by
     * orientationStep during preview and by the display rotation while recording.
     */
    private float[] textureMatrix;
    /**
     * sensorRotationRaw and displayRotationRaw hold the latest values from orientationCallback;
     * sensorOrientation and displayOrientation are copies taken at recording start and stop.
     */
    private int sensorOrientation = 0;
    private int displayOrientation = 0;
    private int sensorRotationRaw = 0;
    private int displayRotationRaw = 0;
    /**
     * Quarter turns derived from the sensor orientation in onCameraReady, 0 to 3.
     */
    private int orientationStep = 0;
    /**
     * Each is 1 or -1 and is passed to the filter renderer's setEffectOffset.
     */
    private int flipX = 1;
    private int flipY = 1;
    /**
     * -1 until the controller reports a size; applyCropViewport does nothing while either is not
     * positive.
     */
    private int previewWidth, previewHeight;
    /**
     * Encoder frame size, derived from the preview size with the long side first when swapped and
     * the short side first otherwise.
     */
    private int outputWidth, outputHeight;

    private boolean mirrored = false;

    private boolean swapDimensions = false;

    private int appliedFilterId;
    private int filterId;
    private HashMap<String, Object> filterParams;
    private HashMap<String, Object> settings;

    /**
     * 0 fills the view and crops the overflow, 1 fits the whole frame inside the view; other
     * values give an empty rectangle in applyCropViewport.
     */
    private int scaleMode = 1;

    private CameraSurfaceView surfaceView;
    /**
     * Bounds read back from the filter renderer after applyCropViewport; drawPreview and drawFrame
     * pass them to frameDrawer.
     */
    private Rect cropRect;

    /**
     * When set, the next frame is consumed without drawing: the filter is marked for rebuild and
     * pendingCallback is raised.
     */
    private boolean surfaceReady = false;

    /**
     * Makes the following frame report onCameraReleased to externalCallback once.
     */
    private boolean pendingCallback = false;

    private int viewWidth, viewHeight;

    /**
     * -1 until setViewportSize is called; applyCropViewport does nothing while either is negative.
     */
    private int viewportWidth = -1;
    private int viewportHeight = -1;

    /**
     * Time of the latest frame, taken from the SurfaceTexture, which counts in nanoseconds.
     */
    private long frameTimestamp;
    /**
     * Total time spent paused in the current recording, subtracted from frame times so the gap
     * does not appear in the output.
     */
    private long pausedDuration = 0;
    /**
     * Set on the first frame that gets through onFrameAvailable; setCallback uses it to replay
     * onPhotoTaken to a listener set later.
     */
    private boolean startedNotified = false;

    /**
     * lock guards thread start and handler creation with wait/notify; stopLock is held around the
     * camera shutdown in quitThread.
     */
    private final Object lock = new Object();
    private final Object stopLock = new Object();

    /**
     * Static counter that gives each started thread a distinct name suffix.
     */
    private static int threadCount;
    /**
     * Both handlers are bound to the same recorder looper; workerHandler only carries the
     * retryFrame posts.
     */
    private RecorderHandler handler;
    private Handler workerHandler;
    private boolean threadAlive = false;

    private static final String TAG = "CameraRecorder";

    /**
     * Set when the camera is opened; setExposure and flipCameraInternal do nothing and
     * restartPreview sends no close while it is false.
     */
    private boolean cameraOpen = false;
    private boolean awaitingCamera = false;

    /**
     * One-shot timer per focusAt call that reports a failed focus after 5000 ms if the camera has
     * not answered.
     */
    private Timer focusTimer = null;
    private boolean focusTimedOut = false;

    /**
     * Set at the end of setupRecorder; setCallback then replays onCameraOpened.
     */
    private boolean initialized = false;
    /**
     * While true, restartPreview returns before any teardown.
     */
    private boolean paused = false;
    private long elapsedOffset = 0;
    private int frameCounter = 0;

    /**
     * Messages posted before run has created the handler; run retargets and sends them in order.
     */
    private ArrayList<Message> pendingMessages = new ArrayList<>();
    /**
     * drawEnabled gates drawPreview; renderEnabled gates the renderListener.prepare call after
     * each frame.
     */
    private boolean drawEnabled = true;
    private boolean renderEnabled = true;

    /**
     * Alternates per encoded frame while filter 49 is applied, so every second frame is dropped
     * from the encoder.
     */
    private boolean skipAlternate = false;

    // Processes the next frame again when the filter renderer was not done with the last one.
    private final Runnable retryFrame = new Runnable() {
        @Override
        public void run() {
            onFrameAvailable(null);
        }
    };

    public CameraRecorder() {
    }

    /**
     * Blocks restartPreview, and with it the teardown that release starts, while set.
     */
    public void setPaused(boolean value) {
        paused = value;
    }

    /**
     * Passed to frameDrawer.draw only for the encoder output, so the preview is not affected.
     */
    public void setFlipped(boolean value) {
        flipped = value;
    }

    /**
     * The listener gets onClosed when a thread is started or the camera closes, and onReady after
     * the first frame.
     */
    public void initialize(StateListener listener) {
        stateListener = listener;
    }

    /**
     * Reads threadAlive under lock because run changes it on the recorder thread.
     */
    public boolean isThreadAlive() {
        synchronized (lock) {
            boolean alive = threadAlive;
            lock.notify();
            return alive;
        }
    }

    /**
     * Runs on the recorder thread from MESSAGE_EGL_CONTEXT_UPDATED, so the listener gets the
     * current core after setupEgl or recreateEglContext.
     */
    private void dispatchEglContext() {
        if (renderListener != null) {
            renderListener.setEglCore(eglCore);
        }
    }

    /**
     * Runs from MESSAGE_CAMERA_TEXTURE after setupCamera assigns the texture id.
     */
    private void dispatchCameraTexture() {
        if (renderListener != null) {
            renderListener.setCameraTexture(cameraTextureId);
        }
    }

    /**
     * Runs from MESSAGE_MIRROR_CHANGED whenever the texture matrix or the display rotation may
     * have changed.
     */
    private void dispatchTransform() {
        if (renderListener != null) {
            renderListener.setTransform(textureMatrix, displayRotationRaw);
        }
    }

    public void setFilterListener(PlaybackController.PlaybackListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Replays current state to a newly set listener through the recorder thread: the transform
     * always, the texture only when an id exists, the EGL core only when one exists. Nothing is
     * replayed before the handler exists.
     */
    public void setRenderListener(FrameRenderer listener) {
        renderListener = listener;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_MIRROR_CHANGED));
            if (cameraTextureId != -1) {
                handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_CAMERA_TEXTURE));
            }
            if (eglCore != null) {
                handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_EGL_CONTEXT_UPDATED));
            }
        }
    }

    /**
     * Replays events that already happened to the new listener. Reads the camera controller
     * directly, so startCapture must have run, and the listener must not be null.
     */
    public void setCallback(CameraEventListener listener) {
        externalCallback = listener;
        if (startedNotified) {
            externalCallback.onPhotoTaken();
        }
        if (initialized) {
            externalCallback.onCameraOpened();
        }
        if (cameraController.getPreviewHeight() != 0) {
            externalCallback.onCameraReady();
            externalCallback.onPreviewStarted();
        }
    }

    /**
     * Mode 1 resets the filter id and recording quality to 0; mode 0 switches the filter
     * parameters to catalog entry 100; any other value does both.
     */
    public void setMode(int mode) {
        if (mode == 1) {
            setFilterId(0);
            if (sessionRecorder != null) {
                sessionRecorder.setQuality(0);
            }
        } else if (mode == 0) {
            setFilter(EffectCatalog.getFilterById(100));
        } else {
            setFilterId(0);
            setFilter(EffectCatalog.getFilterById(100));
            if (sessionRecorder != null) {
                sessionRecorder.setQuality(0);
            }
        }
    }

    /**
     * The parameters are kept for the next renderer build; while dualRecord holds they are also
     * applied to the running renderer at once, which needs an Integer under FILTER_ID.
     */
    public void setFilter(HashMap<String, Object> hashMap) {
        filterParams = hashMap;
        if (dualRecord) {
            HashMap<String, Object> filter = EffectCatalog.getFilterById(((Integer) hashMap.get("FILTER_ID")).intValue());
            if (!(filter == null || filterRenderer == null)) {
                filterRenderer.applyFilter(filter);
            }
        }
    }

    /**
     * Needs startCapture to have created the encoder.
     */
    public void setOutputFile(File file, boolean recordAudio) {
        mediaMuxer.startRecording(file, recordAudio);
    }

    public synchronized void setDual(boolean isTrue) {
        dualRecord = isTrue;
    }

    /**
     * The new id is only stored here; onFrameAvailable sees it differ from appliedFilterId and
     * calls rebuildFilter. Any exception, such as a missing encoder after release, is swallowed.
     */
    public void setFilterId(int id) {
        try {
            filterId = id;
            if (sessionRecorder != null) {
                sessionRecorder.setQuality(filterId);
            }
            mediaMuxer.updateAudioEffect(id);
        } catch (Exception e) {
        }
    }

    /**
     * Handled on the recorder thread by applyConfig.
     */
    public void requestFilter(HashMap<String, Object> hashMap) {
        postMessage(RecorderHandler.MESSAGE_FILTER_CHANGED, hashMap);
    }

    /**
     * settings must hold an Integer under default_filter_id. The preview surface is made current
     * before setFlavour because the renderer's GL work needs the context on this thread.
     */
    private void applyConfig(HashMap<String, Object> hashMap) {
        settings = hashMap;
        HashMap<String, Object> filter = EffectCatalog.getFilterById(((Integer) settings.get("default_filter_id")).intValue());
        if (filter != null) {
            filterParams = filter;
        }
        filterId = (Integer) settings.get("default_filter_id");
        if (filterRenderer != null) {
            try {

                previewSurface.makeCurrent();

            } catch (GlProgramException e) {
            }
            filterRenderer.setFlavour(settings);
        }
        updateRotation();
    }

    /**
     * Runs on the frame path when filterId differs from appliedFilterId; storing appliedFilterId
     * at the end makes it run once per change, and the caller then sets needsUpdate so the crop is
     * recomputed for the new filter.
     */
    private void rebuildFilter() {
        filterRenderer.setSpeedEffect(filterId);
        mediaMuxer.updateAudioEffect(filterId);
        filterRenderer.applyCommand(filterId);
        try {

            previewSurface.makeCurrent();

        } catch (GlProgramException e) {
        }
        appliedFilterId = filterId;
        updateRotation();
    }

    /**
     * A prepared renderer gets the display rotation (the recording copy when dualRecord holds, the
     * raw value otherwise) and, for a front camera, mirror offsets. An unprepared one gets the
     * sensor rotation, or 0 while recording or resuming. For example, mirrored with
     * orientationStep 1 gives angle 90 and offsets (-1, 1).
     */
    private void updateRotation() {
        if (filterRenderer == null) {
            return;
        }
        int angle;
        if (filterRenderer.isPrepared()) {
            if (dualRecord) {
                angle = displayOrientation;
            } else {
                angle = displayRotationRaw;
            }
            if (mirrored) {
                // orientationStep 3, for example, selects the 270 case and gives (1, -1).
                switch (orientationStep * 90) {
                    case 0:
                        flipX = -1;
                        flipY = -1;
                        break;
                    case 90:
                        flipX = -1;
                        flipY = 1;
                        break;
                    case 180:
                        flipX = 1;
                        flipY = 1;
                        break;
                    case 270:
                        flipX = 1;
                        flipY = -1;
                        break;
                }
                if (filterRenderer != null) {
                    filterRenderer.setEffectOffset(flipX, flipY);
                }
            } else if (flipX == -1 || flipY == -1) {
                flipX = 1;
                flipY = 1;
                if (filterRenderer != null) {
                    filterRenderer.setEffectOffset(flipX, flipY);
                }
            }
        } else {
            if (flipX == -1 || flipY == -1) {
                flipX = 1;
                flipY = 1;
                if (filterRenderer != null) {
                    filterRenderer.setEffectOffset(flipX, flipY);
                }
            }
            if (dualRecord) {
                if (state == 1 || state == 4) {
                    angle = 0;
                } else {
                    angle = sensorOrientation;
                }
            } else {
                angle = sensorRotationRaw;
            }
            
        }
        Orientation orientation;
        // Any angle that is not a quarter turn falls back to ANGLE_0.
        switch (angle) {
            case 0:
                orientation = Orientation.ANGLE_0;
                break;
            case 90:
                orientation = Orientation.ANGLE_90;
                break;
            case 180:
                orientation = Orientation.ANGLE_180;
                break;
            case 270:
                orientation = Orientation.ANGLE_270;
                break;
            default:
                orientation = Orientation.ANGLE_0;
                break;
        }
        // While recording, the swap copied at recording start is used so the output keeps one
        // orientation; otherwise the live value and a zero rotation delta apply.
        if (dualRecord) {
            orientation.setRealLandscape(lastSwapped);
        } else {
            orientation.setRotationDelta(0.0f);
            orientation.setRealLandscape(swapped);
        }
        orientation.setFrontCamera(mirrored);
        orientation.setReversed(true);
        filterRenderer.setOrientation(orientation);
    }

    /**
     * Runs on the recorder thread from MESSAGE_ZOOM; a request of 70 while the progress is 42.4
     * rounds to 42 and passes 28.
     */
    private void setZoom(int zoom) {
        // zoom is the exposure arc's position (0..100); adjustExposure takes a change on that scale
        cameraController.adjustExposure(zoom - Math.round(cameraController.getExposureProgress()));
    }

    public void requestZoom(int zoom) {
        postMessage(RecorderHandler.MESSAGE_ZOOM, zoom);
    }

    /**
     * Reads the controller on the caller's thread, not through the recorder thread.
     */
    public float getZoomRatio() {
        return cameraController.getExposureProgress();
    }

    /**
     * Runs from MESSAGE_EXPOSURE and does nothing until the camera is opened.
     */
    private void setExposure(int exposure) {
        if (cameraOpen) {
            cameraController.setZoom(exposure);
        }
    }

    public void requestExposure(int exposure) {
        postMessage(RecorderHandler.MESSAGE_EXPOSURE, exposure);
    }

    /**
     * This getter and the ones below read the controller directly on the caller's thread, so
     * startCapture must have run first.
     */
    public int getCameraOrientation() {
        return cameraController.getZoom();
    }

    public void flipCamera() {
        postMessage(RecorderHandler.MESSAGE_FLIP, (Object) null);
    }

    /**
     * Setting surfaceReady makes the next frame skip drawing and rebuild the filter for the new
     * camera.
     */
    private void flipCameraInternal() {
        if (cameraOpen) {
            cameraController.flipCamera();
        }
        surfaceReady = true;
    }

    public boolean isMirrored() {
        return cameraController.isFrontFacing();
    }

    public int getFacing() {
        return cameraController.getMaxZoom();
    }

    public boolean hasFlash() {
        return cameraController.isZoomSupported();
    }

    public ArrayList<RecordingPreset> getSupportedSizes() {
        return cameraController.getRecordingPresets();
    }

    public boolean supportsFlashMode(int mode) {
        return cameraController.supportsHeight(mode);
    }

    public ArrayList<Integer> getSupportedModes() {
        return cameraController.getZoomRatios();
    }

    public boolean isCameraSupported() {
        return cameraController.isTorchOn();
    }

    /**
     * Always returns true because the change is only posted; setFocusArea later asks the
     * controller for the size, which may or may not accept it.
     */
    public boolean setVideoSize(int width, int height) {
        postMessageWithArgs(RecorderHandler.MESSAGE_SIZE_CHANGED, width, height);
        return true;
    }

    private void setFocusArea(int width, int height) {
        cameraController.trySetPreviewSize(width, height);
    }

    public int getCameraWidth() {
        return cameraController.getPreviewWidth();
    }

    public int getCameraHeight() {
        return cameraController.getPreviewHeight();
    }

    /**
     * Callable from any thread; the crop is recomputed on the next frame that sees needsUpdate.
     */
    public void setViewportSize(int width, int height, boolean swap) {
        viewportWidth = width;
        viewportHeight = height;
        swapDimensions = swap;
        needsUpdate.set(true);
    }

    /**
     * Handled by resetFocus on the recorder thread.
     */
    public void requestAutoFocus() {
        postMessage(RecorderHandler.MESSAGE_FOCUS, (Object) null);
    }

    private void resetFocus() {
        cameraController.toggleFlash();
    }

    /**
     * Builds a map from a 2000 by 2000 square centred on the origin to view pixels, then inverts
     * it so a touch maps back. With an unrotated 1080 by 1920 view, the touch (540, 960) maps to
     * (0, 0) and (1080, 1920) to (1000, 1000).
     */
    private void focusAt(float x, float y) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.reset();
        // Only the Camera2 controller gets a vertical flip for the front camera, applied before
        // the rotation.
        if (cameraController.getClass().equals(com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.Camera2Controller.class)) {
            matrix.setScale(1.0f, cameraController.isFrontFacing() ? -1.0f : 1.0f);
        }
        matrix.postRotate((float) (orientationStep * 90));
        matrix.postScale(viewportWidth / 2000.0f, viewportHeight / 2000.0f);
        matrix.postTranslate(viewportWidth / 2.0f, viewportHeight / 2.0f);
        android.graphics.Matrix matrix2 = new android.graphics.Matrix();
        matrix.invert(matrix2);
        // A new focus request cancels the previous timer so only the latest one can report a
        // timeout.
        focusTimedOut = false;
        if (focusTimer != null) {
            focusTimer.cancel();
            focusTimer.purge();
            focusTimer = null;
        }
        focusTimer = new Timer();
        focusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // focusTimedOut is also set by onAutoFocusChanged, so the timeout reports only
                // when the camera has not answered first; it runs on the Timer's own thread.
                if (!focusTimedOut) {
                    focusTimedOut = true;
                    focusTimer = null;
                    if (externalCallback != null) {
                        externalCallback.onAutoFocusChanged(false);
                    }
                }
            }
        }, 5000);
        // The controller receives the inverted map together with the raw touch point.
        cameraController.focusAt(x, y, matrix2);
    }

    public void requestFocus(float x, float y) {
        postMessage(RecorderHandler.MESSAGE_FOCUS_AREA, new float[]{x, y});
    }

    /**
     * Reads the controller directly on the caller's thread.
     */
    public boolean isReady() {
        return cameraController.hasPreviewSizes();
    }

    /**
     * Called in prepareRecording before the camera opens, so no early controller event is missed.
     */
    private void setCallbacks() {
        cameraController.setCallbacks(previewCallback, orientationCallback);
    }

    /**
     * Stops and drops the audio session; stopRecordingSession calls it before asking the encoder
     * to finish.
     */
    private void releaseSession() {
        if (sessionRecorder != null) {
            sessionRecorder.stopRecording();
            sessionRecorder = null;
        }
    }

    private void onSizeChanged(int width, int height) {
    }

    private void onMirrorChanged(boolean mirror) {
    }

    /**
     * Surfaces are released before the EGL core they belong to, then reattached to the new core.
     * The new core is made while the old context is still current, so it shares the camera and
     * draw textures; the old core is released after that, and the preview surface is made current
     * on the new core before the filter renderer is rebuilt. It is rebuilt with appliedFilterId 0,
     * so a non-zero filterId is rebuilt on the next frame.
     */
    private void recreateEglContext() {
        if (dualRecord) {
            encoderSurface.releaseEglSurface();
        }
        previewSurface.releaseEglSurface();
        filterRenderer.release(false);
        com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglCore oldCore = eglCore;
        try {
            eglCore = new com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglCore(EGL14.eglGetCurrentContext(), 1);
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_EGL_CONTEXT_UPDATED));
            }
        } catch (GlProgramException e) {
        }
        oldCore.release();
        previewSurface.recreate(eglCore);
        previewSurface.makeCurrent();
        if (dualRecord) {
            encoderSurface.recreate(eglCore);
        }
        appliedFilterId = 0;
        // filterParams must hold an Integer under FILTER_ID; appliedFilterId was just set to 0, so
        // a non-zero filterId triggers rebuildFilter on the next frame.
        filterRenderer = new PlaybackController(appliedFilterId, glPipeline, ((Integer) filterParams.get("FILTER_ID")).intValue(), settings, false);
        filterRenderer.setInverted(false);
        filterRenderer.setListener(filterListener);
        glPipeline.setTarget(filterRenderer);
        updateRotation();
    }

    /**
     * Draws only when there is no render listener or it is not ready. The filter renders the
     * camera texture, then frameDrawer copies drawTextureId into the crop bounds and the preview
     * buffer is swapped.
     */
    private void drawPreview() {
        if (renderListener == null || !renderListener.isReady()) {
            if (drawEnabled && previewSurface != null) {
                previewSurface.makeCurrent();
                filterRenderer.seekVideo(0);
                filterRenderer.drawFrame(cameraTextureId, textureMatrix);
                frameDrawer.setViewport(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
                frameDrawer.draw(drawTextureId, transformMatrix, false);
                previewSurface.swapBuffers();
            }
        }
    }

    /**
     * Draws the preview first, then the same texture to the encoder surface at full encoder size
     * with the flip setting, and drains the encoder without ending the stream.
     */
    private void drawFrame(SurfaceTexture surfaceTexture) {
        int viewportWidth = encoderSurface.getWidth();
        int viewportHeight = encoderSurface.getHeight();
        if (previewSurface != null) {
            previewSurface.makeCurrent();
            filterRenderer.seekVideo(sensorOrientation);
            filterRenderer.drawFrame(cameraTextureId, textureMatrix);
            frameDrawer.setViewport(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            frameDrawer.drawRotated(drawTextureId, transformMatrix, sensorOrientation);
            previewSurface.swapBuffers();
        }
        encoderSurface.makeCurrent();
        // Paused time is subtracted so the encoded timeline has no gaps; for a frame at 5.0 s with
        // 1.2 s paused, 3.8 s is passed. A zero result leaves this frame out of the encoder.
        long audioEffectSamples = mediaMuxer.audioEffectSamples(frameTimestamp - pausedDuration);
        if (audioEffectSamples != 0) {
            // Filter 49 writes only every other frame to the encoder.
            skipAlternate = !skipAlternate && appliedFilterId == 49;
            // With filter 49 the flag runs true, false, true, and so on; any other filter keeps it
            // false so every frame is encoded.
            if (skipAlternate) {
                return;
            }
            frameDrawer.setViewport(0, 0, viewportWidth, viewportHeight);
            frameDrawer.draw(drawTextureId, transformMatrix, flipped);
            encoderSurface.setPresentationTime(audioEffectSamples);
            encoderSurface.swapBuffers();
            mediaMuxer.drainEncoder(false);
        }
    }

    /**
     * Stops any recording first so the encoder finishes before its surface goes. Unhooks the sink
     * before releasing the renderer, and releases the surfaces before the EGL core that owns them.
     * The texture ids are reset to -1 so no stale id is replayed or wrapped in a new
     * SurfaceTexture.
     */
    private void releaseResources() {
        if (isRecording() || state == 5) {
            stopRecordingSession();
        }
        if (renderListener != null) {
            renderListener.draw();
        }
        if (glPipeline != null) {
            glPipeline.setTarget(null);
        }
        if (filterRenderer != null) {
            filterRenderer.setListener(null);
            filterRenderer.release(true);
            filterRenderer = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        if (frameDrawer != null) {
            frameDrawer.release(true);
            frameDrawer = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        cameraTextureId = -1;
        drawTextureId = -1;
    }

    /**
     * Runs from MESSAGE_CLOSE just before the looper quits. Both locks are held while the
     * SurfaceTexture and controller are released, and the preview size is reset to -1 so
     * applyCropViewport waits for a new size.
     */
    private void quitThread() {
        synchronized (stopLock) {
            synchronized (lock) {
                if (stateListener != null) {
                    stateListener.onClosed();
                }
                if (cameraTexture != null) {
                    cameraTexture.release();
                    cameraTexture = null;
                }
                previewHeight = -1;
                previewWidth = -1;
                cameraOpen = false;
                cameraController.release();
                lock.notify();
            }
            stopLock.notify();
        }
    }

    /**
     * Whichever comes second, opening the camera or building the surface, attaches the texture.
     * The first call with a valid id creates the SurfaceTexture with this listener; later calls
     * only reattach it when the preview is not running.
     */
    private void initCameraTexture() {
        if (cameraTexture == null && cameraTextureId != -1) {
            cameraTexture = new SurfaceTexture(cameraTextureId);
            cameraTexture.setOnFrameAvailableListener(this);
            cameraController.setPreviewTexture(cameraTexture);
        } else if (!cameraController.isPreviewRunning() && cameraTexture != null) {
            cameraController.setPreviewTexture(cameraTexture);
        }
    }

    /**
     * Returns true when the sizes are not yet known; onFrameAvailable has already cleared
     * needsUpdate, so the crop waits until setPreviewDimensions, setViewportSize or setScaleMode
     * sets it again. Returns false after applying a rectangle.
     */
    private boolean applyCropViewport() {
        if (previewWidth <= 0 || previewHeight <= 0 || viewportWidth < 0 || viewportHeight < 0) {
            return true;
        }
        int w;
        int h;
        int left, top;
        int cropW, cropH;

        // With swapDimensions the short preview side becomes the width (portrait); otherwise the
        // long side does.
        if (swapDimensions) {
            if (previewWidth > previewHeight) {
                w = previewHeight;
                h = previewWidth;
            } else {
                w = previewWidth;
                h = previewHeight;
            }
        } else {
            if (previewWidth > previewHeight) {
                w = previewWidth;
                h = previewHeight;
            } else {
                w = previewHeight;
                h = previewWidth;
            }
        }

        // Integer division truncates. Preview 1920 by 1080 with swapDimensions and a 1080 by 2340
        // view gives w 1080, h 1920, and a first width of 1316. Mode 0 keeps height 2340 with left
        // -118. Mode 1 keeps width 1080 with height 1920 and top 210.
        switch (scaleMode) {
            case 0:
                cropW = (w * viewportHeight) / h;
                if (cropW <= viewportWidth) {
                    cropW = viewportWidth;
                    cropH = (h * cropW) / w;
                    left = 0;
                    top = -((cropH - viewportHeight) / 2);
                    break;
                }
                cropH = viewportHeight;
                cropW = (w * cropH) / h;
                left = -((cropW - viewportWidth) / 2);
                top = 0;
                break;
            case 1:
                cropW = (w * viewportHeight) / h;
                if (cropW >= viewportWidth) {
                    cropW = viewportWidth;
                    cropH = (h * cropW) / w;
                    left = 0;
                    top = -((cropH - viewportHeight) / 2);
                    break;
                }
                cropH = viewportHeight;
                cropW = (w * cropH) / h;
                left = -((cropW - viewportWidth) / 2);
                top = 0;
                break;
            default:
                left = 0;
                top = 0;
                cropW = 0;
                cropH = 0;
                break;
        }

        // The view, frameDrawer and, outside dual recording, the filter renderer all get the same
        // rectangle; cropRect is refreshed only in that last case.
        surfaceView.setViewport(left, top, cropW, cropH);
        if (!dualRecord) {
            filterRenderer.setViewport(left, top, cropW, cropH);
            cropRect = filterRenderer.getBounds();
        }
        frameDrawer.setViewport(left, top, cropW, cropH);
        needsUpdate.set(false);
        return false;
    }

    /**
     * Builds the audio session on the sink with the current settings, syncs the encoder's audio
     * effect and the renderer's filter to the current ids, then starts it; startRecordingSession
     * calls this after setting state 1.
     */
    private void createRecordingSession() {
        sessionRecorder = new AudioRecorder(glPipeline, settings);
        sessionRecorder.setQuality(filterId);
        mediaMuxer.handleUpdateAudioEffect(appliedFilterId);
        HashMap<String, Object> filter = EffectCatalog.getFilterById(((Integer) filterParams.get("FILTER_ID")).intValue());
        if (filter != null) {
            filterRenderer.applyFilter(filter);
        }
        sessionRecorder.startRecording();
    }

    /**
     * Counts the recording and resume-requested states as well as a pending pause; returns 0
     * otherwise.
     */
    public long getRecordingTime() {
        if (isRecording()) {
            return mediaMuxer.getAudioEffectLevel() / 1000000;
        }
        return 0;
    }

    /**
     * Holds the recorder weakly so queued messages do not keep it alive. The switch mixes literals
     * and constants; they are the same values.
     */
    private static class RecorderHandler extends Handler {
        static final int MESSAGE_CAMERA_TEXTURE = 12;
        static final int MESSAGE_CLOSE = 5;
        static final int MESSAGE_EGL_CONTEXT_UPDATED = 10;
        static final int MESSAGE_EXPOSURE = 19;
        static final int MESSAGE_FILTER_CHANGED = 8;
        static final int MESSAGE_FLIP = 15;
        static final int MESSAGE_FOCUS = 16;
        static final int MESSAGE_FOCUS_AREA = 21;
        static final int MESSAGE_MIRROR_CHANGED = 11;
        static final int MESSAGE_MIRROR_UPDATED = 17;
        static final int MESSAGE_OPEN = 4;
        static final int MESSAGE_RELEASE_RESOURCES = 13;
        static final int MESSAGE_SIZE_CHANGED = 14;
        static final int MESSAGE_SIZE_UPDATED = 18;
        static final int MESSAGE_SURFACE_AVAILABLE = 6;
        static final int MESSAGE_SURFACE_DESTROYED = 7;
        static final int MESSAGE_ZOOM = 20;
        private WeakReference<CameraRecorder> recorder;

        RecorderHandler(CameraRecorder recorder2) {
            recorder = new WeakReference<>(recorder2);
        }

        /**
         * A message that arrives after the recorder is collected, or after MESSAGE_CLOSE cleared
         * the reference, is dropped.
         */
        public void handleMessage(Message msg) {
            CameraRecorder recorder2 = recorder.get();
            if (recorder2 != null) {
                switch (msg.what) {
                    case 4:
                        recorder2.prepareRecording();
                        return;
                    // Quitting the looper ends Looper.loop in run, which then clears the handler
                    // and reports onCameraClosed.
                    case 5:
                        recorder2.quitThread();
                        recorder.clear();
                        Looper.myLooper().quit();
                        return;
                    case MESSAGE_SURFACE_AVAILABLE:
                        recorder2.setupCamera((SurfaceHolder) msg.obj);
                        return;
                    case MESSAGE_SURFACE_DESTROYED:
                        recorder2.detachSurface((SurfaceHolder) msg.obj);
                        return;
                    case 8:
                        recorder2.applyConfig((HashMap) msg.obj);
                        return;
                    case 10:
                        recorder2.dispatchEglContext();
                        return;
                    case MESSAGE_MIRROR_CHANGED:
                        recorder2.dispatchTransform();
                        return;
                    case 12:
                        recorder2.dispatchCameraTexture();
                        return;
                    case 13:
                        recorder2.releaseResources();
                        return;
                    case 14:
                        recorder2.setFocusArea(msg.arg1, msg.arg2);
                        return;
                    case MESSAGE_FLIP:
                        recorder2.flipCameraInternal();
                        return;
                    case MESSAGE_FOCUS:
                        recorder2.resetFocus();
                        return;
                    case MESSAGE_MIRROR_UPDATED:
                        recorder2.onMirrorChanged(((Boolean) msg.obj).booleanValue());
                        return;
                    case MESSAGE_SIZE_UPDATED:
                        recorder2.onSizeChanged(msg.arg1, msg.arg2);
                        return;
                    case MESSAGE_EXPOSURE:
                        recorder2.setExposure(((Integer) msg.obj).intValue());
                        return;
                    case MESSAGE_ZOOM:
                        recorder2.setZoom(((Integer) msg.obj).intValue());
                        return;
                    case MESSAGE_FOCUS_AREA:
                        float[] point = (float[]) msg.obj;
                        recorder2.focusAt(point[0], point[1]);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * onReady fires after the first processed frame; onClosed fires when a thread is started and
     * when the camera is shut down.
     */
    public interface StateListener {
        void onReady();

        void onClosed();
    }

    /**
     * Must precede the other calls. Resets the playback clock, frame state and filter ids, and
     * creates a new controller and encoder set under lock.
     */
    public void startCapture(MovieEncoder.MessageListener messageListener, CameraSurfaceView cameraSurfaceView) {
        PlaybackClock.getInstance().setPositionUs(-1L);
        synchronized (lock) {
            startedNotified = false;
            cameraController = com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraFactory.createCamera(cameraSurfaceView.getContext());
            surfaceView = cameraSurfaceView;
            cameraTextureId = -1;
            state = -1;
            dualRecord = false;
            needsUpdate.set(false);
            previewHeight = -1;
            previewWidth = -1;
            appliedFilterId = 0;
            filterId = 0;
            setupRecorder(messageListener);
            lock.notify();
        }
    }

    public void selectCamera(boolean backCamera) {
        cameraController.selectCamera(backCamera);
    }

    public void setPreviewSize(int width, int height) {
        cameraController.setRequestedSize(width, height);
    }

    /**
     * Flags a crop update only when the value really changes.
     */
    public void setScaleMode(int value) {
        if (scaleMode != value) {
            scaleMode = value;
            needsUpdate.set(true);
        }
    }

    /**
     * The sink wraps the encoder, and dualRecord starts out as whatever the new encoder reports
     * from isRunning. Both controller listeners are created here, before setCallbacks hands them
     * to the camera.
     */
    private void setupRecorder(MovieEncoder.MessageListener messageListener) {
        mediaMuxer = new MovieEncoder(messageListener);
        glPipeline = new RecordingSink(mediaMuxer);
        settings = GlitchStarUtils.getDefaultFlavour();
        filterParams = EffectCatalog.getFilterById(((Integer) settings.get("default_filter_id")).intValue());
        setDual(mediaMuxer.isRunning());
        textureMatrix = orientationMatrices.normal[0];
        android.opengl.Matrix.setIdentityM(transformMatrix, 0);

        orientationCallback = new PreviewSizeListener() {
            @Override
            public void onOrientationChanged(int rotation, int visualOrientation) {
                displayRotationRaw = rotation;
                sensorRotationRaw = visualOrientation;
                swapped = cameraController.getOrientation() == 90 || cameraController.getOrientation() == 270;
                if (swapped) {
                    if (previewWidth > previewHeight) {
                        outputWidth = previewWidth;
                        outputHeight = previewHeight;
                    } else {
                        outputWidth = previewHeight;
                        outputHeight = previewWidth;
                    }
                } else if (previewWidth > previewHeight) {
                    outputWidth = previewHeight;
                    outputHeight = previewWidth;
                } else {
                    outputWidth = previewWidth;
                    outputHeight = previewHeight;
                }
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_MIRROR_CHANGED));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateRotation();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };

        previewCallback = new CameraEventListener() {
            @Override
            public void onCameraReady() {
                if (externalCallback != null) {
                    externalCallback.onCameraReady();
                }
                // A front sensor at 270 gives (270 + 180) % 360 / 90 = 1; a back sensor at 90 also
                // gives 1.
                mirrored = cameraController.isFrontFacing();
                if (mirrored) {
                    orientationStep = ((cameraController.getSensorOrientation() + 180) % 360) / 90;
                    textureMatrix = orientationMatrices.mirrored[orientationStep];
                } else {
                    orientationStep = cameraController.getSensorOrientation() / 90;
                    textureMatrix = orientationMatrices.normal[orientationStep];
                }
                if (filterRenderer != null) {
                    filterRenderer.setFrontCamera(mirrored);
                    filterRenderer.setRotationDelta(0.0f);
                }
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_MIRROR_CHANGED));
                }
            }

            @Override
            public void onPreviewError() {
                // Treats the error like a camera switch: the next frame is skipped and the preview
                // size is re-read, which also flags a crop update.
                surfaceReady = true;
                setPreviewDimensions(cameraController.getPreviewWidth(), cameraController.getPreviewHeight());
                if (externalCallback != null) {
                    externalCallback.onPreviewError();
                }
            }

            @Override
            public void onPreviewStarted() {
                if (externalCallback != null) {
                    externalCallback.onPreviewStarted();
                }
            }

            @Override
            public void onFacingChanged(boolean value) {
                if (externalCallback != null) {
                    externalCallback.onFacingChanged(value);
                }
            }

            @Override
            public void onCameraOpened() {

            }

            @Override
            public void onCameraClosed() {

            }

            @Override
            public void onCameraReleased() {

            }

            @Override
            public void onFlashAvailable(boolean value) {
                if (externalCallback != null) {
                    externalCallback.onFlashAvailable(value);
                }
            }

            @Override
            public void onSceneChanged(boolean value) {
                if (externalCallback != null) {
                    externalCallback.onSceneChanged(value);
                }
            }

            @Override
            public void onAutoFocusChanged(boolean success) {
                // Marks the focus as answered and cancels the timer so the timeout does not report
                // a second result.
                focusTimedOut = true;
                if (focusTimer != null) {
                    focusTimer.cancel();
                    focusTimer.purge();
                    focusTimer = null;
                }
                if (externalCallback != null) {
                    externalCallback.onAutoFocusChanged(success);
                }
            }

            @Override
            public void onZoomChanged(boolean success) {
                if (externalCallback != null) {
                    externalCallback.onZoomChanged(success);
                }
            }

            @Override
            public void onCameraError() {
                if (externalCallback != null) {
                    externalCallback.onCameraError();
                }
            }

            @Override
            public void onPhotoTaken() {
                // Asks the view to redraw before the listener hears about it.
                invalidateSurface();
                if (externalCallback != null) {
                    externalCallback.onPhotoTaken();
                } else {
                    new NullPointerException().printStackTrace();
                }
            }

            @Override
            public void onSettingsChanged() {
                if (externalCallback != null) {
                    externalCallback.onSettingsChanged();
                }
            }
        };

        initialized = true;
        if (externalCallback != null) {
            externalCallback.onCameraOpened();
        }
    }

    /**
     * Needs the EGL core from prepareRecording and a valid surface, and returns at once if a
     * preview surface already exists, so repeated calls are harmless. The surface is made current
     * before any GL object is built. Any exception is swallowed and leaves the setup partly built.
     */
    private void setupCamera(SurfaceHolder surfaceHolder) {
        PlaybackClock.getInstance().setPositionUs(-1L);
        if (eglCore != null && surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
            try {
                if (previewSurface != null) {
                    return;
                }

                previewSurface = new EglWindowSurface(eglCore, surfaceHolder.getSurface(), false);
                previewSurface.makeCurrent();
                if (frameDrawer != null) {
                    frameDrawer.release(true);
                }
                frameDrawer = new FrameDrawer(new GlTextureRenderer2());
                if (filterRenderer != null) {
                    filterRenderer.release(true);
                }
                if (settings == null) {
                    settings = GlitchStarUtils.getDefaultFlavour();
                }
                filterRenderer = new PlaybackController(
                        appliedFilterId,
                        glPipeline,
                        ((Integer) filterParams.get("FILTER_ID")).intValue(),
                        settings,
                        false);
                filterRenderer.setInverted(false);
                filterRenderer.setListener(filterListener);
                // The sink is pointed at the renderer under lock because release clears the sink
                // on the caller's thread.
                synchronized (lock) {
                    if (glPipeline != null) {
                        glPipeline.setTarget(filterRenderer);
                    }
                    lock.notify();
                }
                updateRotation();
                // Height is passed first, as surfaceChanged does.
                updateFilterSize(viewHeight, viewWidth);
                cameraTextureId = filterRenderer.getOutputTexture();
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_CAMERA_TEXTURE));
                }
                initCameraTexture();
                drawTextureId = frameDrawer.getRenderState();
                filterRenderer.setSourceTexture(drawTextureId, -1, -1);
                // In dual mode the first frame goes through state 2, which recreates the EGL
                // context and moves to recording.
                if (dualRecord) {
                    state = 2;
                } else {
                    state = 0;
                }
                invalidateSurface();
            } catch (Exception e) {
            }
        }
    }

    public boolean isRecording() {
        return state == 1 || state == 4 || state == 3;
    }

    /**
     * Does nothing when the thread already runs. Blocks on lock until run has created the handler
     * and notified, then sends MESSAGE_OPEN so the camera opens on the new thread.
     */
    public void startThread() {
        if (!threadAlive) {
            startedNotified = false;
            if (stateListener != null) {
                stateListener.onClosed();
            }
            settings = AADazzleApplication.getmActiveFlavourInfo();
            Thread thread = new Thread(this, "MediaRecorder" + threadCount++);
            synchronized (lock) {
                try {
                    thread.start();
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_OPEN));
            }
        }
    }

    /**
     * Stores the current camera size as the requested one so a later reopen uses it, then posts a
     * resource release, and a close only when the camera is open.
     */
    public void restartPreview() {
        if (paused) {
            return;
        }
        setPreviewSize(getCameraWidth(), getCameraHeight());
        if (!threadAlive) {
            return;
        }
        synchronized (lock) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_RELEASE_RESOURCES));
                if (cameraOpen) {
                    handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_CLOSE));
                }
            }
            lock.notify();
        }
    }

    /**
     * Returns 0 while there is no renderer.
     */
    public int getCurrentFilterId() {
        try {
            return filterRenderer.getFlavourId();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Drops the encoder, sink and listeners under lock, then tears down the thread through
     * restartPreview, which does nothing while paused.
     */
    public void release() {
        synchronized (lock) {
            mediaMuxer = null;
            if (glPipeline != null) {
                glPipeline.reset();
                glPipeline.setTarget(null);
                glPipeline = null;
            }
            clearReferences();
            lock.notify();
        }
        restartPreview();
    }

    private void clearReferences() {
        externalCallback = null;
        previewCallback = null;
        orientationCallback = null;
        renderListener = null;
        filterListener = null;
        surfaceView = null;
    }

    public boolean isSceneModeSupported() {
        return cameraController.isFlashSupported();
    }

    public boolean isWhiteBalanceSupported() {
        return cameraController.isExposureSupported();
    }

    public boolean isAntiShakeSupported() {
        return cameraController.isAutoFocusSupported();
    }

    private void updateFilterSize(int width, int height) {
        if (filterRenderer != null) {
            filterRenderer.setOutputSize(width, height);
        }
    }

    /**
     * For example, 720 by 1280 with swapped true gives an output of 1280 by 720.
     */
    private void setPreviewDimensions(int width, int height) {
        previewWidth = width;
        previewHeight = height;
        if (swapped) {
            if (previewWidth > previewHeight) {
                outputWidth = previewWidth;
                outputHeight = previewHeight;
            } else {
                outputWidth = previewHeight;
                outputHeight = previewWidth;
            }
        } else if (previewWidth > previewHeight) {
            outputWidth = previewHeight;
            outputHeight = previewWidth;
        } else {
            outputWidth = previewWidth;
            outputHeight = previewHeight;
        }
        needsUpdate.set(true);
    }

    /**
     * appliedFilterId -1 forces a filter rebuild on the next frame. The texture matrix follows the
     * display rotation, so 270 selects index 3. The rotations are copied so they stay fixed for
     * the whole recording, then the encoder surface is built from the configured encoder's input
     * before the state becomes 1.
     */
    private void startRecordingSession() {
        try {
            appliedFilterId = -1;
            if (mirrored) {
                textureMatrix = orientationMatrices.mirrored[displayRotationRaw / 90];
            } else {
                textureMatrix = orientationMatrices.normal[displayRotationRaw / 90];
            }
            sensorOrientation = sensorRotationRaw;
            displayOrientation = displayRotationRaw;
            pausedDuration = 0;
            mediaMuxer.configure(outputWidth, outputHeight, MediaBitrate.getBitrateForResolution(outputWidth, outputHeight));
            frameDrawer.setOffscreenViewport(0, 0, outputWidth, outputHeight);
            encoderSurface = new EglWindowSurface(eglCore, mediaMuxer.getSurface(), true);
            encoderSurface.makeCurrent();
            state = 1;
            createRecordingSession();
            lastSwapped = swapped;
            filterRenderer.setViewport(0, 0, encoderSurface.getWidth(), encoderSurface.getHeight());
            // An unprepared renderer gets a fixed ANGLE_0 orientation with the sensor rotation as
            // delta.
            if (!filterRenderer.isPrepared()) {
                Orientation orientation = Orientation.ANGLE_0;
                orientation.setRealLandscape(lastSwapped);
                orientation.setFrontCamera(mirrored);
                orientation.setRotationDelta((float) sensorOrientation);
                filterRenderer.setOrientation(orientation);
            }
            if (previewCallback != null) {
                previewCallback.onSettingsChanged();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the audio session and the encoder first, then restores the preview size, crop, rotation
     * and sensor-based texture matrix, and releases the encoder surface last.
     */
    private void stopRecordingSession() {
        segmentPaused = false;
        state = 0;
        releaseSession();
        if (mediaMuxer != null) {
            mediaMuxer.requestFinish();
        }
        updateFilterSize(viewHeight, viewWidth);
        applyCropViewport();
        updateRotation();
        sensorOrientation = sensorRotationRaw;
        displayOrientation = displayRotationRaw;
        if (mirrored) {
            textureMatrix = orientationMatrices.mirrored[orientationStep];
        } else {
            textureMatrix = orientationMatrices.normal[orientationStep];
        }
        lastSwapped = swapped;
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
    }

    /**
     * Unregisters this callback so the destroyed holder sends nothing more, then frees all GL
     * resources.
     */
    private void detachSurface(SurfaceHolder holder) {
        holder.removeCallback(this);
        releaseResources();
    }

    /**
     * EGL comes first because setupEgl may build the preview surface at once. The controller
     * listeners are set before opening, and the texture is attached afterwards. A failure at any
     * step reports onCameraError.
     */
    private void prepareRecording() {
        synchronized (lock) {
            try {
                cameraOpen = true;
                appliedFilterId = -1;
                setupEgl();
                setCallbacks();
                cameraController.open();
                initCameraTexture();
                lock.notify();
            } catch (Exception e) {
                if (externalCallback != null) {
                    externalCallback.onCameraError();
                }
            }

        }
    }

    /**
     * Looper.prepare must come before the handlers are built on this thread. The queued messages
     * are sent under lock before startThread is woken, so they run before MESSAGE_OPEN.
     */
    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            threadAlive = true;
            handler = new RecorderHandler(this);
            workerHandler = new RecorderHandler(this);
            for (Message message : pendingMessages) {
                message.setTarget(handler);
                handler.sendMessage(message);
            }
            pendingMessages.clear();
            lock.notify();
        }
        Looper.loop();
        // Reached after MESSAGE_CLOSE quits the looper; clearing handler makes later posts queue
        // again until a new thread starts.
        synchronized (lock) {
            threadAlive = false;
            handler = null;
            lock.notify();
        }
        if (externalCallback != null) {
            externalCallback.onCameraClosed();
        }
    }

    /**
     * In dual mode the next frame sees state 3, pauses the audio session, records the pause time
     * and moves to 5, where only the preview is drawn with the sensor-based matrix.
     */
    public synchronized void pauseRecording() {
        state = 3;
        segmentPaused = true;
        if (mirrored) {
            textureMatrix = orientationMatrices.mirrored[orientationStep];
        } else {
            textureMatrix = orientationMatrices.normal[orientationStep];
        }
        updateRotation();
    }

    /**
     * The next frame sees state 4, resumes the session and adds the gap to pausedDuration: a pause
     * taken at 10 s and resumed at 13 s adds 3 s.
     */
    public synchronized void resumeRecording() {
        state = 4;
        segmentPaused = false;
        if (mirrored) {
            textureMatrix = orientationMatrices.mirrored[displayOrientation / 90];
        } else {
            textureMatrix = orientationMatrices.normal[displayOrientation / 90];
        }
        if (!(filterRenderer == null || encoderSurface == null)) {
            filterRenderer.setViewport(0, 0, encoderSurface.getWidth(), encoderSurface.getHeight());
        }
        updateRotation();
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        boolean finished = true;
        System.currentTimeMillis();
        // A retry comes without a texture and takes the time of the camera frame last latched, so
        // the next camera frame is never timed earlier. Before the camera has given a time, frames
        // are timed 40 ms apart.
        if (surfaceTexture != null) {
            frameTimestamp = surfaceTexture.getTimestamp();
        } else if (cameraTexture != null && cameraTexture.getTimestamp() != 0) {
            frameTimestamp = cameraTexture.getTimestamp();
        } else {
            frameTimestamp += 40000000;
        }
        try {
            if (eglCore == null) {
                return;
            }
            if (previewSurface == null) {
                return;
            }
            previewSurface.makeCurrent();
            // When the renderer is not done with the last frame, the texture is not latched and a
            // retry is posted 40 ms later.
            finished = filterRenderer.hasFrameReady();
            if (cameraTexture != null && finished) {
                try {
                    cameraTexture.updateTexImage();
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
            }
            // A camera switch or preview error uses up this frame, marks the filter for rebuild
            // and schedules onCameraReleased for the next frame.
            if (surfaceReady) {
                surfaceReady = false;
                appliedFilterId = -1;
                pendingCallback = true;
                return;
            }
            if (appliedFilterId != filterId) {
                rebuildFilter();
                needsUpdate.set(true);
            }
            if (needsUpdate.get()) {
                needsUpdate.set(false);
                if (applyCropViewport()) {
                    return;
                }
            }
            // States: 0 start, 1 recording, 2 recreate context, 3 pause requested, 4 resume requested, 5 paused
            if (dualRecord) {
                switch (state) {
                    case 0:
                        startRecordingSession();
                        filterRenderer.setExclusive(true);
                        break;
                    case 1:
                        drawFrame(cameraTexture);
                        break;
                    case 2:
                        recreateEglContext();
                        state = 1;
                        break;
                    case 3:
                        sessionRecorder.pauseRecording();
                        pauseStartTime = frameTimestamp;
                        state = 5;
                        break;
                    case 4:
                        sessionRecorder.resumeRecording();
                        filterRenderer.setExclusive(false);
                        state = 1;
                        pausedDuration += frameTimestamp - pauseStartTime;
                        break;
                    case 5:
                        drawPreview();
                        break;
                }
            } else {
                switch (state) {
                    case 0:
                    case 5:
                        drawPreview();
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        stopRecordingSession();
                        break;
                }
            }
            // Runs after every frame that gets this far, even when drawPreview skipped drawing.
            if (renderEnabled && renderListener != null) {
                renderListener.prepare();
            }
            if (pendingCallback) {
                pendingCallback = false;
                if (externalCallback != null) {
                    externalCallback.onCameraReleased();
                }
            }
            // Only the first frame that reaches this point notifies; later ones skip it until
            // startCapture or startThread clears startedNotified.
            if (!startedNotified) {
                startedNotified = true;
                invalidateSurface();
                if (externalCallback != null) {
                    externalCallback.onPhotoTaken();
                } else {
                    new NullPointerException().printStackTrace();
                }
                if (stateListener != null) {
                    stateListener.onReady();
                }
            }
        } catch (GlProgramException | NullPointerException e) {
        }
        // Reached even after an early return or a swallowed GL or null error, so a frame the
        // renderer was not done with is retried.
        if (!finished) {
            workerHandler.postDelayed(retryFrame, 40);
        }
    }

    /**
     * Called by the holder on the view's thread and also directly by setupEgl on the recorder
     * thread; the view redraw is posted to the view's own thread.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceView.post(new Runnable() {
            public void run() {
                if (surfaceView != null) {
                    surfaceView.setWillNotDraw(false);
                    surfaceView.invalidate();
                }
            }
        });
        postMessage(RecorderHandler.MESSAGE_SURFACE_AVAILABLE, surfaceHolder);
    }

    /**
     * Messages with a null payload are created without one; when there is no handler yet, the
     * message waits in pendingMessages for run.
     */
    private void postMessage(int what, Object obj) {
        Message message;
        if (obj != null) {
            message = Message.obtain(null, what, obj);
        } else {
            message = Message.obtain(null, what);
        }
        if (handler != null) {
            message.setTarget(handler);
            handler.sendMessage(message);
            return;
        }
        pendingMessages.add(message);
    }

    /**
     * Same queueing as postMessage, with the two values carried in arg1 and arg2.
     */
    private void postMessageWithArgs(int what, int arg1, int arg2) {
        Message message = Message.obtain(null, what, arg1, arg2);
        if (handler != null) {
            message.setTarget(handler);
            handler.sendMessage(message);
            return;
        }
        pendingMessages.add(message);
    }

    private void invalidateSurface() {
        if (surfaceView != null) {
            surfaceView.postInvalidate();
        }
    }

    /**
     * Only stores the size and resizes the renderer if one exists; setupCamera applies the stored
     * size when it builds a new renderer.
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateFilterSize(height, width);
    }

    /**
     * Without a running handler the notice is dropped and the GL resources stay until another
     * teardown.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RecorderHandler.MESSAGE_SURFACE_DESTROYED, surfaceHolder));
        }
    }

    /**
     * Replaces any old core with one shared with whatever context is current on this thread.
     * Re-running surfaceCreated matters because a surface created before the core existed made
     * setupCamera return without doing anything.
     */
    private void setupEgl() {
        try {
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            eglCore = new com.pribelio.slowmotion.glitchvideo.star.video.glitch.opengl.EglCore(EGL14.eglGetCurrentContext(), 1);
            synchronized (lock) {
                if (surfaceView != null && surfaceView.getHolder() != null) {
                    surfaceCreated(surfaceView.getHolder());
                }
                lock.notify();
            }
            dispatchEglContext();
        } catch (GlProgramException e) {
        }
    }
}
