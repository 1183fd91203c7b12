/*
 * Three controls are each wired the way their screen wires them and driven with clicks or raw
 * touch events. Every callback appends to one list, so each test checks both which calls happened
 * and their order. JUnit makes a new instance for each test, so the list and the activity start
 * fresh each time.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera's GIF record button and exposure arc and the editor's music volume bar, each wired
 * as its screen wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void gifButtonAsksToStartThenToStopAndEndsAtSixSeconds() {
        final GifRecordButton button = new GifRecordButton(activity);
        // The listener starts or stops the animation as the camera screen does, so the button's
        // state follows each tap.
        button.setRecordingStateChangeListener(recording -> {
            calls.add("recording " + recording);
            if (recording) button.startRecordAnimation(); else button.stopRecordAnimation();
        });
        button.performClick();
        button.performClick();
        assertEquals(List.of("recording true", "recording false"), calls);
        // The limit is inclusive: 5999 has not reached the six-second maximum, and 6000 has.
        assertFalse(button.hasReachedMaxDuration(5999));
        assertTrue(button.hasReachedMaxDuration(6000));
    }

    @Test
    public void exposureArcFollowsTheFingerAlongTheArc() {
        final SeekArc arc = new SeekArc(activity);
        activity.setContentView(arc);
        // A fixed 200 by 200 layout gives the touch points below known spots on the arc.
        arc.layout(0, 0, 200, 200);
        arc.setOnSeekArcChangeListener(new SeekArc.SeekArcChangeListener() {
            public void onSeekChanged(int progress) {
                calls.add("seek " + progress);
                // The answer sets progress to half the reported seek, for example 50 for 100.
                // Since the list shows no extra seek entries, setProgress does not report a seek.
                arc.setProgress(progress / 2f); // the camera answers with the exposure it took
            }
            public void onStartTrackingTouch(SeekArc seekArc) { calls.add("start"); }
            public void onStopTrackingTouch(SeekArc seekArc) { calls.add("stop"); }
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) { }
        });
        touch(arc, MotionEvent.ACTION_DOWN, 150, 13.4f); // the upper end
        touch(arc, MotionEvent.ACTION_MOVE, 0, 100); // beyond the lower end
        // The right edge at mid-height sits halfway along the arc, so the seek is 50 even though
        // progress was last set to 0.
        touch(arc, MotionEvent.ACTION_MOVE, 200, 100); // 3 o'clock: the middle of the arc
        // Lifting the finger only ends tracking; it adds no seek of its own.
        touch(arc, MotionEvent.ACTION_UP, 200, 100);
        assertEquals(List.of("start", "seek 100", "seek 0", "seek 50", "stop"), calls);
    }

    @Test
    public void volumeBarRunsFromTheTopDown() {
        DZVerticalSeekbar bar = new DZVerticalSeekbar(activity);
        activity.setContentView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 200);
        // Zero padding makes the track span the full 200-pixel height, so touch height maps
        // straight onto progress.
        bar.setPadding(0, 0, 0, 0);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { calls.add("progress " + progress); }
            public void onStartTrackingTouch(SeekBar seekBar) { calls.add("start"); }
            public void onStopTrackingTouch(SeekBar seekBar) { calls.add("stop " + seekBar.getProgress()); }
        });
        // Touching 60 pixels down the 200-pixel bar gives progress 30, so the value grows from the
        // top down.
        touch(bar, MotionEvent.ACTION_DOWN, 20, 60);
        // An up at the bottom edge with no move in between still sets the progress to 100 before
        // stop reports it.
        touch(bar, MotionEvent.ACTION_UP, 20, 200);
        assertEquals(List.of("start", "progress 30", "progress 100", "stop 100"), calls);
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0 and no modifier state is set; only the action and position matter to
        // these controls.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
