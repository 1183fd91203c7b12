/*
 * Tests SlideshowAdapter on a VZMediaDescription list whose first and last entries are an intro
 * and an outro. A Listener, and in some tests an end listener, append text to calls, and the
 * assertions compare that call order and the media list afterwards. The drag test sends real
 * MotionEvents through an ItemTouchHelper on SwipeDragCallback. Other tests click delete buttons,
 * call onItemMove, or call SwipeDragCallback's methods in the order ItemTouchHelper would.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.SwipeDragCallback;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.PlaylistListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The slideshow editor's playlist, wired as the Pro editor wires it (SlideshowAdapter under an
 * ItemTouchHelper on SwipeDragCallback): a long press and a drag to the left move a clip one
 * place back in the media list.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowAdapterTest {
    /**
     * Every listener callback is appended here as text, in call order; it is a fresh list for each
     * test.
     */
    private final List<String> calls = new ArrayList<>();
    private RecyclerView list;
    /**
     * Every event of one gesture must carry the time of its ACTION_DOWN, so touch() stores it on
     * down and reuses it for the moves and the up.
     */
    private long downTime;

    @Test
    public void aDragReordersTheMediaList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VZMediaDescription> media = new ArrayList<>();
        for (String name : new String[]{"intro", "a", "b", "c", "d", "e", "outro"}) {
            VZMediaDescription item = new VZMediaDescription();
            item.identifier = "/sdcard/" + name + ".jpg";
            media.add(item);
        }
        SlideshowAdapter adapter = new SlideshowAdapter(media, new Listener());
        adapter.setEndListener(position -> calls.add("end " + position));
        list = new RecyclerView(activity);
        // The list is horizontal, so dragging to the left moves a clip toward the start of the
        // playlist.
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        new ItemTouchHelper(new SwipeDragCallback(adapter)).attachToRecyclerView(list);
        activity.setContentView(list);
        // idle(0) runs the pending tasks, including the first layout, without advancing the clock.
        idle(0);

        // Child 2 is "b": the intro is at 0 and "a" is at 1.
        View b = list.getChildAt(2);
        float x = b.getLeft() + b.getWidth() / 2f, y = b.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Holding for 1000 ms outlasts the long-press timeout, so ItemTouchHelper picks the row up
        // for dragging.
        idle(1000); // a long press picks the clip up
        // Nine steps of one-eighth of a row width each move the finger 9/8 of a width left in
        // total, far enough to pass over "a".
        for (int step = 1; step <= 9; step++) {
            touch(MotionEvent.ACTION_MOVE, x - step * b.getWidth() / 8f, y);
            idle(20);
        }
        touch(MotionEvent.ACTION_UP, x - 9 * b.getWidth() / 8f, y);
        // The 500 ms lets the drop settle and the final selection callback run.
        idle(500);
        // The clip is selected at 2 when lifted, one move from 2 to 1 is reported, and it is
        // selected at 1 after the drop.
        assertEquals(List.of("selected 2", "moved 2 to 1", "selected 1"), calls);
        assertEquals("/sdcard/b.jpg", media.get(1).identifier);
        assertEquals("/sdcard/a.jpg", media.get(2).identifier);
    }

    @Test
    public void aDeleteAfterADeleteRemovesTheTappedClip() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ArrayList<VZMediaDescription> media = new ArrayList<>();
        for (String name : new String[]{"intro", "a", "b", "c", "d", "e", "outro"}) {
            VZMediaDescription item = new VZMediaDescription();
            item.identifier = "/sdcard/" + name + ".jpg";
            media.add(item);
        }
        list = new RecyclerView(controller.get());
        list.setLayoutManager(new LinearLayoutManager(controller.get(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new SlideshowAdapter(media, new Listener()));
        controller.get().setContentView(list);
        idle(0);

        // The holder bound to "c" at position 3 is kept, so it can be clicked after the first
        // delete shifts it.
        SlideshowAdapter.SlideshowViewHolder c = (SlideshowAdapter.SlideshowViewHolder) list.findViewHolderForAdapterPosition(3);
        ((SlideshowAdapter.SlideshowViewHolder) list.findViewHolderForAdapterPosition(1)).deleteButton.performClick();
        idle(0);
        // After "a" at 1 is deleted, "c" is at 2, and the listener must get that current position,
        // not the 3 it was bound with.
        c.deleteButton.performClick(); // "c" now sits at 2 and has not been bound again
        assertEquals(List.of("deleted 1", "deleted 2"), calls);
        // Deleting "a" and then "c" leaves intro, b, d, e, outro, so index 2 holds "d".
        assertEquals("/sdcard/d.jpg", media.get(2).identifier);
        controller.pause().stop().destroy();
    }

    @Test
    public void aClipDraggedOntoTheIntroStaysInPlace() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ArrayList<VZMediaDescription> media = new ArrayList<>();
        for (String name : new String[]{"intro", "a", "b", "outro"}) {
            VZMediaDescription item = new VZMediaDescription();
            item.identifier = "/sdcard/" + name + ".jpg";
            media.add(item);
        }
        SlideshowAdapter adapter = new SlideshowAdapter(media, new Listener());
        adapter.setEndListener(position -> calls.add("end " + position));
        list = new RecyclerView(controller.get());
        list.setLayoutManager(new LinearLayoutManager(controller.get(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        controller.get().setContentView(list);
        idle(0);

        // Target 0 is the intro's slot.
        adapter.onItemMove(1, 0); // "a" dragged over the intro keeps the first media slot
        idle(0);
        // The end listener gets 0, and the move is reported as from 1 to 1, so "a" keeps its slot
        // and the intro stays first.
        assertEquals(List.of("end 0", "moved 1 to 1"), calls);
        assertEquals("/sdcard/intro.jpg", media.get(0).identifier);
        // A left edge of 0 means the list did not scroll the intro out of view.
        assertEquals(0, list.findViewHolderForAdapterPosition(0).itemView.getLeft()); // the intro stays in view
        controller.pause().stop().destroy();
    }

    @Test
    public void aClipDroppedOnTheIntroIsTheOneSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<VZMediaDescription> media = new ArrayList<>();
        for (String name : new String[]{"intro", "a", "b", "outro"}) {
            VZMediaDescription item = new VZMediaDescription();
            item.identifier = name;
            media.add(item);
        }
        // This subclass records the selected item's identifier with its position in place of the
        // default "selected" entry.
        SlideshowAdapter adapter = new SlideshowAdapter(media, new Listener() {
            public void onItemSelected(VZMediaDescription item, int position) { calls.add(item.identifier + " at " + position); }
        });
        adapter.setEndListener(position -> { });
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle(0);

        // as ItemTouchHelper reports a drag of "a" dropped on the intro
        SwipeDragCallback drag = new SwipeDragCallback(adapter);
        RecyclerView.ViewHolder a = list.findViewHolderForAdapterPosition(1);
        drag.onSelectedChanged(a, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(list, a, list.findViewHolderForAdapterPosition(0));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // The drop selects "a" at position 1, the slot it kept, not the intro's slot 0.
        assertEquals("a at 1", calls.get(calls.size() - 1));
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, x, y, 0));
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms milliseconds and runs the tasks that fall due; 0
        // runs only what is already pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Every callback except onAddingOutro appends an entry to calls.
     */
    private class Listener implements PlaylistListener {
        public void onAddingOutro() { }
        public void onItemDelete(VZMediaDescription media, int position) { calls.add("deleted " + position); }
        public void onItemFavorite(VZMediaDescription media) { calls.add("favourite"); }
        public void onItemMoved(ArrayList<VZMediaDescription> items, int from, int to) { calls.add("moved " + from + " to " + to); }
        public void onItemSelected(VZMediaDescription media, int position) { calls.add("selected " + position); }
        public void onMinimumMediaCount() { calls.add("minimum"); }
    }
}
