package com.pribelio.slowmotion.glitchvideo.star.video.glitch.trim;

public interface TimeRange {

    /**
     * @return time in microseconds
     */
    long getStartTime();

    /**
     * @param startTime in microseconds
     */
    void setStartTime(long startTime);

    /**
     * @return time in microseconds
     */
    long getEndTime();

    /**
     * @param endTime in microseconds
     */
    void setEndTime(long endTime);

    /**
     * If start and end time are not set, make sure default value is set
     */
    void initDefaultRange();

    /**
     * @return step duration between two timeline thumbnail frames
     */
    long getStepDuration();
}
