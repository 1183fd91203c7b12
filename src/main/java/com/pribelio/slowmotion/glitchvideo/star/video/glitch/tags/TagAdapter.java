/*
 * Backs a horizontal RecyclerView of chosen-tag chips with a list of TagItem objects that TagPanel
 * shares with the tag grid. Each row shows the tag text in the app typeface and a close icon.
 * Tapping the icon first reports the item's grid index to the RemoveListener, then drops the row.
 * The listener must be set before any close tap, since it is called directly. getSelectedIds turns
 * the current list into tag ids.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tags;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter {
    private List<TagItem> items;
    private RemoveListener removeListener;

    interface RemoveListener {
        void onTagRemoved(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
         // The cast holds because onCreateViewHolder returns only TagViewHolder instances.
         bindTagViewHolder((TagViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        TagViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The position is captured at bind time, so the close handler depends on rows being
         * rebound after every removal.
         */
        void bind(final int position, String name) {
            TextView tagName = (TextView) itemView.findViewById(R.id.tag_name_text);
            ImageView close = (ImageView) itemView.findViewById(R.id.close_selection);
            tagName.setText(name);
            tagName.setTypeface(AADazzleApplication.getAppTypeface());

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the row is removed, so it still counts this chip;
                    // closing the only chip, it sees a count of 1.
                    removeListener.onTagRemoved(items.get(position).position);
                    removeAt(position);
                }
            });
        }
    }

    TagAdapter(ArrayList<TagItem> list) {
        items = list;
    }

    /**
     * Returns null, not an empty array, when nothing is chosen, so callers must check for null.
     */
    int[] getSelectedIds() {
        if (items.size() == 0) {
            return null;
        }
        int[] selectedIds = new int[items.size()];
        for (int i = 0; i < items.size(); i++) {
            selectedIds[i] = items.get(i).tagId;
        }
        return selectedIds;
    }

    /**
     * TagItem has no equals override, so indexOf matches only the same instance; an absent item
     * gives -1, and remove(-1) throws IndexOutOfBoundsException.
     */
    void removeItem(TagItem item) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyDataSetChanged();
    }

    void addItem(TagItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    void setRemoveListener(RemoveListener callback) {
        removeListener = callback;
    }

    public TagViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.selected_tag_row, viewGroup, false);

        return new TagViewHolder(view);
    }

    public void bindTagViewHolder(TagViewHolder tagViewHolder, int position) {
        tagViewHolder.bind(position, items.get(position).text);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A full refresh rather than notifyItemRemoved rebinds every visible row, so each close
     * listener's captured position matches the shifted list.
     */
    private void removeAt(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }






}
