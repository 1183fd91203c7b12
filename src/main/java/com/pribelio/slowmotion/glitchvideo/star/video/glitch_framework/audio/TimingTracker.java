/*
 * Maps each frame's input timestamp to two output timestamps, scaling the gap since the previous
 * input by mode and adding it to the last output. Mode 49 halves the gap, mode 50 adds it once and
 * twice, and other modes add it as is; e.g. output 1000 and gap 40 in mode 50 give 1040 and 1080,
 * and 1080 becomes the next base. A lastInput of -1 passes the input time through.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.audio;

class TimingTracker {
    private long accumulated;
    private long lastInput;
    private long initial;

    TimingTracker(int initial) {
        this.initial = initial;
        lastInput = this.initial;
        accumulated = this.initial;
    }

    public void reset() {
        lastInput = initial;
        accumulated = initial;
    }

    long[] track(long time, int filterId, long[] result, int mode) {
        if(lastInput != -1L){
            computeOffsets(time, result, mode);
        } else {
            result[0] = time;
            result[1] = time;
        }
        lastInput = time;
        accumulated = result[1];
        return result;
    }

    private void computeOffsets(long input, long[] timing, int mode) {
        long offset = input - lastInput;
        // A backwards jump restarts both outputs from the input time.
        if (offset < 0) {
            timing[0] = input;
            timing[1] = input;
            return;
        }
        switch (mode) {
            case 49:
                timing[0] = accumulated + (offset/2);
                timing[1] = accumulated + (offset/2);
                break;

            case 50:
                timing[0] = accumulated + offset;
                timing[1] = accumulated + 2*offset;
                break;

            default:
                timing[0] = timing[1] = accumulated + offset;
                break;
        }
   }
}
