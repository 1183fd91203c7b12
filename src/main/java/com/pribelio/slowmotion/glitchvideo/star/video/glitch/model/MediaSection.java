/*
 * Holds one titled group of media items that shows either all its items or a preview of the first
 * three. items is the visible list and points at allItems or at the cached preview; setExpandState
 * and toggleExpanded switch between them. Row counts and updateChecked use the visible list, while
 * getSelectedCount uses the full list. getSummary builds a '+' line of the remaining videos and
 * photos from totals set from outside and from the first two visible items.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.model;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.util.ArrayList;

public class MediaSection {
    /**
     * The visible list: the same object as allItems, or collapsedItems while collapsed. setItems
     * makes it the full list without changing expandState, so a new section shows every item until
     * its state is set.
     */
    private ArrayList<MediaItem> items;
    private ArrayList<MediaItem> allItems = null;
    private ArrayList<MediaItem> collapsedItems = null;
    private String title;
    private FolderGroup.ExpandState expandState = FolderGroup.ExpandState.COLLAPSED;
    private boolean checked = false;
    private int videoCount;
    private int photoCount;
    private int videoTotal;
    private int photoTotal;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }

    public void setExpandState(FolderGroup.ExpandState expandState) {
        this.expandState = expandState;
        if (expandState == FolderGroup.ExpandState.COLLAPSED)
        {
            buildCollapsedItems();
            items = collapsedItems;
        }
        else
            items = allItems;
    }

    /**
     * Takes up to three items from the visible list. It does nothing before setItems, and once
     * built the preview is kept, so later setItems calls do not change it.
     */
    private void buildCollapsedItems(){
        if (items == null)
            return;
        if (collapsedItems == null){
            collapsedItems = new ArrayList<>();
            for(int i=0; i < Math.min(3, items.size()); i++){
                MediaItem item = items.get(i);
                collapsedItems.add(item);
            }
        }
    }

    public void toggleExpanded(){
        if (expandState == FolderGroup.ExpandState.COLLAPSED)
            setExpandState(FolderGroup.ExpandState.EXPANDED);
        else
            setExpandState(FolderGroup.ExpandState.COLLAPSED);
    }

    public FolderGroup.ExpandState getExpandState()
    {
        return expandState;
    }

    public ArrayList<MediaItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
        allItems = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhotoTotal(int photoTotal){
        this.photoTotal = photoTotal;
    }

    private int getPhotoTotal(){
        return photoTotal;
    }

    public void setVideoTotal(int videoTotal){
        this.videoTotal = videoTotal;
    }

    private int getVideoTotal(){
        return videoTotal;
    }

    /**
     * Visible items plus one header row; setItems must have been called first.
     */
    public int getRowCount() {
        return items.size() + 1;
    }

    /**
     * Size of the full list whatever the expand state, or 0 before setItems.
     */
    public int getSelectedCount()
    {
        return allItems != null ? allItems.size() : 0;
    }

    public ArrayList<MediaItem> getAllItems() {
        return allItems;
    }
    /**
     * Subtracts the types of the first two visible items from the totals, then writes what is left
     * with the resource labels. For example, totals of 5 photos and 4 videos, with an image and
     * then a video first, give '+ 3 videos', a newline and ' 4 photos'. With no videos, a single
     * space follows the '+'. The photo part is left out when its count is 0. At least two visible
     * items are needed.
     */
    public String getSummary() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("+");
        photoCount = getPhotoTotal();
        videoCount = getVideoTotal();
        adjustCount(0, photoCount, videoCount);
        adjustCount(1, photoCount, videoCount);
        if (videoCount != 0) {
            stringBuilder.append(" ");
            stringBuilder.append(videoCount);
            if (videoCount == 1) {
                stringBuilder.append(" ");
                stringBuilder.append(AADazzleApplication.getAppContext().getString(R.string.video));
            } else {
                stringBuilder.append(" ");
                stringBuilder.append(AADazzleApplication.getAppContext().getString(R.string.videos));
            }
        }
        else{
            stringBuilder.append(" ");
        }

        if (photoCount != 0) {
            if (videoCount != 0) {
                stringBuilder.append("\n");
            }
            stringBuilder.append(" ");
            stringBuilder.append(photoCount);
            if (photoCount == 1) {
                stringBuilder.append(" ");
                stringBuilder.append(AADazzleApplication.getAppContext().getString(R.string.photo));
            } else {
                stringBuilder.append(" ");
                stringBuilder.append(AADazzleApplication.getAppContext().getString(R.string.photos));
            }
        }

        return String.valueOf(stringBuilder);
    }

    /**
     * True only when every visible item's name is in the application's selected list, so a
     * collapsed section checks only its preview; an empty list counts as checked.
     */
    public void updateChecked(){
        boolean selected = true;
        ArrayList<String> selectedItems = AADazzleApplication.getSelectedMedias();
        for(int i=0; i < items.size(); i++){
            if (!selectedItems.contains(items.get(i).getName())){
                selected = false;
                break;
            }
        }
        checked = selected;
    }

    /**
     * Writes the count fields from its arguments, so the second call must receive the values the
     * first call left. A null item is counted as a video.
     */
    private void adjustCount(int idx, int photos, int videos){
        if (items.get(idx) != null && items.get(idx).getType() == MediaItem.MediaType.IMAGE){
            photoCount = photos - 1;
        }else{
            videoCount = videos - 1;
        }
    }
}
