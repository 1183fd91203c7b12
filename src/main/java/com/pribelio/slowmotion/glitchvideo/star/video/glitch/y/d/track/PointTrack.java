/*
 * Records a time-ordered list of compact points and replays them by time. Each point holds x and y
 * as hundredths in a byte, a type code and a timestamp. addPoint removes everything at or after
 * the new timestamp before appending, so recording over an earlier moment discards the later path
 * and the list stays in increasing time order. pointAt starts from the cursor left by the previous
 * lookup, so a lookup near the last one touches few entries. The size field is the count pointAt
 * searches and can differ from the list length.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.y.d.track;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public class PointTrack {
    private static final String TAG = "PointTrack";
    /**
     * Index returned by the last pointAt, where the next search starts.
     */
    private int cursor;
    private ArrayList<Point2> points;
    /**
     * Count of points pointAt considers; set in the constructor and after each addPoint.
     */
    private int size;

    public static class Point2 implements Serializable {
        long time;
        byte x;
        byte y;

        byte type;

        Point2(int x, int y, int type, long time) {
            this.time = time;
            // The cast keeps the low 8 bits: 0.5 stored as 50 reads back as 0.5, but a hundredfold
            // value above 127 wraps to a negative byte.
            this.x = (byte) x;
            this.y = (byte) y;
            this.type = (byte) type;
        }

        @Override
        public String toString() {
            return "Point <" + x + "," + y + "@" + time + " ^ " + type;
        }
    }

    public PointTrack(ArrayList<Point2> points) {
        this.points = points;
        this.cursor = 0;
        this.size = this.points.size();
        // The type-4 placeholder at time 0 is added after size is read, so size stays 0 until the
        // first addPoint.
        if (this.size == 0) {
            this.points.add(new Point2(0, 0, 4, 0));
        }
    }

    public void addPoint(float x, float y, int type, long time) {
        // Default kept if the last point cannot be read.
        byte previous_type = (byte) 1;
        int i = this.size - 1;
        // drop every point at or after the new time
        try {
            // Scans back from the end and stops at the first earlier point; with times 0,100,200
            // and a new time 100, entries 200 and 100 are removed and size becomes 1.
            while (i >= 0) {
                Point2 point = this.points.get(i);
                if (point.time < time) {
                    break;
                }
                this.points.remove(i);
                i--;
            }
        } catch (Exception e) {
        }
        this.size = i + 1;
        try {
            // Reads the type of whatever is now last, which can be the constructor's type-4
            // placeholder.
            previous_type = this.points.get(this.points.size() - 1).type;
        } catch (Exception e) {
        }
        // A type-4 point is dropped when the last point is also type 4, so a run of that type
        // keeps only its first entry; other types are appended.
        if (type != 4 || previous_type != (byte) 4) {
            try {
                // x and y are scaled by 100 before the byte cast, so 0.37 becomes 37.
                this.points.add(new Point2((int) (100.0f * x), (int) (100.0f * y), type, time));
                this.size = this.points.size();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the last point whose time is strictly before the given time, or index 0 if there is
     * none, and leaves its index in cursor.
     */
    public Point2 pointAt(long time) {
        int lowerIndex;
        int higherIndex;
        int i = this.cursor;
        // Clamps a cursor left past the end, which can happen after addPoint shortens the track.
        if (i >= this.size) {
            i = this.size - 1;
        }
        int ilo = i;
        try {
            // Forward scan from the cursor, not from 0, to the first point later than time.
            while (ilo < this.size) {
                if (this.points.get(ilo).time > time) {
                    break;
                }
                ilo++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:higherIndex " + ilo + " # " + this.points.size());
        }
        higherIndex = ilo;
        // If no later point exists, the backward scan starts from the last point.
        if (higherIndex >= this.size) {
            higherIndex = this.size - 1;
        }
        lowerIndex = higherIndex;
        // Steps back past points at or after time; with times 0,100,200 and time 150 it moves from
        // 200 to 100, and with time exactly 100 it goes on to 0, so an exact match returns the
        // point before it.
        while (lowerIndex > 0) {
            try {
                if (this.points.get(lowerIndex).time >= time) {
                    lowerIndex--;
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "getPoints:lowerIndex " + lowerIndex + " # " + this.points.size());
            }
            // Reached when the point is earlier than time or its read failed.
            break;
        }
        this.cursor = lowerIndex;
        try {
            return this.points.get(lowerIndex);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getPoints:get " + lowerIndex + " # " + this.points.size());
            // A null here reaches TrackCursor, which then reports its fallback values.
            return null;
        }
    }
}
