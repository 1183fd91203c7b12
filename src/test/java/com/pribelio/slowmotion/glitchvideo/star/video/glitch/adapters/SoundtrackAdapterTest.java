/*
 * A tap on a row's preview button must leave the progress bar showing on that row alone, even as
 * scrolling recycles row views into other positions. The test builds a 30-row list in a bare
 * activity and taps the preview on position 0. It then scrolls in steps, checking after each step
 * every row on screen other than position 0. One assertion counts every sighting of a visible
 * progress bar on any such row, so one stale bar at any step fails the test.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments.DZThemeMusicFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The theme soundtrack list: a tap on a row's preview button starts that track's preview.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundtrackAdapterTest {

    @Test
    public void onlyThePreviewedTrackShowsTheProgressWhileTheListScrolls() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        List<VZThemeMusic> tracks = new ArrayList<>();
        // Thirty rows are more than one screen holds, so scrolling makes the list recycle row
        // views.
        for (int i = 0; i < 30; i++) {
            VZThemeMusic track = new VZThemeMusic();
            track.setTitle("Track " + i);
            track.setAuthor("Band");
            track.setThumbnailUrl("http://127.0.0.1:1/t" + i + ".png");
            tracks.add(track);
        }
        RecyclerView list = new RecyclerView(controller.get());
        list.setLayoutManager(new LinearLayoutManager(controller.get()));
        // Both callbacks are empty because only the rows' own view state is checked, not what the
        // fragment is told.
        list.setAdapter(new SoundtrackAdapter(controller.get(), tracks, new DZThemeMusicFragment.ISoundtrackPreviewListener() {
            public void onSoundtrackPreviewClick(VZThemeMusic track) { }
            public void onSoundtrackClick(VZThemeMusic track) { }
        }));
        controller.get().setContentView(list);
        // Running the main looper lets the list lay out its first rows, so child 0 exists before
        // it is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        list.getChildAt(0).findViewById(R.id.btnSoundtrackPreview).performClick();
        int othersShowingProgress = 0;
        // Twenty steps of 200 pixels scroll 4000 pixels in all, which moves position 0 off screen
        // and reuses its view for later rows.
        for (int step = 0; step < 20; step++) {
            list.scrollBy(0, 200);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Position 0 is skipped since it is the previewed track and may show its progress;
                // any other row counts once per step it shows a bar.
                if (list.getChildAdapterPosition(row) != 0
                        && row.findViewById(R.id.soundtrack_progress_bar).getVisibility() == View.VISIBLE) {
                    othersShowingProgress++;
                }
            }
        }
        assertEquals(0, othersShowingProgress);
        // The activity is taken down so its views do not outlive the test.
        controller.pause().stop().destroy();
    }
}
