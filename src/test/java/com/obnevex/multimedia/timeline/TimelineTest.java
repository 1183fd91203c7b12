package com.obnevex.multimedia.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private static final long S = 1000000L;

    /**
     * Clips lie end to end; moving one re-lays them and the lookup by time follows.
     */
    @Test
    public void clipsAreLaidEndToEndAndReordered() {
        Timeline movie = new Timeline();
        Clip a = new Clip("/a.mp4", 3 * S);
        Clip b = new Clip("/b.mp4", 2 * S);
        movie.insertSegment(a, 0);
        movie.insertSegment(b, 1);
        assertEquals(5 * S, movie.getDuration());
        assertSame(b, movie.segmentAt(3 * S));

        movie.moveSegment(1, 0);
        assertEquals(0, b.getStartTime());
        assertEquals(2 * S, a.getStartTime());
        assertSame(a, movie.segmentAt(2500000));
        assertSame(b, movie.segmentAt(1999999));
    }

    /**
     * Cutting 4-6 s out of a 10 s clip shortens the movie to 8 s: an effect spanning the cut is
     * split in two and moves with the kept media, one inside the cut is dropped.
     */
    @Test
    public void cutSplitsAndTrimsTheEffectTracks() {
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 10 * S), 0);
        movie.addFx(1 * S, 9 * S, false, 7, "glitch");
        movie.addFx(4500000, 5500000, false, 9, "rgb");
        ArrayList<CutSegment> before = movie.getAllRanges();

        movie.applyRange(4 * S, 6 * S);
        assertTrue(movie.hasChanges(before));
        movie.applyCuts();

        assertEquals(8 * S, movie.getDuration());
        ArrayList<Track> fx = movie.segmentByIndex(0).getFxTrack().getTracks();
        assertEquals(2, fx.size());
        assertEquals(7, movie.getFxEffectAt(2 * S));
        assertEquals(7, movie.getFxEffectAt(5 * S));
        assertEquals(0, movie.getFxEffectAt(500000));
        assertEquals(0, movie.getFxEffectAt(7500000));
    }

    /**
     * Applying the same 4-6 s cut a second time leaves the 10 s clip at 8 s: the media after the
     * cut is kept to its end.
     */
    @Test
    public void applyingCutsAgainKeepsTheMediaAfterTheCut() {
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 10 * S), 0);
        movie.applyRange(4 * S, 6 * S);
        movie.applyCuts();

        movie.applyCuts();

        assertEquals(8 * S, movie.getDuration());
    }

    /**
     * Reopening the first of three cuts at 7 s (an open cut is reused by its open end) moves it
     * behind the later cuts, so the list stays ordered by start.
     */
    @Test
    public void aReusedCutMovedPastLaterCutsIsSortedByStart() {
        Clip clip = new Clip("/a.mp4", 10 * S);
        clip.insertCut(1 * S, -1);
        clip.insertCut(3 * S, 4 * S);
        clip.insertCut(5 * S, 6 * S);
        clip.insertCut(7 * S, -1);

        ArrayList<CutSegment> cuts = clip.getCutSegments();
        assertEquals(3, cuts.size());
        assertEquals(3 * S, cuts.get(0).getStart());
        assertEquals(5 * S, cuts.get(1).getStart());
        assertEquals(7 * S, cuts.get(2).getStart());
    }
}
