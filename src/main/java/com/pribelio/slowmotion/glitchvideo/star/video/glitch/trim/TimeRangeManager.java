/*
 * Holds one process-wide trim range in microseconds, created lazily by getInstance. -1 marks an
 * unset bound, and the default range is the first three seconds of the movie. getStepDuration
 * picks the spacing between timeline thumbnail frames from the mode set by setMode.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

public class TimeRangeManager implements TimeRange {

    private static TimeRangeManager instance;

    /**
     * When both bounds are -1 the range counts as unset, and initDefaultRange fills it.
     */
    private long startTime = -1;    //TimeInfo in Microseconds
    private long endTime = -1;      //TimeInfo in Microseconds
    private long mediaDuration;
    private int mode;

    public static TimeRangeManager getInstance() {
        if (null == instance)
            instance = new TimeRangeManager();
        return instance;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMediaDuration(long duration) {
        this.mediaDuration = duration;
    }

    public void resetRange() {
        this.startTime = 0l;
        // The end is capped at 3,000,000 µs: a 10 s movie gives 0 to 3,000,000, and a 2 s one
        // gives 0 to 2,000,000.
        this.endTime = Math.min(AADazzleApplication.getMovie().getDuration(), 3000000);
    }

    @Override
    public void initDefaultRange() {
        // If only one bound is set, nothing changes.
        if (startTime == -1 && endTime == -1) {
            resetRange();
        }
    }

    @Override
    public long getStepDuration() {
        long stepDuration;
        // Mode 0 divides the movie duration by the image count, then by 1000; for example,
        // 6,000,000 / 10 / 1000 = 600, and the count must be non-zero. Other modes give 2000 for a
        // mediaDuration up to 10,999,999 and 2500 from 11,000,000.
        if (mode == 0) {
            int totalDuration = GlitchStarUtils.getTimelineImageCount(AADazzleApplication.getAppContext());
            stepDuration = AADazzleApplication.getMovie().getDuration() / totalDuration / 1000;
        } else {
            stepDuration = mediaDuration / 1000000 <= 10 ? 2000 : 2500;
        }
        return stepDuration;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
