/*
 * Serves pitch, roll and state from a recorded PointTrack as an orientation source. onTick looks
 * up and caches the point for the given time, and the getters only read that cached point, so they
 * reflect the last tick.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.track;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.timer.orientation.OrientationSource;

public class TrackCursor implements OrientationSource {
    private PointTrack      track;
    private PointTrack.Point2 point;
    /**
     * Goes from 1 to 2 on the first tick and from 3 to 4 on a later one; getState reports the
     * point's type, not this field.
     */
    private int          state;

    public TrackCursor(PointTrack point_track) {
        this.track = point_track;
        this.state = 1;
    }

    @Override
    public float getPitch() {
        // point is null before the first update, or when pointAt fails. The catch then yields 0,
        // or state 4 from getState. A stored byte of 50 gives 0.5.
        try {
            return ((float) this.point.x) / 100.0f;
        } catch (NullPointerException e) {
            return 0.0f;
        }
    }

    @Override
    public float getRoll() {
        try {
            // Roll comes from the stored y byte, on the same scale of 100 as pitch.
            return ((float) this.point.y) / 100.0f;
        } catch (NullPointerException e) {
            return 0.0f;
        }
    }

    @Override
    public int getState() {
        try {
            return this.point.type;
        } catch (NullPointerException e) {
            return 4;
        }
    }

    @Override
    public void onTick(long now) {
        // Each tick replaces the cached point, with null if the lookup fails.
        this.point = this.track.pointAt(now);
        switch (this.state) {
            case 1:
                this.state = 2;
                return;
            case 3:
                this.state = 4;
                return;
            default:
                return;
        }
    }

    @Override
    public void onSize(int w, int h) {
    }
}
