package com.pribelio.slowmotion.glitchvideo.star.video.glitch.playback;

import android.util.Log;

import java.security.InvalidParameterException;

/**
 * Tracks one pending cut for the movie and tells the listener when a cut is forced closed or
 * refused. pendingCutTime holds the status last accepted by beginCut, or 300 when no cut is
 * pending.
 */
public class CutObserver {

    public interface CutConflictListener {
        void onCutConflict();
    }

    private com.obnevex.multimedia.timeline.Clip currentTrack = null;
    private com.obnevex.multimedia.timeline.Timeline movie;
    private CutConflictListener listener;

    // 300 marks that no cut is pending
    private int pendingCutTime = 300;

    public CutObserver(com.obnevex.multimedia.timeline.Timeline movie, CutConflictListener listener) {
        this.movie = movie;
        this.listener = listener;
    }

    /**
     * Looks 100 ahead of currentPosition. For example, at 5000 the range checked is the one
     * returned for 5100. Any exception is logged and dropped, so callers never see a failure.
     */
    public void checkCutConflict(long currentPosition) {
        long nextPos = currentPosition + 100;
        try {
            if (movie.segmentAt(currentPosition).currentCut != null
                    && movie.segmentAt(currentPosition).currentCut.isOpen()) {
                // While the position is still below the open range's start, the cut is stopped
                // here and the pending cut is reset.
                if (currentPosition < movie.segmentAt(currentPosition).currentCut.getStart()) {
                    Log.e("CutObserver", "block slider: " + currentPosition + " last time stamp " + movie.segmentAt(currentPosition).currentCut.getStart());
                    movie.segmentAt(currentPosition).removeCurrentCut();
                    listener.onCutConflict();
                    pendingCutTime = 300;
                } else {
                    com.obnevex.multimedia.timeline.CutSegment rangeToRemove = movie.segmentAt(currentPosition).getCutAt(nextPos);
                    // Captured before the cuts are removed, so the final applyRange call uses the
                    // range that was open on entry.
                    com.obnevex.multimedia.timeline.CutSegment currentRange = movie.segmentAt(currentPosition).currentCut;
                    if (rangeToRemove != null) {
                        movie.segmentAt(currentPosition).validateCuts();
                        Log.e("CutObserver", "another segment is open");
                        pendingCutTime = 300;
                        movie.segmentAt(currentPosition).removeCut(rangeToRemove);
                        movie.segmentAt(currentPosition).removeCurrentCut();
                        movie.applyRange(currentRange.getStart(), rangeToRemove.getEnd());
                        listener.onCutConflict();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CutObserver", "invalid parameter");
        }
    }


    /**
     * Returns lastTime unchanged when this is the first track seen or the track has not changed.
     * Otherwise it returns 300, or -1 if movie.segmentAt throws InvalidParameterException. currentTrack
     * moves to the new track only when the track being left had an open cut.
     */
    public int selectTrack(long timeStamp, int lastTime) {
        try {
            com.obnevex.multimedia.timeline.Clip newTrack = movie.segmentAt(timeStamp);
            if (currentTrack == null || newTrack == currentTrack) {
                currentTrack = newTrack;
                return lastTime;
            }

            com.obnevex.multimedia.timeline.CutSegment lastCut = currentTrack.currentCut;
            if (currentTrack.currentCut != null && currentTrack.currentCut.isOpen()) {

                pendingCutTime = 300;

                // close the open cut of the track being left
                currentTrack.setCurrentEnd(currentTrack.getEndTime());

                listener.onCutConflict();

                currentTrack = newTrack;
            }
            return 300;
        } catch (InvalidParameterException e) {
            return -1;
        }
    }

    public void closeCut(long timeStamp) {
        movie.segmentFor(timeStamp).setCurrentEnd(timeStamp);
    }
    /**
     * Does nothing when status equals movie.getStatusAt(timeStamp). On a conflict, or with status 300, no
     * cut stays pending. Otherwise status becomes the pending cut and currentTrack becomes the
     * track at timeStamp.
     */
    public void beginCut(long timeStamp, int status) {
        try {


            int oldStatus = movie.getStatusAt(timeStamp);
            if (status == oldStatus) {
                return;
            }

            // Any earlier pending cut is closed first, so at most one is pending at a time.
            if (pendingCutTime != 300) {
                closeCut(timeStamp);
            }

            boolean hasConflict = hasConflict(timeStamp);

            if (hasConflict) {
                listener.onCutConflict();
                Log.i("CutObserver", "movie conflict");
            }

            if (hasConflict || status == 300) {
                pendingCutTime = 300;
            } else {
                movie.applyRange(timeStamp, -1L);
                currentTrack = movie.segmentAt(timeStamp);
                pendingCutTime = status;
            }
        } catch (Exception e) {
            Log.e("CutObserver", "invalid parameter:" + e);
            e.printStackTrace();
        }
    }

    private boolean hasConflict(long timeStamp) {
        com.obnevex.multimedia.timeline.Clip segment = movie.segmentAt(timeStamp);
        return segment.isPlayingAt(timeStamp);
    }

    /**
     * Acts only when a cut is pending, then resets the marker, so a repeated call does nothing.
     */
    public void closeOpenCut(long timeStamp){
        int oldStatus = movie.getStatusAt(timeStamp);
        if (pendingCutTime != 300) {
            Log.e("CLIP_CRASH", "closeOpenCutAtTime: cut observer ");
            movie.removeSegmentAt(timeStamp);
            pendingCutTime = 300;
        }
    }
}
