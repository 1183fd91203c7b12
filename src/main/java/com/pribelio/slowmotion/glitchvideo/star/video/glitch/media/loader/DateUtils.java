/*
 * Builds the day labels, month labels and month-boundary dates used to group media into sections,
 * all in the default locale and time zone. Day labels use "dd MMM, yyyy" and month labels "MMMM,
 * yyyy", the same patterns the grouping code formats item dates with, so a match is plain string
 * equality. The boundary helpers change only the day of month, so each returned date keeps the
 * time of day at which it was computed.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = "DateUtils";

    /**
     * With no slash, lastIndexOf gives -1 and the whole string is returned.
     */
    static String getFileName(String fullPathUri) {
        int midPoint = fullPathUri.lastIndexOf("/");
        return fullPathUri.substring(midPoint + 1);
    }

    static ArrayList<String> getMonthLabels() {
        ArrayList<String> monthLabels = new ArrayList<>();

        String currentMonth = currentMonthName();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        try {
            // Parsing the formatted current month yields the 1st of that month at midnight; if
            // parsing fails the calendar stays at now, which still steps through the same months.
            calendar.setTime(dateFormat.parse(currentMonth));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int currMonthIndex = calendar.get(Calendar.MONTH);
        final int PREVIOUS_MONTHS = 12;
        int i = 1;
        // Covers every month of the current year plus the twelve before it: in March (index 2) the
        // loop runs 15 times, from March back to January of the previous year.
        while (i <= (currMonthIndex + 1) + PREVIOUS_MONTHS) {
            monthLabels.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.MONTH, -1); // go back one month
            i++;
        }

        return monthLabels;
    }

    static Date getNow() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    private static String currentMonthName() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat month_date = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
        return month_date.format(cal.getTime());
    }


    static ArrayList<String> getDayLabels(Date lastDay, Date firstDay) {
        String intervalLabel;
        ArrayList<String> intervalList = new ArrayList<>();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(firstDay);

        // Compares full timestamps, so firstDay's time of day decides the last label: from the 1st
        // at 10:00 to the 15th at 09:00, the 15th is left out; firstDay after lastDay gives an
        // empty list.
        while (calendar.getTime().getTime() <= lastDay.getTime()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
            intervalLabel = dateFormat.format(calendar.getTime());
            intervalList.add(intervalLabel);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return intervalList;
    }

    private static Date firstDayOfMonth(Calendar calendar) {
        // Changes the given calendar in place and keeps its time of day.
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    static Date getFirstDayOfLastMonth() {
        return firstDayOfMonth(lastMonthCalendar());
    }

    private static Calendar lastMonthCalendar() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, -1);
        return cal;
    }

    static Date getFirstDayOfThisMonth() {
        return firstDayOfMonth(Calendar.getInstance());
    }

    static Date getLastDayOfLastMonth() {
        Calendar calendar = lastMonthCalendar();
        calendar.set(Calendar.DAY_OF_MONTH,
                calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }
}
