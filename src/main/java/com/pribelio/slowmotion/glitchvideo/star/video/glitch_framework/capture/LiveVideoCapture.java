/*
 * A support Fragment that owns a CameraRecorder and a CameraSurfaceView and hands almost every
 * camera, filter and recording call to the recorder. onCreateView inflates the layout and
 * registers the recorder's state and encoder listeners. After the first layout with a non-zero
 * size, it sends the viewport size and a portrait flag to the recorder. onStart registers the
 * recorder as the surface holder callback. startRecording sets the output file and turns dual
 * output on, stopRecording turns it off, and the next encoder message clears the recording flag
 * and posts didStopRecording. onDestroy releases the recorder and nulls it, so the delegates that
 * skip a null check must not be called after that.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.capture;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.FrameRenderer;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.MovieEncoder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.audio.PlaybackController;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera.CameraEventListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.CameraHost;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.recorder.CameraRecorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.RecordingPreset;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.videocreation.CameraSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LiveVideoCapture extends Fragment {
    private static final String TAG = "LiveVideoCapture";
    boolean flag = false;
    /**
     * Shown while the camera is not ready. The ready callback makes the view transparent, and the
     * closed callback restores this colour.
     */
    protected int backgroundColor = Color.BLACK;
    /**
     * Every use shown checks this field for null, so it may stay unset.
     */
    public CameraHost.CameraEventListener eventListener;
    private CameraSurfaceView cameraView;
    private String outputPath;
    /**
     * Set in setOutputFile and cleared by the first encoder message, so didStopRecording fires
     * once per recording.
     */
    private boolean recording;
    private View rootView = null;
    /**
     * Holds the requested grid state until cameraView exists. onCreateView then applies it.
     */
    private boolean gridVisible = false;
    private CameraRecorder recorder = new CameraRecorder();

    public void setCallback(CameraEventListener cb) {
        recorder.setCallback(cb);
    }

    public void requestFilter(HashMap<String, Object> filterParams) {
        if (recorder != null)
            recorder.requestFilter(filterParams);
    }

    public void setScaleMode(int mode) {
        if (recorder != null)
            recorder.setScaleMode(mode);
    }

    public void requestZoom(int position) {
        if (recorder != null)
            recorder.requestZoom(position);
    }

    public int getCameraOrientation() {
        return recorder.getCameraOrientation();
    }

    public void requestExposure(int level) {
        if (recorder != null)
            recorder.requestExposure(level);
    }

    public int getFacing() {
        return recorder.getFacing();
    }

    public boolean hasFlash() {
        return recorder.hasFlash();
    }

    public boolean isFlashOn() {
        return recorder.isCameraSupported();
    }

    public boolean supportsFlashMode(int mode) {
        return recorder.supportsFlashMode(mode);
    }

    public ArrayList<Integer> getSupportedZoomSteps() {
        return recorder.getSupportedModes();
    }

    public void flipCamera() {
        if (recorder != null)
            recorder.flipCamera();
    }

    public boolean isMirrored() {
        return recorder.isMirrored();
    }

    public void requestAutoFocus() {
        if (recorder != null)
            recorder.requestAutoFocus();
    }

    public boolean isZoomSupported() {
        return recorder.hasFlash();
    }

    /**
     * Returns false when the recorder has been cleared.
     */
    public boolean isReady() {
        boolean state = false;
        if (recorder != null)
            state = recorder.isReady();
        return state;
    }

    public boolean setVideoSize(int width, int height) {
        boolean changed = false;
        if (recorder != null)
            changed = recorder.setVideoSize(width, height);
        return changed;
    }

    public void setPreviewSize(int width, int height) {
        if (recorder != null)
            recorder.setPreviewSize(width, height);
    }

    public void setGridVisible(boolean visible) {
        // Once the view exists, the value goes only to the view and this field is not updated.
        // That is why isGridVisible prefers the view's value.
        if (cameraView == null)
            gridVisible = visible;
        else
            cameraView.setGridVisibility(visible);
    }

    public boolean isGridVisible() {
        boolean visible = gridVisible;
        if (cameraView != null)
            visible = cameraView.isGridVisible();
        return visible;
    }

    // ------------------ DEFAULT METHODS -------------------------//

    public int getCameraWidth() {
        // Returns 0 after onDestroy. CaptureController.onPreviewError maps a height of 0 to its
        // 1280x720 default.
        int width = 0;
        if (recorder != null)
            width = recorder.getCameraWidth();
        return width;
    }

    public int getCameraHeight() {
        int height = 0;
        if (recorder != null)
            height = recorder.getCameraHeight();
        return height;
    }

    public int getCurrentFilterId() {
        return recorder.getCurrentFilterId();
    }

    public long getRecordingTime() {
        return recorder.getRecordingTime();
    }

    public void setFilterId(int filterId) {
        if (recorder != null)
            recorder.setFilterId(filterId);
    }

    public void setFilter(HashMap<String, Object> filterParams) {
        if (recorder != null)
            recorder.setFilter(filterParams);
    }

    public void setMode(int mode) {
        recorder.setMode(mode);
    }


    /**
     * applies the filter described by the map, depending on its filter type
     *
     * @param filterMap filter map
     */
    public void applyFilterMap(HashMap<String, Object> filterMap) {
        // Both casts require Integer values. Type 0 sets the map and mode 1, and type 1 sets the
        // id and mode 0. Any other type, for example 2, sets both the id and the map and leaves
        // the mode unchanged.
        int filterId = (int) filterMap.get("FILTER_ID");
        int filterType = (int) filterMap.get("FILTER_TYPE");
        switch (filterType) {
            case 0:
                setFilter(filterMap);
                setMode(1);
                break;

            case 1:
                setFilterId(filterId);
                setMode(0);
                break;


            default:
                setFilterId(filterId);
                setFilter(filterMap);
        }
    }


    /**
     * Needs cameraView, which exists only after onCreateView. The screen stays on until
     * stopRecording.
     */
    public void startRecording(String outputPath, boolean toFile) {
        cameraView.setKeepScreenOn(true);
        setOutputFile(outputPath, toFile);
    }


    public void pauseRecording() {
        if (recorder != null)
            recorder.pauseRecording();
    }

    public void resumeRecording() {
        if (recorder != null)
            recorder.resumeRecording();
    }

    public String getOutputPath() {
        return outputPath;
    }

    protected void setEventListener(CameraHost.CameraEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * sets output file/folder
     *
     * @param outputPath final destination path
     */
    private void setOutputFile(String outputPath, boolean toFile) {
        this.outputPath = outputPath;
        // Flipping is cleared and the output file is set before dual output is turned on. The
        // recording flag is raised last, so the encoder listener knows to report the stop.
        recorder.setFlipped(false);
        recorder.setOutputFile(new File(outputPath), toFile);
        recorder.setDual(true);
        recording = true;
    }

    /**
     * stops active recording
     */
    protected void stopRecording() {
        // recording is left true here. The encoder message clears it and posts didStopRecording.
        recorder.setDual(false);
        cameraView.setKeepScreenOn(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // ------------------------- CAMERA OPERATIONS -----------------------------//

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_recorder, container, false);

        cameraView = (CameraSurfaceView) view.findViewById(R.id.cameraSurfaceView);
        cameraView.setGridVisibility(gridVisible);
        cameraView.setBackgroundColor(backgroundColor);
        // Both callbacks go through postToUi, which runs them on the activity's UI thread and
        // drops them if the fragment is detached.
        recorder.initialize(new CameraRecorder.StateListener() {
            @Override
            public void onReady() {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraView != null) {
                            cameraView.setBackgroundColor(Color.TRANSPARENT);
                            cameraView.invalidate();
                        } else
                            Log.w(TAG, "No SurfaceView");
                    }
                });
            }

            @Override
            public void onClosed() {
                postToUi(new Runnable() {
                    @Override
                    public void run() {
                        if (cameraView != null) {
                            cameraView.setBackgroundColor(backgroundColor);
                            cameraView.invalidate();
                        }
                    }
                });
            }
        });

        // Always returns true. Only a message that arrives while recording is true triggers
        // didStopRecording, posted through cameraView to the UI thread.
        recorder.startCapture(new MovieEncoder.MessageListener() {
            @Override
            public boolean onMessage(final String path) {
                if (!recording)
                    return true;
                recording = false;
                cameraView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventListener != null) eventListener.didStopRecording();
                    }
                });
                return true;
            }
        }, cameraView);

        rootView = view;

        // Layout passes with a zero size are ignored. The first pass with a positive width and
        // height calls updateViewport and removes the listener, so this runs once per created
        // view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (rootView != null) {
                            if (rootView.getWidth() > 0 && rootView.getHeight() > 0) {
                                updateViewport();
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                });

        return view;
    }

    public boolean isRunning() {
        // Running means the recorder still exists and its thread is alive.
        return (recorder != null && recorder.isThreadAlive());
    }

    public void startThread() {
        // Without an attached activity no thread starts, and isRunning stays false.
        if (getActivity() == null)
            return;
        recorder.startThread();
    }

    public void setFlash(boolean state) {
        // CaptureController passes true here for the front camera. The value goes straight to
        // recorder.selectCamera.
        recorder.selectCamera(state);
    }

    public void restartPreview() {
        recorder.restartPreview();
    }

    public void setPaused(boolean value) {
        recorder.setPaused(value);
    }

    //------------------------------------------------------------------------//

    //HELPER METHODS

    public void postToUi(Runnable runnable) {
        // When getActivity() returns null, the runnable is dropped silently.
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
    }

    public void hidePreview() {
        cameraView.setVisibility(View.INVISIBLE);
    }

    public void showPreview() {
        cameraView.setVisibility(View.VISIBLE);
    }

    public void hideSurface() {
        cameraView.setVisibility(View.INVISIBLE);
    }

    public void setEmptyBackground() {
        cameraView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.video_empty_preview_color));
    }

    public void setRenderListener(FrameRenderer r) {
        recorder.setRenderListener(r);
    }

    public void setPlaybackListener(PlaybackController.PlaybackListener l) {
        recorder.setFilterListener(l);
    }

    @Override
    public void onStart() {
        super.onStart();
        // addCallback requires the recorder to be a SurfaceHolder.Callback, so surface lifecycle
        // events reach it directly.
        cameraView.getHolder().addCallback(recorder);

    }

    // LIFECYCLE

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Called before super.onStop, the same call shutdown makes in CaptureController.
        recorder.restartPreview();
        super.onStop();
    }

    public void setFlag() {
        flag = true;
    }

    public boolean isRecording() {
        return recorder.isRecording();
    }

    @Override
    public void onDestroy() {
        // release must come before clearReferences, because clearReferences nulls the recorder.
        recorder.release();
        clearReferences();
        super.onDestroy();
    }

    private void clearReferences() {
        if (recorder != null)
            recorder = null;

        if (outputPath != null)
            outputPath = null;

        if (cameraView != null)
            cameraView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // HELPERS

    private void updateViewport() {
        // Rotations 0 and 180 count as portrait. Rotations 90 and 270, or a missing window
        // manager, leave portrait false.
        boolean portrait = false;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            int screenOrientation = display.getRotation();

            switch (screenOrientation) {
                case Surface.ROTATION_0:
                    // Portrait
                    portrait = true;
                    break;

                case Surface.ROTATION_90:
                    // Landscape
                    break;

                case Surface.ROTATION_180:
                    // Inverse-portrait
                    portrait = true;
                    break;

                case Surface.ROTATION_270:
                    // Inverse-landscape
                    break;
            }
        }

        if (rootView != null) {
            final boolean finalPortrait = portrait;
            // Posted so the width and height are read on the UI thread after layout. The recorder
            // is checked again because onDestroy may have run before the post executes.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int viewWidth = rootView.getWidth();
                    int viewHeight = rootView.getHeight();
                    if (recorder != null) {
                        recorder.setViewportSize(viewWidth, viewHeight, finalPortrait);
                    }
                }
            });
        }
    }

    public boolean isSceneModeSupported() {
        return recorder.isSceneModeSupported();
    }


    public boolean isWhiteBalanceSupported() {
        return recorder.isWhiteBalanceSupported();
    }

    public boolean isAntiShakeSupported() {
        return recorder.isAntiShakeSupported();
    }

    public float getZoomRatio() {
        return recorder.getZoomRatio();
    }


    /**
     * @param x x coordinate
     * @param y y coordinate
     */
    public void requestFocus(float x, float y) {
        // The coordinates go to the recorder unchanged, with no conversion here.
        recorder.requestFocus(x, y);
    }

    public ArrayList<RecordingPreset> getPreviewSizes() {
        return recorder.getSupportedSizes();
    }

}
