/*
 * Formats a position in whole seconds into a TextView as mm:ss, or as hh:mm:ss once the position
 * reaches an hour. updateDuration stores a new value and returns false if the value is unchanged,
 * so callers can skip posting run to the UI thread.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.widget.TextView;

import java.util.Locale;

public class DurationTextUpdater implements Runnable {
    private final TextView view;
    private long position;

    public DurationTextUpdater(TextView timeText) {
        view = timeText;
    }

    public boolean updateDuration(long position) {
        if (this.position == position) return false;
        this.position = position;
        return true;
    }

    @Override
    public void run() {
        // For example, 3725 gives 62 total minutes, 1 hour and 5 seconds, then 2 minutes, which
        // displays as 01:02:05.
        long minutes = position / 60L;
        long hours = minutes / 60L;

        long seconds = position % 60L;
        minutes = minutes % 60L;

        if (hours > 0)
            view.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds));
        else
            view.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds));
    }
}
