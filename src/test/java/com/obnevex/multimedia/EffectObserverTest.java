/*
 * Drives EffectObserver over a Timeline the way playback does: effects and subtitles are started
 * and closed at movie positions, and checkEffectConflicts is called with the current position.
 * Each test reads the resulting segments back from the timeline's fx or overlay tracks at a
 * position, and the conflicts list collects every value the observer passes to its callback.
 */
package com.obnevex.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;
import com.obnevex.multimedia.timeline.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectObserverTest {
    private final Timeline timeline = new Timeline();
    /**
     * Receives each value the observer hands to its conflict callback through conflicts::add.
     */
    private final List<Integer> conflicts = new ArrayList<>();
    private EffectObserver observer;

    @Before
    public void setUp() {
        // One clip of length 10000 at index 0, so every position these tests use lies inside it.
        timeline.insertSegment(new Clip("/movie.mp4", 10000), 0);
        observer = new EffectObserver(timeline, conflicts::add);
    }

    @Test
    public void anEffectHeldDuringPlaybackBecomesAClosedSegment() {
        observer.startVideoEffect(1000, 6, "glitch", null);
        // Opened at 1000 and closed at 3000, so the segment spans exactly those two positions.
        observer.closeVideoEffect(3000, null);

        Track segment = timeline.getFxTrackAt(2000).findTrack(2000);
        assertEquals(6, segment.getEffect());
        assertEquals(1000, segment.getMovieStart());
        assertEquals(3000, segment.getMovieEnd());
        assertNull(timeline.getFxTrackAt(3500).findTrack(3500));
        // closing again does nothing: no effect is open any more
        observer.closeVideoEffect(4000, null);
        assertNull(timeline.getFxTrackAt(3500).findTrack(3500));
        // Nothing was in the way, so no conflict was reported.
        assertEquals(0, conflicts.size());
    }

    @Test
    public void anOpenEffectRunningIntoARecordedOneIsTrimmedBeforeIt() {
        observer.startVideoEffect(5000, 8, null, null);
        observer.closeVideoEffect(7000, null);
        // Effect 8 is already recorded from 5000 to 7000; effect 10 opens earlier, at 2000, and
        // stays open.
        observer.startVideoEffect(2000, 10, null, null);

        // playback reaches the recorded segment while effect 10 is still held
        observer.checkEffectConflicts(5500);

        assertEquals(1, conflicts.size());
        assertEquals(Integer.valueOf(1), conflicts.get(0));
        Track trimmed = timeline.getFxTrackAt(3000).findTrack(3000);
        assertEquals(10, trimmed.getEffect());
        assertEquals(2000, trimmed.getMovieStart());
        // The open effect ends at 4999, one before the recorded start of 5000, and the conflict is
        // reported with the value 1.
        assertEquals(4999, trimmed.getMovieEnd());
        // The recorded effect 8 keeps its place after the trim.
        assertEquals(8, timeline.getFxTrackAt(6000).findTrack(6000).getEffect());
    }

    @Test
    public void anOpenEffectTrimmedInALaterClipKeepsItsEffectThere() {
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 5000), 0);
        // Two clips of 5000 each; the recorded segment starts at 7000, in the second clip, and the
        // trimmed one is read back at 6000 with its effect and name intact.
        movie.insertSegment(new Clip("/b.mp4", 5000), 1);
        EffectObserver twoClips = new EffectObserver(movie, conflicts::add);
        twoClips.startVideoEffect(7000, 8, null, null);
        twoClips.closeVideoEffect(8000, null);
        twoClips.startVideoEffect(2000, 10, "wave", null);

        twoClips.checkEffectConflicts(7500);

        Track carried = movie.getFxTrackAt(6000).findTrack(6000);
        assertEquals(10, carried.getEffect());
        assertEquals("wave", carried.getName());
        assertEquals(6999, carried.getMovieEnd());
    }

    @Test
    public void switchingSubtitlesClosesTheOldOneJustBeforeTheNew() {
        observer.startSubtitleEffect(1000, 101, "hello");
        // Starting 102 while 101 is open closes 101 at 3999, one before the new start.
        observer.startSubtitleEffect(4000, 102, "bye");
        observer.closeSubtitleEffect(6000);

        // Subtitles are read from the overlay track, not the fx track used for video effects.
        Track first = timeline.getOverlayTrackAt(2000).findTrack(2000);
        assertEquals(101, first.getEffect());
        assertEquals(3999, first.getMovieEnd());
        Track second = timeline.getOverlayTrackAt(5000).findTrack(5000);
        assertEquals(102, second.getEffect());
        assertEquals(4000, second.getMovieStart());
        assertEquals(6000, second.getMovieEnd());
    }
}
