/*
 * Turns entries of a list of date strings into display labels from the app's string resources.
 * labelForDate and rangeLabel also set flags that formatLabel, reached through labelForItem, reads
 * to choose plain or "rest of" wording, so the order of calls on one instance changes the output.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.util.ArrayList;

class DateLabelFormatter {
    /**
     * Never cleared, so a single earlier call switches every later position-0 label to the "rest
     * of" wording.
     */
    private boolean usedDayLabel = false;
    private boolean usedRangeLabel = false;

    String labelForDate(ArrayList<String> mediaItemDates, String date) {
        usedDayLabel = true;
        int index = indexIn(mediaItemDates, date);
        String str = "";

        // With five dates, index 4 gives today, 3 gives yesterday, 2 gives the date itself, and
        // any other index an empty string.
        if (index == mediaItemDates.size() - 1) {
            str = AADazzleApplication.getAppContext().getString(R.string.today);
        } else if (index == mediaItemDates.size() - 2) {
            str = AADazzleApplication.getAppContext().getString(R.string.yesterday);
        } else if (index == mediaItemDates.size() - 3) {
            str = date;
        }

        return str;
    }

    String rangeLabel(ArrayList<String> dates) {
        usedRangeLabel = true;
        // An empty list makes get(0) throw.
        return String.format(AADazzleApplication.getAppContext().getString(R.string.to), dates.get(0), dates.get(dates.size() - 1));
    }

    String labelForItem(ArrayList<String> mediaItemDates, String date, boolean inRangeMode) {
        int position = positionIn(mediaItemDates, date);
        String str = "";
        // Position 1 is labelled only in range mode.
        if (position == 0) {
            str = formatLabel(date, 0);
        }
        if (inRangeMode && position == 1) {
            str = formatLabel(date, 1);
        }
        return str;
    }

    private static int indexIn(ArrayList<String> arrayList, String object) {
        return arrayList.indexOf(object);
    }

    private static int positionIn(ArrayList<String> arrayList, String object) {
        return arrayList.indexOf(object);
    }

    private String formatLabel(String label, int position) {
        String str = "";
        if (position == 0) {
            str = label;
            if (usedDayLabel || usedRangeLabel) {
                str = String.format(AADazzleApplication.getAppContext().getString(R.string.rest_of), label);
            }
        }
        if (position == 1) {
            str = label;
            // Position 1 reacts only to rangeLabel, while position 0 also reacts to labelForDate.
            if (usedRangeLabel) {
                str = String.format(AADazzleApplication.getAppContext().getString(R.string.rest_of), label);
            }
        }
        return str;
    }
}
