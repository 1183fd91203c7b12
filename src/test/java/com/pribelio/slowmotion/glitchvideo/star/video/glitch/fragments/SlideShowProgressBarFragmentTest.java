/*
 * Adds a SlideShowProgressBarFragment to a minimal host activity, posts a progress update and
 * destroys the host before the main looper runs that update. The test has no assertion, so it
 * passes as long as the queued update throws nothing when it runs after the screen is gone.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlideShowProgressBarFragmentTest {

    /**
     * The host activity implements the fragment's progress callback with an empty
     * onFragmentClosed.
     */
    public static class Host extends AppCompatActivity implements SlideShowProgressBarFragment.DZProgressbarCallback {
        @Override
        public void onFragmentClosed() {
        }
    }

    @Test
    public void progressPostedJustBeforeTheScreenCloses() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        SlideShowProgressBarFragment fragment = new SlideShowProgressBarFragment();
        Bundle args = new Bundle();
        args.putString("message", "Saving");
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so setMaxProgress and setProgress act on a
        // fragment that is already created.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setMaxProgress(100);

        fragment.setProgress(40);
        // The host is torn down while the progress update is still queued on the main looper.
        controller.pause().stop().destroy();
        // the queued update runs after the screen is gone
        shadowOf(Looper.getMainLooper()).idle();
    }
}
