/*
 * Turns orientation-sensor readings into a screen quadrant and reports the camera rotation and the
 * on-screen rotation to a `PreviewSizeListener`. `enable` and `disable` start and stop the sensor
 * events. `dispatchRotation` combines the last quadrant with the sensor orientation and facing set
 * by the camera, and with the display rotation. The last quadrant is static, so every tracker
 * shares it and it outlives a released tracker.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.camera;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

class OrientationTracker {
    // Members
    private static final String TAG = "OrientationTracker";

    private static int lastOrientation = 0;

    private OrientationEventListener eventListener = null;
    private Display display = null;
    private int sensorOrientation = 0;
    private boolean frontFacing = false;
    private PreviewSizeListener listener = null;

    public OrientationTracker(Context context, PreviewSizeListener listener) {
        this.listener = listener;
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Each right angle owns a 60-degree sector, and readings in the 30-degree gaps or unknown
        // readings are ignored. For example, a raw 100 maps to 270 and a raw 45 is ignored. The
        // listener is told only when the quadrant changes.
        eventListener = new OrientationEventListener(context, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int rawOrientation) {
                int orientation = 0;
                boolean orientationChanged = true;
                // snap to the nearest right angle, ignoring readings between the sectors
                if (rawOrientation != ORIENTATION_UNKNOWN && (rawOrientation > 330 || rawOrientation <= 30))
                    orientation = 0;
                else if (rawOrientation > 60 && rawOrientation <= 120)
                    orientation = 270;
                else if (rawOrientation > 150 && rawOrientation <= 210)
                    orientation = 180;
                else if (rawOrientation > 240 && rawOrientation <= 300)
                    orientation = 90;
                else
                    orientationChanged = false;
                if (!orientationChanged) return;
                if (lastOrientation != orientation) {
                    lastOrientation = orientation;
                    dispatchRotation();
                }
            }
        };
    }

    public void enable() {
        eventListener.enable();
    }

    public void disable() {
        eventListener.disable();
    }

    public int getOrientation() {
        return lastOrientation;
    }

    public void setSensorOrientation(int value) {
        sensorOrientation = value;
    }

    public void setFrontFacing(boolean flag) {
        frontFacing = flag;
    }

    public void dispatchRotation() {
        // `getRotation` returns 0..3, so multiplying by 90 gives degrees.
        int screenOrientation = display.getRotation() * 90;
        int rotationX = 0;
        // For the front camera the sum is mirrored, so sensor 270 with quadrant 0 gives 90. For
        // the back camera sensor 90 with quadrant 270 gives 180. A visual value of 0-90 = -90
        // wraps to 270.
        if (frontFacing)
            rotationX = (360 - (sensorOrientation + lastOrientation) % 360) % 360;
        else
            rotationX = (sensorOrientation - lastOrientation + 360) % 360;
        int visualOrientation = lastOrientation - screenOrientation;
        if (visualOrientation < 0)
            visualOrientation = (visualOrientation + 360) % 360;
        if (listener != null)
            listener.onOrientationChanged(rotationX, visualOrientation);
    }
}
