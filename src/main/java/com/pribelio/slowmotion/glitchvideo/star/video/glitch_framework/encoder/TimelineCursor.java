/*
 * Tracks the current clip and cut segment of a Timeline and converts timeline times into positions
 * in a clip's source. seekTo and handleEndOfSegment pick a pending clip and cut, store the target
 * position and return a code. The codes are 1 for the same cut, 2 for another cut on the same
 * layer, 3 for another clip and 4 for the end. The caller commits the choice with advanceClip or
 * advanceCut, which copy the cut's bounds into the package-visible fields, and reads the position
 * once with takePosition.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.encoder;

import android.util.Log;

import com.obnevex.multimedia.timeline.Clip;
import com.obnevex.multimedia.timeline.CutSegment;
import com.obnevex.multimedia.timeline.Timeline;

public class TimelineCursor {
    private static final String TAG = "TimelineCursor";
    private final Timeline timeline;
    /**
     * Bounds of the committed cut, read directly by FrameExtractor and assigned only in syncCut.
     */
    long sourceIn;
    long sourceOut;
    long segmentStart;
    long segmentEnd;
    private Clip currentClip;
    private Clip pendingClip;
    private CutSegment pendingCut;
    private CutSegment currentCut;
    private long position;

    static void pauseBriefly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignore) {
        }
    }

    static void waitBriefly() {
        try {
            Thread.sleep(3);
        } catch (InterruptedException ignore) {
        }
    }

    public TimelineCursor(Timeline timeline) {
        this.timeline = timeline;
        // Starts at the clip and cut covering time 0, both as current and pending, and commits
        // that cut's bounds.
        this.pendingClip = this.currentClip = timeline.segmentFor(0L);
        this.pendingCut = this.currentCut = pendingClip.getSegmentAt(0L);
        syncCut(true);
    }

    public long getDuration() {
        return timeline.getDuration();
    }

    public synchronized int seekTo(long cumulativeTimeInUs) {
        // The cut's end is exclusive. position = target - cut start + sourceOut: for a cut
        // starting at 4 s with sourceOut 1 s, a target of 6 s gives 3 s.
        if (cumulativeTimeInUs >= currentCut.getStart() && cumulativeTimeInUs < currentCut.getEnd()) {//same cut
            position = cumulativeTimeInUs - currentCut.getStart() + currentCut.getSourceOut();
            return 1; //same clip same cut
        }
        try {
            pendingClip = timeline.segmentFor(cumulativeTimeInUs);
            pendingCut = pendingClip.getSegmentAt(cumulativeTimeInUs);
            position = cumulativeTimeInUs - pendingCut.getStart() + pendingCut.getSourceOut();
            // Differing layers return 3, which makes FrameExtractor reopen the decoder; the same
            // layer returns 2, a seek in the open file.
            return this.currentClip.getLayer() != pendingClip.getLayer() ? 3 : 2;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w(TAG, "seekTo: next clip is invalid, returning");
            position = 0;
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "seekTo: next clip is invalid, returning");
            position = 0;
            return 1;
        }
    }

    /**
     * Clears the stored position, so a second call returns 0 until seekTo or handleEndOfSegment
     * stores a new one.
     */
    public long takePosition() {
        long rt = position;
        position = 0;
        return rt;
    }

    /**
     * Commits the pending clip and its pending cut, then returns that clip.
     */
    public Clip advanceClip() {
        currentClip = pendingClip;
        advanceCut();
        return pendingClip;
    }

    CutSegment advanceCut(){
        syncCut(false);
        return pendingCut;
    }

    /**
     * Looks for the next cut in the current clip first, then for the next clip that has a
     * timeline; the new position is that cut's sourceOut. Any failure, including no valid clip
     * left, reports 4.
     */
    synchronized int handleEndOfSegment() {
        try {
            if (currentClip.hasNextSegment(currentCut)) {
                pendingCut = currentClip.getNextSegment(currentCut);
                position = pendingCut.getSourceOut();
                return 2;
            }
            if (timeline.hasNextSegment(currentClip)) {
                pendingClip = nextValidClip();
                pendingCut = pendingClip.getSegment(0);
                position = pendingCut.getSourceOut();
                return 3;
            }
            return 4;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "handleEndOfSegment: next clip is invalid, setting EOS");
            return 4;
        }
    }

    private Clip nextValidClip() {
        // Scans indexes after the current clip's layer, skipping clips without a timeline; when
        // none is left it throws, and handleEndOfSegment turns that into 4.
        for (int index = currentClip.getLayer() + 1; index < timeline.segmentCount(); index++) {
            Clip clip = timeline.segmentByIndex(index);
            if (clip.hasTimeline())
                return clip;
        }
        Log.w(TAG, "getNextValidClip: next clip is invalid, setting EOS");
        throw new IndexOutOfBoundsException("NoValidClipsFound");
    }

    private void syncCut(boolean isSeek) {
        currentCut = pendingCut;
        if (isSeek) {
            sourceOut = currentCut.getSourceOut();
            sourceIn = currentCut.getSourceIn();

        } else {
            sourceOut = currentCut.getSourceOut();
            sourceIn = currentCut.getSourceIn();
        }
        segmentStart = currentCut.getStart();
        segmentEnd = currentCut.getEnd();
    }
}
