package com.pribelio.slowmotion.glitchvideo.star.video.glitch.display;

import android.util.ArrayMap;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.FolderGroup;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaSection;

import java.util.ArrayList;

/**
 * The type Expandable indexer.
 */
public class ExpandableIndexer {

    /**
     * The enum Item type.
     */
    public enum ItemType {
        TYPE_FOLDER, TYPE_CONTENT
    }

    /**
     * Starts true so the first countItems builds the indexes. Call invalidate after any change to
     * the groups or their expand state; otherwise the count and both maps stay stale.
     */
    private boolean dirty = true;

    private int cachedCount = 0;
    private ArrayMap<Integer, Integer> childPositions = new ArrayMap<>();
    private ArrayMap<Integer, Integer> folderPositions = new ArrayMap<>();
    private ItemType itemType = ItemType.TYPE_FOLDER;

    /**
     * Instantiates a new Expandable indexer.
     *
     * @param itemType the item type {@link ItemType}
     */
    public ExpandableIndexer(ItemType itemType){
        this.itemType = itemType;
    }

    /**
     * Count int.
     *
     * @param folderGroups the folder groups {@link FolderGroup}
     * @return the int
     */
    public int countItems(ArrayList<FolderGroup> folderGroups) {

        if(dirty) {

            rebuildIndexes(folderGroups);


            // TYPE_CONTENT drops one row per folder. Row counts 5 and 3 give 8 in folder mode and
            // 6 in content mode.
            cachedCount = 0;
            for(FolderGroup folderGroup : folderGroups) {
                int folderRowCount = folderGroup.getRowCount();
                if(itemType == ItemType.TYPE_CONTENT) {
                    folderRowCount--;
                }
                cachedCount += folderRowCount;
            }
            dirty = false;
        }

        return cachedCount;
    }

    private void rebuildIndexes(ArrayList<FolderGroup> folderGroups){
        buildItemIndex(folderGroups);
        buildChildIndex(folderGroups);
    }

    private void buildItemIndex(ArrayList<FolderGroup> folderGroups) {
        folderPositions.clear();
        int i = 0, position = 0;
        for(FolderGroup folderGroup : folderGroups){
            // Maps the first adapter position of each folder to its index. Row counts 5 and 3 give
            // {0:0, 5:1}, or {0:0, 4:1} for TYPE_CONTENT.
            folderPositions.put(position, i);

            int folderRowCount = folderGroup.getRowCount();
            if(itemType == ItemType.TYPE_CONTENT) {
                folderRowCount--;
            }
            position += folderRowCount;
            i++;
        }
    }

    /**
     * Invalidate.
     */
    public void invalidate() {
        dirty = true;
    }

    private void buildChildIndex(ArrayList<FolderGroup> folderGroups) {
        childPositions.clear();
        int i = 0;
        for (FolderGroup folderGroup : folderGroups) {

            // Folder mode reserves one position per folder before its sections.
            if(itemType != ItemType.TYPE_CONTENT) {
                i++;
            }

            // A collapsed folder advances one more position and records no sections.
            if (folderGroup.getExpandState() == FolderGroup.ExpandState.COLLAPSED) {
                //skip children
                i++;
            } else {
                for (int m = 0; m < folderGroup.sections.size(); m++) {
                    MediaSection section = folderGroup.sections.get(m);
                    // The key is the adapter position where the section starts. The value is the
                    // section's index within its folder, restarting at 0 for each folder.
                    childPositions.put(i, m);

                    int mediaRowCount = section.getRowCount();
                    i += mediaRowCount;
                }
            }
        }
    }

    /**
     * Is folder position boolean.
     *
     * @param adapterPosition the adapter position
     * @return the boolean
     */
    public boolean isFolderPosition(int adapterPosition) {

        return itemType != ItemType.TYPE_CONTENT && folderPositions.containsKey(adapterPosition);
    }

    /**
     * Is child position boolean.
     *
     * @param position the adapter position
     * @return the boolean
     */
    public boolean isChildPosition(int position) {
        return childPositions.containsKey(position);
    }

    /**
     * Gets folder index.
     *
     * @param position the adapter position
     * @return the folder index
     */
    public int getFolderIndex(int position) {
        int key = -1;
        // The early break relies on ArrayMap ordering keys by hash code, which for Integer is the
        // value, so iteration is ascending. This is a floor search, and it returns 0 when no key
        // is at or below position.
        for(int index : folderPositions.keySet()){
            if(index > position) break;

            key = index;
        }

        return key > -1 ? folderPositions.get(key) : 0;
    }

    /**
     * Gets child index.
     *
     * @param adapterPosition the adapter position
     * @return the child index
     */
    public int getChildIndex(int adapterPosition) {
        if (isFolderPosition(adapterPosition)) {
            return -1;
        }
        if (isChildPosition(adapterPosition)) {
            return childPositions.get(adapterPosition);
        }
        // For a position inside a section, this returns the index of the nearest section start at
        // or below it.
        int key = -1;
        for(int index : childPositions.keySet()){
            if(index > adapterPosition) break;

            key = index;
        }

        return key > -1 ? childPositions.get(key) : 0;
    }

    /**
     * Gets child offset.
     *
     * @param adapterPosition the adapter position
     * @return the child offset
     */
    public int getChildOffset(int adapterPosition) {
        int start = 0;
        for (int key : childPositions.keySet())
        {
            if(key > adapterPosition) break;
            start = key;
        }

        // If the nearest section start lies before the nearest folder start, the position belongs
        // to the folder's own rows.
        if(start < floorFolderKey(adapterPosition)) {
            return 0;
        }
        // For a section starting at 6, position 8 gives 1. This mirrors the +1 in
        // getAdapterPosition.
        return adapterPosition - start - 1;
    }

    private int floorFolderKey(int adapterPosition){
        int start = 0;
        for (int key : folderPositions.keySet())
        {
            if(key > adapterPosition) break;
            start = key;
        }
        return start;
    }

    /**
     * Gets adapter position.
     *
     * @param folderIndex the folder index
     * @param mediaIndex  the media index
     * @param itemIndex   the item index
     * @return the adapter position
     */
    public int getAdapterPosition(int folderIndex, int mediaIndex, int itemIndex) {

        int folderPos = 0;
        for (int folderPosition : folderPositions.keySet())
        {
            // If folderIndex is not found, folderPos stays 0.
            if(folderIndex==folderPositions.get(folderPosition))
            {
                folderPos = folderPosition;
                break;
            }
        }

        int mediaPos = 0;
        for (int mediaPosition : childPositions.keySet())
        {
            // Matches the section with mediaIndex that lies within the folder's own positions. If
            // none matches, mediaPos stays 0.
            if(mediaPosition >= folderPos && floorFolderKey(mediaPosition) == folderPos
                    && mediaIndex==childPositions.get(mediaPosition))
            {
                mediaPos = mediaPosition;
                break;
            }
        }

        return mediaPos + itemIndex + 1;

    }

    /**
     * Release.
     */
    public void release() {
        if(folderPositions != null) folderPositions.clear();
        if(childPositions != null) childPositions.clear();
        // After release, any call other than release throws NullPointerException; repeated release
        // calls are guarded.
        folderPositions = null;
        childPositions = null;
    }
}
