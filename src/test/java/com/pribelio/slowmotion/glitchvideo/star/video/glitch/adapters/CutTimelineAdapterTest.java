package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.TimelineController;

import java.util.ArrayList;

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
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 5000000L), 0);
        movie.insertSegment(new Clip("/b.mp4", 5000000L), 1);
        CutTimelineAdapter adapter = new CutTimelineAdapter(controller.get(), null, new ArrayList<>(), null,
                new TimelineController(new MediaItemList(movie)));
        assertEquals(3, adapter.getItemCount()); // two clips and the footer
        assertTrue(adapter.onCheckCanDrop(0, 1));
        assertFalse(adapter.onCheckCanDrop(0, 2));
        controller.pause().stop().destroy();
    }
}
