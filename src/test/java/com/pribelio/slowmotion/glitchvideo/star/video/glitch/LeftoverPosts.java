package com.pribelio.slowmotion.glitchvideo.star.video.glitch;

import android.os.Looper;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Drops what threads of an earlier test posted to the main looper after that test had ended.
 * Robolectric runs the main looper's queue while it sets up the next test's application, before
 * that application exists, so such a post would fail there and be charged to the next test.
 */
public class LeftoverPosts implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Looper.getMainLooper() != null) {
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
    }
}
