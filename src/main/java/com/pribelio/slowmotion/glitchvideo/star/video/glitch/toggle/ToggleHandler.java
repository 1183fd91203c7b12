/*
 * Routes a boolean to one of two methods of the callback given at construction: true calls
 * onEnabled, false calls onDisabled.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.toggle;

public class ToggleHandler {
    private ToggleCallback callback;

    public ToggleHandler(ToggleCallback callback) {
        this.callback = callback;
    }

    public void dispatch(boolean enabled) {
        if (enabled) {
            callback.onEnabled();
        } else {
            callback.onDisabled();
        }
    }

    public interface ToggleCallback {
        void onEnabled();

        void onDisabled();
    }
}
