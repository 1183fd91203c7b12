/*
 * Drives CutTimelineAdapter over a Timeline of 5000000-long clips, wrapped in a MediaItemList and
 * a TimelineController, under a resumed Robolectric activity that each test destroys at the end.
 * The first test checks the row count and onCheckCanDrop directly. The second lays the adapter out
 * in a RecyclerView, moves the playhead onto a clip, then clicks row delete buttons. It checks
 * that the selection header and the positions reported to the listener follow the clips rather
 * than the row indexes.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The cut screen's clip strip: one row per clip and the add-clip footer after the last one.
 */
@RunWith(RobolectricTestRunner.class)
public class CutTimelineAdapterTest {

    @Test
    public void aClipCannotBeDroppedOntoTheAddClipFooter() {
        // setup() takes the activity to resumed, so views can be attached to it later.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 5000000L), 0);
        movie.insertSegment(new Clip("/b.mp4", 5000000L), 1);
        // The adapter gets only the activity and the controller; the other arguments are null or
        // an empty list, so nothing else feeds its rows.
        CutTimelineAdapter adapter = new CutTimelineAdapter(controller.get(), null, new ArrayList<>(), null,
                new TimelineController(new MediaItemList(movie)));
        assertEquals(3, adapter.getItemCount()); // two clips and the footer
        // With two clips, positions 0 and 1 are clips and position 2 is the footer, so dropping
        // clip 0 on clip 1 is allowed but dropping it on 2 is refused.
        assertTrue(adapter.onCheckCanDrop(0, 1));
        assertFalse(adapter.onCheckCanDrop(0, 2));
        controller.pause().stop().destroy();
    }

    @Test
    public void aDeleteLeavesTheRowsBelowOnTheirClips() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Timeline movie = new Timeline();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            // Inserting at segmentCount() appends, so the clips sit in order a, b, c, d at indexes
            // 0 to 3.
            movie.insertSegment(new Clip("/" + name + ".mp4", 5000000L), movie.segmentCount());
        }
        TimelineController timeline = new TimelineController(new MediaItemList(movie));
        CutTimelineAdapter adapter = new CutTimelineAdapter(controller.get(), null, new ArrayList<>(), null, timeline);
        final List<Integer> removed = new ArrayList<>();
        adapter.setListener(new CutTimelineAdapter.CutSegmentListener() {
            public void addCutSegment(long time, long maxTimeExclusive) { }
            public void endOpenCutSegment(long time) { }
            public void removeCutSegment(long time) { }
            public void onCutSegmentVisible(boolean visible) { }
            public void onSwipeCancel() { }
            public void onItemSwipe() { }
            public void onAddClip() { }
            public void onItemMoved(int fromIndex, int toIndex) { }
            public void onItemRemoved(int position) { removed.add(position); }
            public void openNewCutSegment() { }
        });
        RecyclerView list = new RecyclerView(controller.get());
        list.setLayoutManager(new LinearLayoutManager(controller.get()));
        list.setAdapter(adapter);
        // With no item animator, a removal has no animation pending, so once the looper idles the
        // rows already show the post-delete layout.
        list.setItemAnimator(null); // as DZClipFragment sets it
        controller.get().setContentView(list);
        // Idling runs the layout pass; until then findViewHolderForAdapterPosition has no holders
        // to return.
        shadowOf(Looper.getMainLooper()).idle();

        adapter.updatePlayhead(movie.segmentByIndex(2).getStartTime()); // the playhead selects "c"
        shadowOf(Looper.getMainLooper()).idle();
        // The holder bound to "c" is kept across the delete, so its header and its delete button
        // can be checked after it moves up a row.
        CutTimelineAdapter.ClipViewHolder c = (CutTimelineAdapter.ClipViewHolder) list.findViewHolderForAdapterPosition(2);
        ((CutTimelineAdapter.ClipViewHolder) list.findViewHolderForAdapterPosition(0)).deleteLeftButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, c.cutHeader.getVisibility()); // "c" keeps the selection
        // Adapter position 2 now holds "d", whose header must be hidden; the selection moved with
        // "c", not with the row index.
        assertEquals(View.GONE, ((CutTimelineAdapter.ClipViewHolder) list.findViewHolderForAdapterPosition(2)).cutHeader.getVisibility());
        c.deleteLeftButton.performClick(); // "c" now sits at 1
        // The second click reports 1, the position "c" holds after the first delete, not the
        // position 2 it was first bound at.
        assertEquals(List.of(0, 1), removed);
        assertEquals(2, timeline.getMediaItems().size());
        // The expected clips are read from movie at their built indexes, 1 and 3, so b and d are
        // the two left in the controller's list.
        assertEquals(movie.segmentByIndex(1), timeline.getMediaItems().getItemAt(0).getClip()); // b
        assertEquals(movie.segmentByIndex(3), timeline.getMediaItems().getItemAt(1).getClip()); // d
        controller.pause().stop().destroy();
    }
}
