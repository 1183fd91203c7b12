package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media;

import android.support.v4.app.Fragment;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AspectMode;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.CameraPosition;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;

/**
 * The camera fragment that records with live themes (CaptureController).
 */
public interface CameraHost {
    Fragment getFragment();

    void setCameraEventListener(CameraEventListener listener);

    /**
     * The camera to open; only before the camera runs.
     */
    void setRecordingOptions(CameraPosition position);

    /**
     * The recording size; only before the camera runs.
     */
    void setCameraMode(RecordingPreset preset);

    boolean supportsMode(RecordingPreset preset);

    /**
     * Applies a theme to the live preview.
     */
    void setResolution(ThemeType theme);

    void setStateListener(AspectMode aspectMode);

    interface CameraEventListener {
        void onCameraInitialized();

        void onCameraOpened();

        void onCameraClosed();

        void onCameraFlipped();

        void onFirstFrameAfterFlip();

        void onFirstFrameRendered();

        void onCameraFlashToggled();

        void onFocusFinished(boolean successful);

        void onCameraError();

        void didStartRecording();

        void didStopRecording();

        void didSwitchCameraToMode(RecordingPreset preset);
    }
}
