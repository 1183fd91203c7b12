/*
 * Drives the thumbnail strip with synthetic touch events and logs every ScrollListener callback,
 * in order, in calls, so each assertion checks the sequence the strip produced. The touch helpers
 * share downTime: touch stamps it on ACTION_DOWN and reuses it for every later event of the same
 * gesture. Each event is followed by a 20 ms pause so the strip sees time pass between events.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's thumbnail strip, set up as ThumbnailFragment sets it up: one 48 px frame a second
 * of a 10 s movie, the playhead in the middle of the 320 px strip.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListTest {
    /**
     * Callback log, one string per call, read by index and by sublist in the assertions.
     */
    private final List<String> calls = new ArrayList<>();
    private HorizontalList list;
    /**
     * Down time of the gesture in progress; every MotionEvent of one gesture carries the same
     * value.
     */
    private long downTime;

    @Test
    public void dragReportsTimesAndSeeksOnRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.thumbnail_layout_fragment);
        list = activity.findViewById(R.id.custom_list);
        // Movie length in ms; a drag to the end is held at this value, as the second drag shows.
        list.setVideoLength(10000);
        list.setScrollListener(new HorizontalList.ScrollListener() {
            public void onTimeLineScrolled(long time, boolean navigationPurpose) { calls.add("scrolled " + time); }
            public void seekToFrame(long time) { calls.add("seek " + time); }
            public void pausePlayback() { calls.add("pause"); }
            public void disableRecyclerView() { calls.add("done"); }
        });
        List<Integer> seconds = new ArrayList<>();
        for (int i = 0; i < 10; i++) seconds.add(i);
        list.setAdapter(new ArrayAdapter<Integer>(activity, 0, seconds) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.time_line_single_view, null);
                view.setTag(position);
                return view;
            }
        });
        list.setOverlay((DZFilterOverlayView) activity.findViewById(R.id.overlay));
        // Runs the pending layout so the children exist and have widths before the first
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(48, list.getChildAt(0).getWidth());

        // At 1000 ms per 48 px frame, the 5 frames give the reported time 5000.
        drag(300, 200, 60); // 240 px = 5 frames
        // A touch-down pauses playback before any scroll is reported.
        assertEquals("pause", calls.get(0));
        // Only the last scroll report before the seek is checked; reports from earlier moves are
        // not.
        assertEquals("scrolled 5000", calls.get(calls.size() - 3));
        // Release seeks to the same time as the last scroll report and then calls
        // disableRecyclerView, in that order.
        assertEquals(List.of("seek 5000", "done"), calls.subList(calls.size() - 2, calls.size()));
        shadowOf(Looper.getMainLooper()).idle();
        // Frame 0 has left the strip; the first view shown is frame 1's.
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals(1, list.getChildAt(0).getTag());

        // From 300 to 10 is 290 px, just over 6 frames; added to the 5000 ms already reached, that
        // would be about 11000, more than the movie holds.
        drag(300, 100, 10); // far past the end: held at the movie's length
        assertTrue(calls.contains("seek 10000"));

        // The player moves the strip without reporting back, except while a finger is on it.
        calls.clear();
        // With no finger down, this move to 2000 ms adds nothing to calls.
        list.scrollTo(2000, 10000, 480);
        touch(MotionEvent.ACTION_DOWN, 100);
        // The move to 7000 made while the finger is down is not taken up: the release below still
        // seeks to 2000.
        list.scrollTo(7000, 10000, 480);
        touch(MotionEvent.ACTION_UP, 100);
        assertEquals(List.of("pause", "seek 2000", "done"), calls);
    }

    private void drag(float... xs) {
        touch(MotionEvent.ACTION_DOWN, xs[0]);
        for (int i = 1; i < xs.length; i++) touch(MotionEvent.ACTION_MOVE, xs[i]);
        // The rest is followed by one more move at the same x, so the last motion before lift-off
        // has no change in x.
        SystemClock.sleep(300); // the finger rests before it lifts: no fling
        touch(MotionEvent.ACTION_MOVE, xs[xs.length - 1]);
        touch(MotionEvent.ACTION_UP, xs[xs.length - 1]);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // y stays at 10 and the meta state at 0; only x changes within a gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, 10, 0));
        // Spaces the events 20 ms apart so each one has a later event time than the one before.
        SystemClock.sleep(20);
    }
}
