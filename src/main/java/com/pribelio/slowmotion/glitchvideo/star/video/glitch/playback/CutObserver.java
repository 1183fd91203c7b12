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

    private com.obnevex.multimedia.b.f currentTrack = null;
    private com.obnevex.multimedia.b.e movie;
    private CutConflictListener listener;

    // 300 marks that no cut is pending
    private int pendingCutTime = 300;

    public CutObserver(com.obnevex.multimedia.b.e movie, CutConflictListener listener) {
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
            if (movie.a(currentPosition).d != null
                    && movie.a(currentPosition).d.a()) {
                // While the position is still below the open range's b() value, the cut is stopped
                // here and the pending cut is reset.
                if (currentPosition < movie.a(currentPosition).d.b()) {
                    Log.e("CutObserver", "block slider: " + currentPosition + " last time stamp " + movie.a(currentPosition).d.b());
                    movie.a(currentPosition).l();
                    listener.onCutConflict();
                    pendingCutTime = 300;
                } else {
                    com.obnevex.multimedia.b.b rangeToRemove = movie.a(currentPosition).i(nextPos);
                    // Captured before s(), c() and l() run, so the final a(...) call uses the
                    // range that was open on entry.
                    com.obnevex.multimedia.b.b currentRange = movie.a(currentPosition).d;
                    if (rangeToRemove != null) {
                        movie.a(currentPosition).s();
                        Log.e("CutObserver", "another segment is open");
                        pendingCutTime = 300;
                        movie.a(currentPosition).c(rangeToRemove);
                        movie.a(currentPosition).l();
                        movie.a(currentRange.b(), rangeToRemove.c());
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
     * Otherwise it returns 300, or -1 if movie.a throws InvalidParameterException. currentTrack
     * moves to the new track only when the track being left had an open cut.
     */
    public int selectTrack(long timeStamp, int lastTime) {
        try {
            com.obnevex.multimedia.b.f newTrack = movie.a(timeStamp);
            if (currentTrack == null || newTrack == currentTrack) {
                currentTrack = newTrack;
                return lastTime;
            }

            com.obnevex.multimedia.b.b lastCut = currentTrack.d;
            if (currentTrack.d != null && currentTrack.d.a()) {

                pendingCutTime = 300;

                // close the open cut of the track being left
                currentTrack.f(currentTrack.h());

                listener.onCutConflict();

                currentTrack = newTrack;
            }
            return 300;
        } catch (InvalidParameterException e) {
            return -1;
        }
    }

    public void closeCut(long timeStamp) {
        movie.g(timeStamp).f(timeStamp);
    }
    /**
     * Does nothing when status equals movie.d(timeStamp). On a conflict, or with status 300, no
     * cut stays pending. Otherwise status becomes the pending cut and currentTrack becomes the
     * track at timeStamp.
     */
    public void beginCut(long timeStamp, int status) {
        try {


            int oldStatus = movie.d(timeStamp);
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
                movie.a(timeStamp, -1L);
                currentTrack = movie.a(timeStamp);
                pendingCutTime = status;
            }
        } catch (Exception e) {
            Log.e("CutObserver", "invalid parameter:" + e);
            e.printStackTrace();
        }
    }

    private boolean hasConflict(long timeStamp) {
        com.obnevex.multimedia.b.f segment = movie.a(timeStamp);
        return segment.j(timeStamp);
    }

    /**
     * Acts only when a cut is pending, then resets the marker, so a repeated call does nothing.
     */
    public void closeOpenCut(long timeStamp){
        int oldStatus = movie.d(timeStamp);
        if (pendingCutTime != 300) {
            Log.e("CLIP_CRASH", "closeOpenCutAtTime: cut observer ");
            movie.n(timeStamp);
            pendingCutTime = 300;
        }
    }
}
