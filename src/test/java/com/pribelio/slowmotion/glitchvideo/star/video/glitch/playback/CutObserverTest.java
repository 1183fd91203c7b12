/*
 * Tests CutObserver on a Timeline holding one 10 s clip. beginCut opens a cut with a status,
 * closeOpenCut ends it at a time, and checkCutConflict drops or merges the open cut by playback
 * position. The lambda given to the observer counts conflicts in a field.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CutObserverTest {
    /**
     * Timeline times are in microseconds, so 10 * S is ten seconds.
     */
    private static final long S = 1000000L;
    /**
     * JUnit builds a fresh test instance per test, so the count starts at 0 each time.
     */
    private int conflicts;

    private Timeline movie() {
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 10 * S), 0);
        return movie;
    }

    /**
     * Holding the cut button from 2 s to 5 s records one closed cut over that range.
     */
    @Test
    public void cutIsRecordedWhilePlaying() {
        Timeline movie = movie();
        CutObserver observer = new CutObserver(movie, () -> conflicts++);
        // The status passed here is what getStatusAt reports at the cut's start.
        observer.beginCut(2 * S, 301);
        assertEquals(301, movie.getStatusAt(2 * S));
        observer.closeOpenCut(5 * S);

        ArrayList<CutSegment> cuts = movie.getAllRanges();
        assertEquals(1, cuts.size());
        assertFalse(cuts.get(0).isOpen());
        assertEquals(2 * S, cuts.get(0).getStart());
        assertEquals(5 * S, cuts.get(0).getEnd());
        assertEquals(0, conflicts);
    }

    /**
     * Seeking back before an open cut drops it; running into an existing cut merges the two.
     */
    @Test
    public void conflictingCutsAreDroppedOrMerged() {
        Timeline movie = movie();
        CutObserver observer = new CutObserver(movie, () -> conflicts++);
        observer.beginCut(4 * S, 301);
        // Playback at 3 s is before the open cut's 4 s start, so the cut is dropped and the
        // conflict count becomes 1.
        observer.checkCutConflict(3 * S);
        assertTrue(movie.getAllRanges().isEmpty());
        assertEquals(1, conflicts);

        // Adds a closed 6–8 s cut directly, as an existing cut to run into.
        movie.applyRange(6 * S, 8 * S);
        observer.beginCut(3 * S, 301);
        // 50 µs before the existing cut starts, the open 3 s cut merges with it into one 3–8 s
        // cut, and the count reaches 2.
        observer.checkCutConflict(6 * S - 50);
        ArrayList<CutSegment> cuts = movie.getAllRanges();
        assertEquals(1, cuts.size());
        assertEquals(3 * S, cuts.get(0).getStart());
        assertEquals(8 * S, cuts.get(0).getEnd());
        assertEquals(2, conflicts);
    }
}
