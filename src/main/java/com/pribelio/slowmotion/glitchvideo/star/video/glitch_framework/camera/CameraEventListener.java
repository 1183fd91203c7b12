/*
 * Callback contract for camera lifecycle, error and capability events. In Camera2Controller the
 * boolean arguments report support, such as zoom, flash or exposure, or whether a facing flip
 * found another camera.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

public interface CameraEventListener {
    void onSceneChanged(boolean enabled);
    void onFacingChanged(boolean enabled);
    void onZoomChanged(boolean enabled);
    void onAutoFocusChanged(boolean enabled);
    void onFlashAvailable(boolean enabled);
    void onCameraClosed();
    void onCameraOpened();
    void onCameraReleased();
    void onPreviewStarted();
    void onPreviewError();
    void onCameraError();
    void onCameraReady();
    void onPhotoTaken();
    void onSettingsChanged();
}
