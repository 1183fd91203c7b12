/*
 * Feeds MusicAdapter a list of tracks built by track(), with a Callback that appends each picked
 * title to picks. The tests drive taps, selectNext and selectPrevious, removeNoMusicItem,
 * getFilter and addItem, and assert on the item count, the row titles, the picks and observer
 * events. Filtering runs on a worker thread and publishes on the main looper, so the tests poll
 * with a sleep and a looper idle, up to 100 times at 50 ms each, about five seconds.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The phone's music list, driven as the music screen drives it: a "no music" row over the tracks,
 * a tap picks a track, next and previous move the pick, and a search (the "no music" row taken
 * away while it is open) narrows the list by title or artist.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAdapterTest {
    /**
     * Holds each title passed to onAudioSelected and "none" for each deselect, in call order;
     * JUnit makes a new test instance per test, so it starts empty each time.
     */
    private final List<String> picks = new ArrayList<>();

    @Test
    public void tracksArePickedSteppedAndSearched() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ExportSettings> tracks = new ArrayList<>();
        tracks.add(track("Summer Beat", "DJ Sun"));
        tracks.add(track("Night Drive", "Moon Band"));
        tracks.add(track("Rainy Day", "Drizzle"));
        MusicAdapter adapter = new MusicAdapter(activity, tracks, new Callback());
        adapter.updateSelectionFromActivePath();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        idle();
        // Row 0 is the no-music row, and the tracks follow from row 1.
        assertEquals(activity.getString(R.string.no_music_text), title(list, 0));

        // Child 2 is "Night Drive" (0 is no-music, 1 is "Summer Beat"); next then moves to "Rainy
        // Day" and previous moves back, giving the three picks checked below.
        list.getChildAt(2).findViewById(R.id.card_view).performClick();
        adapter.selectNext();
        adapter.selectPrevious();
        assertEquals(List.of("Night Drive", "Rainy Day", "Night Drive"), picks);

        adapter.removeNoMusicItem(); // the search opens
        adapter.getFilter().filter("drizzle"); // filtered on a worker thread, published on the main one
        // The sleep lets the worker thread finish, and idle() delivers the published result on the
        // main looper; the loop stops as soon as one row remains.
        for (int wait = 0; wait < 100 && adapter.getItemCount() != 1; wait++) {
            Thread.sleep(50);
            idle();
        }
        idle(); // the list lays out the new rows
        // "drizzle" matches only the artist "Drizzle", in a different case, so the match is on
        // artist text and ignores case.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Rainy Day", title(list, 0));
    }

    @Test
    public void aSearchWithTheNoMusicRowShownKeepsItAboveTheMatches() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ArrayList<ExportSettings> tracks = new ArrayList<>();
        tracks.add(track("Summer Beat", "DJ Sun"));
        tracks.add(track("Rainy Day", "Drizzle"));
        MusicAdapter adapter = new MusicAdapter(controller.get(), tracks, new Callback());
        // Three rows: the no-music row plus two tracks, because removeNoMusicItem is not called in
        // this test.
        assertEquals(3, adapter.getItemCount()); // the no-music row stays while the search opens
        adapter.getFilter().filter("rain");
        // This waits while the count is still the pre-filter 3.
        for (int wait = 0; wait < 100 && adapter.getItemCount() == 3; wait++) {
            Thread.sleep(50);
            idle();
        }
        // "rain" matches only "Rainy Day", and the no-music row stays above it, which makes two
        // rows.
        assertEquals(2, adapter.getItemCount()); // the no-music row and "Rainy Day"
        controller.pause().stop().destroy();
    }

    @Test
    public void nextAfterASearchHidTheSelectedTrackPicksTheFirstMatch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ExportSettings> tracks = new ArrayList<>();
        tracks.add(track("Summer Beat", "DJ Sun"));
        tracks.add(track("Rainy Day", "Drizzle"));
        MusicAdapter adapter = new MusicAdapter(activity, tracks, new Callback());
        // With nothing selected, next picks the first track, "Summer Beat".
        adapter.selectNext();
        adapter.removeNoMusicItem(); // the search opens
        adapter.getFilter().filter("rain");
        for (int wait = 0; wait < 100 && adapter.getItemCount() != 1; wait++) {
            Thread.sleep(50);
            idle();
        }
        // "Summer Beat" is filtered out, so next lands on the first visible match, "Rainy Day",
        // rather than on a hidden track.
        adapter.selectNext();
        assertEquals(List.of("Summer Beat", "Rainy Day"), picks);
    }

    @Test
    public void anAddedTrackIsAnnouncedAsInserted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MusicAdapter adapter = new MusicAdapter(activity, new ArrayList<>(), new Callback());
        List<String> events = new ArrayList<>();
        // Only inserts and changes are recorded, so a change notice alongside the insert would
        // show up in events.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) { events.add("inserted " + start); }
            public void onItemRangeChanged(int start, int count) { events.add("changed " + start); }
        });
        adapter.addItem(track("Rainy Day", "Drizzle")); // as the music loader reports a track
        // The list starts with only the no-music row at 0, so the new track is inserted at 1, and
        // no change event is sent.
        assertEquals(List.of("inserted 1"), events);
    }

    private static void idle() {
        // idleFor moves the main looper's clock forward 50 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String title(RecyclerView list, int row) {
        // getChildAt counts laid-out children, which match adapter positions only while the list
        // is scrolled to its top.
        return ((TextView) list.getChildAt(row).findViewById(R.id.music_title)).getText().toString();
    }

    private static ExportSettings track(String title, String artist) {
        ExportSettings track = new ExportSettings();
        track.setTitle(title);
        track.setArtist(artist);
        // The path is built from the title, so each track's path is distinct.
        track.setPath("/sdcard/Music/" + title + ".mp3");
        track.setDuration(180000);
        return track;
    }

    private class Callback implements BaseMusicAdapter.MusicPlayerCallback {
        public boolean onAudioSelected(ExportSettings item) { picks.add(item.getTitle()); return true; }
        public void onAudioDeselected() { picks.add("none"); }
        public boolean isPlaying() { return false; }
        public String getActivePath() { return ""; }
        public void updateMusicControls() { }
        public void pausePlayer() { }
        public void onNoMusicAvailable() { }
    }
}
