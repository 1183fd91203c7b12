/*
 * Singleton holding a small integer state from 1 to 4 plus pitch and roll. setAngles and
 * setLandscape write rawState, onTick copies it to lastState, and getState reports lastState. Each
 * getInstance call resets both states to 4, so every caller that fetches the instance clears any
 * pending state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.orientation.OrientationSource;

public class OrientationManager implements OrientationSource {
    @SuppressWarnings("unused")
    private final static String TAG = "OrientationManager";
    private static OrientationManager instance;

    /**
     * 4 is the starting and reset state.
     */
    private int rawState = 4;
    private int lastState = 4;

    private float pitch,roll;

    public static OrientationManager getInstance() {
        if (instance == null) {
            instance = new OrientationManager();
        }

        instance.reset();

        return instance;
    }

    private OrientationManager() {

    }

    /**
     * Sets state 2 unless state 3 is waiting to be published.
     */
    public void setAngles(float pitch, float roll) {
        this.pitch = pitch;
        this.roll = roll;

        if (rawState != 3) {
            rawState = 2;
        }
    }

    /**
     * true publishes state 1 at once. false only sets 3, which the next tick publishes; the tick
     * after that returns to 4. For example, false, then a tick gives 3, and another tick gives 4.
     */
    public void setLandscape(boolean landscape) {
        if (landscape) {
            rawState = 1;
            lastState = 1;
        } else {
            rawState = 3;
        }
    }

    public void reset() {
        rawState = 4;
        lastState = 4;
    }

    @Override
    public void onSize(int width, int height) {

    }

    @Override
    public void onTick(long jiffies) {
        if (lastState == 3) {
            rawState = 4;
            lastState = 4;
        } else {
            lastState = rawState;
        }
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public float getRoll() {
        return roll;
    }

    @Override
    public int getState() {
        return lastState;
    }
}
