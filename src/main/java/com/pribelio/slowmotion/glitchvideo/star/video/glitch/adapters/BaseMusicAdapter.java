/*
 * Shared list, search and selection logic for the music-track lists. allItems is the master list,
 * filteredItems holds the rows shown, and a null entry stands for the no-music row. Selection is
 * kept as selectedItem plus each track's own selected flag, with activePath naming the chosen
 * track so it can be found again after the list changes. findActiveItem marks a match through
 * selectionPending, which the subclass's bind step consumes to select that row. A non-empty search
 * swaps filteredItems for a new list and an empty one points it back at allItems, so edits to one
 * list reach the other only while they are the same object.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;

import java.util.ArrayList;

public abstract class BaseMusicAdapter extends RecyclerView.Adapter<BaseMusicAdapter.BaseViewHolder> implements Filterable {
    /**
     * Master list; null entries are no-music rows, so each loop here checks for null before
     * reading a path.
     */
    ArrayList<ExportSettings> allItems;
    /**
     * Same object as allItems until a non-empty search replaces it.
     */
    ArrayList<ExportSettings> filteredItems;
    MusicPlayerCallback listener;
    Context context;
    private final String className = this.getClass().getSimpleName();
    private MusicFilter filter;
    /**
     * Index into filteredItems, with -1 for none, set only by findActiveItem and
     * updateSelectionFromActivePath. Clicks, next/previous and searches leave it alone, so it can
     * differ from selectedItem's index.
     */
    int selectedPosition = -1;
    float elevation;
    ExportSettings selectedItem = null;
    String activePath = null;
    /**
     * Set by findActiveItem so that the next bind of the activePath row selects it once.
     */
    boolean selectionPending = false;

    public abstract void removeNoMusicItem();

    public abstract void addNoMusicItem();

    public abstract boolean hasMusic();

    public abstract boolean hasNextItem();

    public abstract boolean hasPreviousItem();

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void ensureNoMusicItem() {
        if (allItems.size() == 0) {
            allItems.add(0, null);
        }
        notifyDataSetChanged();
    }

    /**
     * On the first visible row whose path equals activePath, records its index, copies the stored
     * track_start_position into it and raises selectionPending. The stored value is unboxed to
     * int, so the key must be present; with no match nothing changes.
     */
    void findActiveItem() {
        ExportSettings activeItem;
        for (ExportSettings f : filteredItems) {
            if (f != null && f.getPath().equals(activePath)) {
                selectedPosition = filteredItems.indexOf(f);
                activeItem = f;
                int startPosition = (int) AADazzleApplication.getmActiveFlavourInfo().get("track_start_position");
                activeItem.setStartPosition(startPosition);
                selectionPending = true;
                break;
            }
        }
    }

    /**
     * Appends to filteredItems only: without a search that list is allItems too, but under a
     * search the track goes into the result list alone.
     */
    public void addItem(ExportSettings item) {
        filteredItems.add(item);
        this.notifyItemInserted(filteredItems.size() - 1);
    }

    /**
     * A matching track becomes selectedItem only when track_start_position is stored, and every
     * other track's flag is cleared. The match keeps its own flag, and no redraw is requested.
     */
    public void updateSelectionFromActivePath() {
        ExportSettings prevSelected;
        activePath = listener.getActivePath();
        selectedPosition = -1;
        selectedItem = null;
        for (ExportSettings e : filteredItems) {
            if (e != null) {
                if (e.getPath().equals(activePath)) {
                    if (AADazzleApplication.getmActiveFlavourInfo().containsKey("track_start_position")) {
                        prevSelected = e;
                        selectedItem = prevSelected;
                        selectedPosition = filteredItems.indexOf(prevSelected);
                    }
                } else {
                    e.setSelected(false);
                }
            }
        }
    }

    public void clearSelection() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem = null;
            activePath = "";
            this.notifyDataSetChanged();
        }
    }

    /**
     * Example with rows [null, A, B]: nothing selected gives indexOf(null) = 0, so A is selected;
     * A gives 1, so B is selected; B gives 2, equal to size - 1, so the selection stays and only a
     * redraw happens.
     */
    public void selectNext() {
        int position = filteredItems.indexOf(selectedItem);
        // A selected track that a search hides counts as nothing selected: the first track after
        // the null rows is selected next.
        if (position == -1) {
            position = filteredItems.lastIndexOf(null);
        }
        if (selectedItem != null && position < filteredItems.size() - 1) {
            selectedItem.setSelected(false);
            selectedItem = null;
        }

        if (position < filteredItems.size() - 1) {
            ExportSettings track = filteredItems.get(position + 1);
            track.setSelected(true);
            activePath = track.getPath();
            selectedItem = track;
            listener.onAudioSelected(track);
        }
        this.notifyDataSetChanged();
    }

    /**
     * With rows [null, A, B] and B selected, position 2 selects A; with nothing selected
     * indexOf(null) is 0, so the listener is told of a deselect.
     */
    public void selectPrevious() {
        if (selectedItem != null) {
            selectedItem.setSelected(false);
        }
        int position = filteredItems.indexOf(selectedItem);
        // Select the previous item, or deselect when already at the start.
        if (position > 0) {
            ExportSettings track = filteredItems.get(position - 1);
            track.setSelected(true);
            activePath = track.getPath();
            selectedItem = track;
            listener.onAudioSelected(track);
        } else {
            listener.onAudioDeselected();
            activePath = "";
            selectedItem = null;
        }
        this.notifyDataSetChanged();
    }

    public void notifySelectedChanged() {
        this.notifyItemChanged(filteredItems.indexOf(selectedItem));
    }

    public int getSelectedIndex() {
        return filteredItems.indexOf(selectedItem);
    }

    public String getSelectedPath() {
        if (selectedItem != null) {
            return selectedItem.getPath();
        }
        return null;
    }

    public ExportSettings getSelectedItem() {
        return selectedItem;
    }

    /**
     * Reads by selectedPosition, so it reflects the last findActiveItem or
     * updateSelectionFromActivePath call rather than later clicks.
     */
    public ExportSettings getItemAtSelectedPosition() {
        ExportSettings activeItem = null;
        if (selectedPosition != -1) {
            activeItem = filteredItems.get(selectedPosition);
        }
        return activeItem;
    }

    class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View v) {
            super(v);
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new MusicFilter();
        }
        return filter;
    }

    /**
     * Link to the player: the adapters report selection changes through it and read the active
     * path and playing state from it.
     */
    public interface MusicPlayerCallback {
        boolean onAudioSelected(ExportSettings item);

        void onAudioDeselected();

        boolean isPlaying();

        String getActivePath();

        void updateMusicControls();

        void pausePlayer();

        void onNoMusicAvailable();
    }


    /**
     * Case-insensitive substring match on title or description; null rows (no music, header) are
     * kept in place. An empty or null query restores allItems itself, not a copy.
     */
    private class MusicFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            if (charSequence != null && charSequence.length() > 0) {
                ArrayList<ExportSettings> filteredList = new ArrayList<>();
                for (ExportSettings s : allItems) {
                    if (s == null || s.getTitle().toLowerCase().contains(charSequence.toString().toLowerCase())
                            || s.getDescription().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filteredList.add(s);
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            } else {
                results.count = allItems.size();
                results.values = allItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so the rows change only on the UI thread. An empty query makes filteredItems the
            // same object as allItems again.
            filteredItems = (ArrayList<ExportSettings>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
