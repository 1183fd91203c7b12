/*
 * Sorts media items into labelled date sections. groupFiles buckets the items in a newest-first
 * map keyed by the Date built from getPosition(), then three passes each take what they can and
 * remove it: days in the last ten day labels, then months of this and the previous year, then
 * whatever is left by year. Sections are appended in the order their labels first appear, except
 * year sections for dates after now, which go to the front. groupFiles must run before the
 * getters, which read the built list by index.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.media.loader;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class SectionGrouper implements SectionSource {
    private static final String TAG = "SectionGrouper";

    /**
     * Set only by the year pass, so recent and month sections are always appended at the end.
     */
    private boolean keyIsFuture = false;
    /**
     * Next front slot for a future section; advancing it keeps future sections in the map's
     * newest-first order.
     */
    private int insertPosition = 0;
    /**
     * Set when this month has fewer than ten days so far; passed on to labelForItem.
     */
    private boolean usingFallbackLabels = false;

    // Files to group into sections.
    private ArrayList<MediaItem> files;

    // Each section maps its label to its files.
    private ArrayList<Map<String, ArrayList<MediaItem>>> sections;

    private ArrayList<String> currentMonthDays;
    private Map<String, ArrayList<MediaItem>> currentSection;
    private DateLabelFormatter labelPicker;
    /**
     * Labels in the order they first started a section; a label seen again starts no new section.
     */
    private ArrayList<String> sectionKeys;
    /**
     * Keyed by exact timestamp, so items share a list only when their Dates are equal to the
     * millisecond; the passes below delete the keys they consume.
     */
    private Map<Date, ArrayList<MediaItem>> filesByDate;
    private ArrayList<String> recentLabels, earlierLabels;
    private MediaItem anchorFile;

    SectionGrouper(ArrayList<MediaItem> files) {
        this.files = files;
        sections = new ArrayList<>();
        currentSection = new TreeMap<>();
        labelPicker = new DateLabelFormatter();
        sectionKeys = new ArrayList<String>();

        /* Custom comparator reverses default order of keys to descending. */
        filesByDate = new TreeMap<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareDescending((Date) o1, (Date) o2);
            }

            public int compareDescending(Date o1, Date o2) {
                return o2.compareTo(o1);
            }
        });
    }

    void setAnchorFile(MediaItem anchorFile) {
        this.anchorFile = anchorFile;
    }

    public MediaItem getAnchorFile() {
        return anchorFile;
    }

    public void groupFiles() {
        bucketByDate(files);
    }

    public int getSectionCount() {
        return sections.size();
    }

    public ArrayList<MediaItem> getFilesInSection(int index) {
        ArrayList<MediaItem> filesBySection = new ArrayList<>();
        // Scans every index instead of calling get, so an index out of range yields an empty list
        // rather than an exception; all lists the section holds are joined in key order.
        for (int i = 0; i < getSectionCount(); i++) {
            if (index == i) {
                for (Map.Entry<String, ArrayList<MediaItem>> entry : sections.get(i).entrySet()) {
                    filesBySection.addAll(entry.getValue());
                }
            }
        }
        return filesBySection;
    }

    public String getSectionKey(int index) {
        String key = "";
        for (int i = 0; i < getSectionCount(); i++) {
            if (index == i) {
                // Returns the section's last key in key order, or "" when the index is out of
                // range.
                for (Map.Entry<String, ArrayList<MediaItem>> entry : sections.get(i).entrySet()) {
                    key = entry.getKey();
                }
            }
        }
        return key;
    }

    public int getImageCount(int sectionIndex) {
        int count = 0;
        for (MediaItem mf : getFilesInSection(sectionIndex)) {
            if (mf.getType() == MediaItem.MediaType.IMAGE) {
                count++;
            }
        }
        return count;
    }

    public int getVideoCount(int sectionIndex) {
        int count = 0;
        for (MediaItem mf : getFilesInSection(sectionIndex)) {
            if (mf.getType() == MediaItem.MediaType.VIDEO) {
                count++;
            }
        }
        return count;
    }

    // Buckets the files by their date into the filesByDate map
    private void bucketByDate(ArrayList<MediaItem> files) {
        Date d;
        for (MediaItem mf : files) {
            // The Date constructor reads getPosition() as milliseconds since the epoch.
            d = new Date(mf.getPosition());
            if (!filesByDate.containsKey(d)) {
                ArrayList<MediaItem> fbd = new ArrayList<>();
                fbd.add(mf);
                filesByDate.put(d, fbd);
            } else {
                filesByDate.get(d).add(mf);
            }
        }
        assignSections();
    }

    private void assignSections() {
        // Recent days first, then months, then the remaining years
        assignRecentSections();
        assignMonthSections();
        assignYearSections();
    }

    // Labels the last ten days; when this month has fewer, the end of last month fills in.
    private void assignRecentSections() {
        ArrayList<Date> datesIncluded = new ArrayList<>();
        // Labels run from the 1st to today, oldest first. On the 15th there are 15: recent keeps
        // the 6th to the 15th, and earlier keeps the 6th to the 12th.
        // The 1st is taken first: it keeps the time of day, so "now" must not be older than it.
        Date firstDayOfThisMonth = DateUtils.getFirstDayOfThisMonth();
        currentMonthDays = DateUtils.getDayLabels(DateUtils.getNow(), firstDayOfThisMonth);
        // From the 10th on, this month alone supplies ten labels; earlierLabels drops the last
        // three, today and the two days before it.
        if (currentMonthDays.size() >= 10) {
            recentLabels =  new ArrayList<String>(
                    currentMonthDays.subList(currentMonthDays.size()-10, currentMonthDays.size()));
            earlierLabels = new ArrayList<>(recentLabels.subList(0, recentLabels.size()-3));
        } else {
            // On the 1st to the 9th; currentMonthDays must already be set, since
            // buildFallbackLabels appends it.
            buildFallbackLabels();
        }

        // Matching is by formatted day string, so time of day is ignored.
        for (Map.Entry entry : filesByDate.entrySet()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault());
            String key = dateFormat.format((Date) entry.getKey());
            if (recentLabels.contains(key)) {
                datesIncluded.add((Date) entry.getKey());
                String sectionName = labelPicker.labelForDate(recentLabels, key);
                // A day that labelForDate gives no label for falls into the one range label built
                // from earlierLabels.
                if (sectionName.equalsIgnoreCase("")) {
                    sectionName = labelPicker.rangeLabel(earlierLabels);
                }
                for (MediaItem f : (ArrayList<MediaItem>) entry.getValue()) {
                    addToSection(sectionName, f);
                }
            }
        }

        // Keys are removed after the loop, since removing them while iterating the entry set would
        // throw ConcurrentModificationException; removal keeps later passes from taking the same
        // files again.
        for (Date d : datesIncluded) {
            filesByDate.remove(d);
        }
    }

    private void assignMonthSections() {
        ArrayList<Date> datesIncluded = new ArrayList<>();
        ArrayList<String> monthLabels = DateUtils.getMonthLabels();
        for (Map.Entry entry : filesByDate.entrySet()) {
            // Dates after now are left for the year pass, where they count as future and go to the
            // front.
            if (((Date) entry.getKey()).after(DateUtils.getNow())) continue;
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
            String key = dateFormat.format((Date) entry.getKey());
            // Labels cover this year and the previous one, so older days of this and last month
            // that missed the recent window land here under their month.
            if (monthLabels.contains(key)) {
                datesIncluded.add((Date) entry.getKey());
                String sectionName = labelPicker.labelForItem(monthLabels, key, usingFallbackLabels);
                // An empty name falls back to the month string itself.
                if (sectionName.equalsIgnoreCase("")) {
                    sectionName = key;
                }

                for (MediaItem f : (ArrayList<MediaItem>) entry.getValue()) {
                    addToSection(sectionName, f);
                }
            }
        }

        for (Date d : datesIncluded) {
            filesByDate.remove(d);
        }
    }

    // Groups the remaining files by year
    private void assignYearSections() {
        Date now = DateUtils.getNow();
        String key;
        // Only dates older than the previous year, or after now, remain here.
        for (Map.Entry<Date, ArrayList<MediaItem>> entry : filesByDate.entrySet()) {
            // Set per entry before its files are added, so addToSection knows where a new year
            // section goes.
            keyIsFuture = isAfter(entry.getKey(), now);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
            key = dateFormat.format(entry.getKey());
            for (MediaItem f : entry.getValue()) {
                addToSection(key, f);
            }
        }
    }

    // Adds a file to the section with the given label
    private void addToSection(String sectionName, MediaItem f) {
        // Used only when the label starts a new section
        Map<String, ArrayList<MediaItem>> newSection = new TreeMap<String, ArrayList<MediaItem>>();

        // A new label starts a new section; future dates are inserted at the front
        if (!sectionKeys.contains(sectionName)) {
            sectionKeys.add(sectionName);
            currentSection = newSection;
            if (!keyIsFuture) {
                sections.add(newSection);
            } else {
                // Because the map is newest first, the farthest future year takes slot 0 and each
                // further new future year the next slot, all ahead of past sections.
                sections.add(insertPosition, newSection);
                insertPosition++;
            }
        }

        // Add file to the current section
        if (sections.contains(currentSection)) {

            // Create an array list if it doesn't already exist
            if (!currentSection.containsKey(sectionName)) {
                ArrayList<MediaItem> sectionFiles = new ArrayList<>();
                currentSection.put(sectionName, sectionFiles);
            }
            currentSection.get(sectionName).add(f);
        }
    }

    private boolean isAfter(Date a, Date b) {
        return a.compareTo(b) > 0;
    }

    /**
     * Joins the last ten days of last month with this month's days so far and keeps the newest
     * ten: on the 4th after a 30-day month this gives the 25th to 30th plus the 1st to 4th, and
     * earlierLabels the first seven of those.
     */
    private void buildFallbackLabels() {
        usingFallbackLabels = true;
        // Taken before the last day, so the last day's later time of day keeps it inside
        // getDayLabels' inclusive range.
        Date firstDayOfLastMonth = DateUtils.getFirstDayOfLastMonth();
        ArrayList<String> fallbackIntervalList = DateUtils.getDayLabels(DateUtils.getLastDayOfLastMonth(), firstDayOfLastMonth);
        recentLabels =  new ArrayList<String>(
                fallbackIntervalList.subList(fallbackIntervalList.size()-10, fallbackIntervalList.size()));
        recentLabels.addAll(currentMonthDays);
        int recentLabelsCount = recentLabels.size();
        if  (recentLabelsCount > 10) {
            recentLabels =  new ArrayList<String>(
                    recentLabels.subList(recentLabelsCount-10, recentLabelsCount));
        }
        earlierLabels = new ArrayList<>(recentLabels.subList(0, recentLabels.size()-3));
    }
}
