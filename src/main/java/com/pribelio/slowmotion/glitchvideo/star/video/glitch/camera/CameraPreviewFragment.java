/*
 * Opens the camera in onCreateView, builds the CameraPreview surface and then runs the
 * created-action. When the surface later comes up, the preview starts on it and the surface action
 * runs. The camera field is shared by the fragment and its inner view. It is null when opening
 * failed or after releaseCamera, and the surface callback checks for that. setCameraId takes
 * effect only if called before the view is created.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * The hold-to-record GIF camera's preview: opens the chosen camera when its view is created, shows
 * the preview on a SurfaceView and releases the camera when asked or when the view goes.
 */
public class CameraPreviewFragment extends Fragment {
    private static final String TAG = "CameraPreviewFragment";

    /**
     * Read both when opening the camera and in getCameraOrientation, so both use the same id only
     * while it is left unchanged after the view exists.
     */
    private int cameraId = 0;
    private Camera camera;
    private CameraPreview cameraPreview;
    private Runnable onCameraCreatedAction;

    public static CameraPreviewFragment newInstance() {
        return new CameraPreviewFragment();
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setOnCameraCreatedAction(Runnable action) {
        onCameraCreatedAction = action;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or absent; the catch
            // leaves camera null, so getCamera callers must handle null.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Couldn't open camera " + cameraId, e);
            camera = null;
        }
        cameraPreview = new CameraPreview(getActivity());
        // Runs before the view is returned, so the surface does not exist yet; the action can
        // still reach getCamera and getCameraPreview, for example to set a surface action.
        if (onCameraCreatedAction != null)
            onCameraCreatedAction.run();
        return cameraPreview;
    }

    /**
     * Does nothing once camera is null, so calling it before onDestroyView calls it again is
     * harmless.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroyView() {
        releaseCamera();
        super.onDestroyView();
    }

    /**
     * The preview surface; the camera draws into it once it exists.
     */
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private Runnable onSurfaceCreationAction;

        CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        public void setOnSurfaceCreationAction(Runnable action) {
            onSurfaceCreationAction = action;
        }

        public SurfaceHolder getSurfaceHolder() {
            return getHolder();
        }

        /**
         * Reads the sensor orientation in degrees through the static Camera.getCameraInfo, so it
         * works without the camera open.
         */
        public int getCameraOrientation() {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            return info.orientation;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // If opening failed, the preview is skipped but the surface action below still runs.
            if (camera != null) {
                try {
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (IOException e) {
                    Log.e(TAG, "Couldn't start the preview", e);
                }
            }
            if (onSurfaceCreationAction != null)
                onSurfaceCreationAction.run();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
