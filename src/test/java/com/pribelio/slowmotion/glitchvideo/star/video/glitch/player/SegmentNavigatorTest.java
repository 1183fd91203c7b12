package com.pribelio.slowmotion.glitchvideo.star.video.glitch.player;

import static org.junit.Assert.assertEquals;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.Timeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentNavigatorTest {
    private static final long S = 1000000L;

    /**
     * After a cut, movie time maps past the removed media into the source, and into the next
     * clip's source once the first clip has ended.
     */
    @Test
    public void movieTimeMapsToSourceTimeAcrossCutsAndClips() {
        Timeline movie = new Timeline();
        movie.insertSegment(new Clip("/a.mp4", 10 * S), 0);
        movie.insertSegment(new Clip("/b.mp4", 4 * S), 1);
        movie.applyRange(4 * S, 6 * S);
        movie.applyCuts();
        assertEquals(12 * S, movie.getDuration());

        SegmentNavigator navigator = new SegmentNavigator(movie);
        assertEquals(1, navigator.seekTo(3 * S));
        assertEquals(3 * S, navigator.consumePosition());
        assertEquals(2, navigator.seekTo(5 * S));
        assertEquals(7 * S, navigator.consumePosition());
        assertEquals(3, navigator.seekTo(9 * S));
        assertEquals(1 * S, navigator.consumePosition());
    }
}
