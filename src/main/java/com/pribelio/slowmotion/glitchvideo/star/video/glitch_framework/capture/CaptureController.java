/*
 * Adds a string-keyed options map for camera position, preset and torch on top of
 * LiveVideoCapture, and exposes the result through CameraHost. onCreate fills in missing defaults.
 * onCreateView collects the filter maps of type 0, routes recorder callbacks to the host listener
 * and applies the stored preset as the preview size. initialize starts the recorder thread and
 * then applies the same preset as the video size. setRecordingOptions and setCameraMode store
 * their value and then throw AssetException(0) if the camera is already running, so call them
 * before initialize; setPreset and setResolution need a running camera that is not recording.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.EffectCatalog;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.CameraHost;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AspectMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.CameraPosition;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.TorchMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.validation.FilterValidator;

import java.util.ArrayList;
import java.util.HashMap;

public class CaptureController extends LiveVideoCapture implements CameraHost {


    /**
     * Keys used are "RECORDING_CAMERA", "RECORDING_PRESET", "RECORDING_TORCH" and
     * "RECORDING_DEFAULT_CAMERA". Readers cast the values back, so "RECORDING_PRESET" must always
     * hold a RecordingPreset.
     */
    private HashMap<String, Object> options = new HashMap<>();
    private EnumCodeMapper codeMapper;
    private FilterValidator filterValidator;
    private boolean initRequested = false;
    /**
     * Catalog entries whose FILTER_TYPE is 0. This list is filled in onCreateView and searched by
     * FILTER_ID in setResolution.
     */
    private ArrayList<HashMap<String, Object>> filterMaps = new ArrayList<>();
    private boolean released = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeMapper = new EnumCodeMapper();
        filterValidator = new FilterValidator();

        // Defaults are written only when a key is absent, so values stored before onCreate, for
        // example by setCameraMode, are kept.
        if (options.get("RECORDING_CAMERA") == null)
            options.put("RECORDING_CAMERA", CameraPosition.VZBackCamera);

        if (options.get("RECORDING_PRESET") == null)
            options.put("RECORDING_PRESET", RecordingPreset.VZRecordingPreset1920X1080);

        if (options.get("RECORDING_TORCH") == null)
            options.put("RECORDING_TORCH", TorchMode.VZTorchModeOff);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setResolution dereferences both helpers, so it must not run after onDestroy.
        codeMapper = null;
        filterValidator = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cast to int means every catalog map must hold an Integer under "FILTER_TYPE".
        for (HashMap<String, Object> hashMap : EffectCatalog.getFilterList()) {
            if ((int) hashMap.get("FILTER_TYPE") == 0)
                filterMaps.add(hashMap);
        }

        // Recorder events reach the host listener under different names, for example
        // onCameraOpened becomes onCameraInitialized and onCameraReady becomes onCameraOpened. The
        // null checks let events arrive before setCameraEventListener has been called.
        setCallback(new com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraEventListener() {
            @Override
            public void onCameraOpened() {
                if (eventListener != null) eventListener.onCameraInitialized();
            }

            @Override
            public void onCameraReady() {
                if (eventListener != null) eventListener.onCameraOpened();
            }

            @Override
            public void onCameraClosed() {
                if (eventListener != null) eventListener.onCameraClosed();
            }

            @Override
            public void onPreviewError() {
                if (eventListener != null) {
                    // Picks the preset that matches the current camera height and falls back to
                    // 1280x720 for any other height. For example, a height of 1080 gives
                    // 1920x1080, and a height of 0 (no recorder) gives 1280x720. The choice is
                    // stored so a later applyPreset uses it, and it is stored only when a listener
                    // is set.
                    RecordingPreset size = RecordingPreset.VZRecordingPreset1280X720;
                    switch (getCameraHeight()) {
                        case 480:
                            size = RecordingPreset.VZRecordingPreset640X480;
                            break;
                        case 720:
                            size = RecordingPreset.VZRecordingPreset1280X720;
                            break;
                        case 1080:
                            size = RecordingPreset.VZRecordingPreset1920X1080;
                            break;
                    }
                    options.put("RECORDING_PRESET", size);
                    eventListener.didSwitchCameraToMode(size);
                }
            }

            @Override
            public void onSceneChanged(boolean flipped) {

            }

            @Override
            public void onZoomChanged(boolean isZoomActive) {

            }

            @Override
            public void onFacingChanged(boolean flipped) {
                if (eventListener != null) eventListener.onCameraFlipped();
            }

            @Override
            public void onCameraReleased() {
                if (eventListener != null) eventListener.onFirstFrameAfterFlip();
            }

            @Override
            public void onFlashAvailable(boolean available) {
                if (eventListener != null) eventListener.onCameraFlashToggled();
            }

            @Override
            public void onAutoFocusChanged(boolean success) {
                if (eventListener != null) eventListener.onFocusFinished(success);
            }

            @Override
            public void onCameraError() {
                if (eventListener != null) eventListener.onCameraError();
            }

            @Override
            public void onPhotoTaken() {
                if (eventListener != null) eventListener.onFirstFrameRendered();
            }

            @Override
            public void onSettingsChanged() {
                if (eventListener != null) eventListener.didStartRecording();
            }

            @Override
            public void onPreviewStarted() {

            }

        });

        // A pending default camera is used once. It is cleared before setFlash, which passes true
        // for the front camera to recorder.selectCamera, so a recreated view does not select it
        // again.
        if (options.get("RECORDING_DEFAULT_CAMERA") != null) {
            boolean isFront = options.get("RECORDING_DEFAULT_CAMERA") == CameraPosition.VZFrontCamera;
            options.put("RECORDING_DEFAULT_CAMERA", null);
            setFlash(isFront);
        }

        // presetToSize throws AssetException(1) on null. The onCreate default keeps the preset
        // non-null unless a caller later stored null through setCameraMode.
        RecordingPreset size = (RecordingPreset) options.get("RECORDING_PRESET");
        int[] sizeValue = presetToSize(size);
        setPreviewSize(sizeValue[0], sizeValue[1]);


        return view;
    }

    @Override
    public void setCameraEventListener(CameraHost.CameraEventListener eventListener) {
        setEventListener(eventListener);
    }


    /**
     * The preset is applied only if the thread is alive right after startThread. startThread does
     * nothing without an attached activity, so in that case no video size is set.
     */
    private void startCamera() {
        startThread();
        if (isRunning())
            applyPreset();

    }

    @Override
    public void setRecordingOptions(CameraPosition position) {
        options.put("RECORDING_DEFAULT_CAMERA", position);
        if (isRunning())
            throw new AssetException(0);
    }

    @Override
    public void setCameraMode(RecordingPreset size) {
        options.put("RECORDING_PRESET", size);
        if (isRunning())
            throw new AssetException(0);
    }

    /**
     * The null check comes first and gives code 1. The state check comes second and gives code 0.
     */
    public void setPreset(RecordingPreset preset) {
        if (preset == null)
            throw new AssetException(1);

        if (!isRunning() || isRecording())
            throw new AssetException(0);

        options.put("RECORDING_PRESET", preset);
        applyPreset();
    }

    public RecordingPreset getPreset(){
        return (RecordingPreset) options.get("RECORDING_PRESET");
    }

    @Override
    public boolean supportsMode(RecordingPreset size) {
        // The height of the preset, for example 720 for 1280x720, is what gets passed to
        // supportsFlashMode.
        boolean flag = false;
        if (!isRunning())
            throw new AssetException(0);

        flag = supportsFlashMode(presetToSize(size)[1]) ? true : false;

        return flag;
    }

    @Override
    public void setResolution(ThemeType theme) {
        if (!isRunning() || isRecording())
            throw new AssetException(0);

        // Converts the requested theme to a flavour code and checks it against the theme of the
        // current filter id. If the check fails, nothing changes. Otherwise the first entry in
        // EffectCatalog.getThemes with a matching FLAVOUR_ID is requested.
        int targetFilterId = codeMapper.themeToCode(theme);
        ThemeType themeType = codeMapper.codeToTheme(getCurrentFilterId());

        boolean validFlag = filterValidator.validate(theme, themeType, targetFilterId);

        if (!validFlag)
            return;

        for (HashMap<String, Object> hashMap : EffectCatalog.getThemes()) {
            if ((int) hashMap.get("FLAVOUR_ID") == targetFilterId) {
                requestFilter(hashMap);
                Object object = themeToEnum(theme);
                if (object != null) {
                    // Example: VZChaplinTheme maps to VZFastForward. speedToCode turns that into a
                    // code, and the filterMaps entry with that FILTER_ID goes to setFilter. If no
                    // entry matches, no extra filter is set.
                    if (object instanceof PlaybackSpeed) {
                        int targetId = codeMapper.speedToCode((PlaybackSpeed) object);
                        for (HashMap<String, Object> objectHashMap : filterMaps) {
                            if ((int) objectHashMap.get("FILTER_ID") == targetId) {
                                setFilter(objectHashMap);
                                break;
                            }
                        }
                        //apply speed
                    } else if (object instanceof PlaybackEffect) {
                    } else if (object instanceof AudioClip) {
                    } else if (object instanceof StickerType) {
                    } else if (object instanceof AudioEffect) {
                        int targetId = codeMapper.audioEffectToCode((AudioEffect) object);
                        for (HashMap<String, Object> objectHashMap : filterMaps) {
                            if ((int) objectHashMap.get("FILTER_ID") == targetId) {
                                setFilter(objectHashMap);
                                break;
                            }
                        }
                        //apply audio effect
                    }

                }

                break;
            }
        }
    }

    /**
     * Only three themes map to a value. Every other theme returns null, so only its flavour filter
     * is requested.
     */
    private Object themeToEnum(ThemeType themeType) {
        Object object = null;
        switch (themeType) {
            case VZChaplinTheme:
                object = PlaybackSpeed.VZFastForward;
                break;
            case VZHauntedTheme:
                object = PlaybackSpeed.VZSlowMotion;
                break;
            case VZFunnyTalkTheme:
                object = AudioEffect.VZChipmunkAudioEffect;
                break;
        }
        return object;
    }


    @Override
    public void setStateListener(AspectMode aspectMode) {
        // VZAspectFill gives scale mode 0. Every other value, including null, gives 1.
        if (aspectMode == AspectMode.VZAspectFill)
            setScaleMode(0);
        else
            setScaleMode(1);

    }

    public void setPreviewBackground(int color) {
        // LiveVideoCapture shows this colour when the view is created and again when the camera
        // closes. Setting it after onCreateView only takes effect on the next close.
        backgroundColor = color;
    }

    private void applyPreset() {
        RecordingPreset size = (RecordingPreset) options.get("RECORDING_PRESET");
        int[] sizes = presetToSize(size);
        setVideoSize(sizes[0], sizes[1]);
    }

    /**
     * Returns a new array {width, height}; for example, 1280X720 gives {1280, 720}. A null preset
     * or any constant not listed throws AssetException(1).
     */
    public int[] presetToSize(RecordingPreset preset) {
        if (preset == null)
            throw new AssetException(1);

        int[] sizes = new int[2];

        switch (preset) {
            case VZRecordingPreset640X480:
                sizes[0] = 640;
                sizes[1] = 480;
                break;
            case VZRecordingPreset1280X720:
                sizes[0] = 1280;
                sizes[1] = 720;
                break;
            case VZRecordingPreset1920X1080:
                sizes[0] = 1920;
                sizes[1] = 1080;
                break;
            default:
                throw new AssetException(1);
        }

        return sizes;
    }


    /**
     * A second call while the thread is alive only logs a warning.
     */
    public void initialize() {
        initRequested = true;
        if (!isRunning())
            startCamera();
        else
            Log.w("VZCamera", "Already Initialized");
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    public void shutdown() {
        initRequested = false;
        // Calls restartPreview, the same call onStop makes, and only while the recorder thread is
        // alive.
        if (isRunning())
            restartPreview();
    }


    public void stopRecordingChecked() {
        // Throws unless the camera is running and recording. didStopRecording arrives later, from
        // the encoder message handled in LiveVideoCapture.
        if (!isRunning() || !isRecording())
            throw new AssetException(0);
        else
            stopRecording();
    }

    /**
     * Negative times are clamped to 0, and milliseconds are truncated to whole seconds; for
     * example, 2999 becomes 2.
     */
    public long getRecordingSeconds() {
        long duration = getRecordingTime();
        if (duration < 0)
            duration = 0;
        return duration / 1000;
    }

    /**
     * Keeps the camera as it is: a restart or shutdown leaves it open until setPreviewEnabled.
     */
    public void pauseCamera() {
        setPaused(true);
    }

    public void setPreviewEnabled(boolean enabled) {
        // The value is inverted: true resumes and false pauses, the same as pauseCamera.
        setPaused(!enabled);
    }

    /**
     * Drops the live effect of the filter type: 1 the video effect, 0 the audio filter.
     */
    public void removeFilter(int type) {
        // Type 1 resets the filter id to 0. Any other type, not just 0, sets the catalog filter
        // whose id is 100.
        if (type == 1) {
            setFilterId(0);
        } else {
            setFilter(EffectCatalog.getFilterById(100));
        }
    }

    @Override
    public Fragment getFragment() {
        // The host receives this same instance as its Fragment.
        return this;
    }


}
