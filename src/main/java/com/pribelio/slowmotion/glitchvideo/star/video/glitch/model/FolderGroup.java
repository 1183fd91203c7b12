/*
 * Models a folder of media sections for a grouped list, tracks whether the folder is expanded and
 * derives row and item counts from its sections.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import java.util.ArrayList;

public class FolderGroup {

    public String title;
    public ArrayList<MediaSection> sections = new ArrayList<MediaSection>();
    public enum FolderRowType {
        FOLDER_HEADER,
        SECTION_HEADER,
        ITEM,
        FOLDER_GALLERY,
    }

    public enum ExpandState {
        COLLAPSED,
        EXPANDED,
    }

    private ExpandState expandState = ExpandState.COLLAPSED;

    /**
     * When expanded, adds each section's rows (its visible items plus its header) and one row for
     * the folder header, so sections with 3 and 2 visible items give 4 + 3 + 1 = 8. When
     * collapsed, always returns 2, whatever the sections hold.
     */
    public int getRowCount() {
        if (expandState == ExpandState.EXPANDED) {
            int rowCount = 0;
            for (int i = 0; i < sections.size(); i++) {
                MediaSection section = sections.get(i);
                rowCount += section.getRowCount();
            }
            return ++rowCount;
        } else {
            return 2;
        }
    }


    /**
     * Sums getSelectedCount, which is each section's full item count rather than a count of
     * selected items, and ignores the expand state.
     */
    public int getItemCount()
    {
        int itemCount  = 0;
        for (int i=0; i < sections.size(); i++) {
            MediaSection forSection = sections.get(i);
            itemCount += forSection.getSelectedCount();
        }

        return itemCount;
    }

    public void setExpandState(ExpandState expandState) {
        this.expandState = expandState;
    }

    public ExpandState getExpandState() {
        return expandState;
    }
}
