/*
 * Shows a vertical, one-based label for each clip in a list, followed by one trailing blank cell.
 * The adapter holds a MediaItemList that setMediaSource can replace, after which every row is
 * rebound. getItemCount and getItemViewType both work from that list's size, so the last position
 * is always the blank cell.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnevex.multimedia.timeline.Timeline;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.MediaItemList;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.VerticalTextView;

import java.util.Locale;

public class ClipNameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int CLIP_NAME_ITEM = 1, CLIP_NAME_NONE = 2;
    private MediaItemList clipModel;

    public ClipNameAdapter(MediaItemList clipModel) {
        this.clipModel = clipModel;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clip_name, parent, false);
        // Both holder types inflate the same layout, and only the view type decides whether the
        // cell gets the numbered label holder or the blank one.
        if (viewType == CLIP_NAME_ITEM)
            return new ClipNameHolder(view);

        return new EmptyClipHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The label fills the clip_name string with a one-based number in the device's locale, so
        // position 0 shows clip 1.
        if (holder instanceof ClipNameHolder) {
            ((ClipNameHolder) holder).clipNameView
                    .setText(String.format(Locale.getDefault(), AADazzleApplication.getAppContext().getString(R.string.clip_name), position + 1));
        } else
            ((EmptyClipHolder) holder).clipNameView.setText("");
    }

    @Override
    public int getItemCount() {
        if (clipModel == null)
            return 0;

        // A present list always gets one extra cell after the clips: 3 clips give 4 cells (labels
        // 1 to 3 plus a blank one), and an empty list still gives a single blank cell.
        return clipModel.size() == 0 ? 1 : clipModel.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This is only reached when getItemCount is nonzero, so clipModel is non-null here; with 3
        // clips, position 3 is the blank cell.
        if (isEndPosition(position))
            return CLIP_NAME_NONE;

        return CLIP_NAME_ITEM;
    }

    public void setMediaSource(Timeline mClip) {
        // The timeline is wrapped in a new list and every cell is rebound, since the count and the
        // blank position both move with the size.
        clipModel = new MediaItemList(mClip);
        notifyDataSetChanged();
    }

    private boolean isEndPosition(int position) {
        return position == clipModel.size();
    }

    class ClipNameHolder extends RecyclerView.ViewHolder {
        private VerticalTextView clipNameView;

        ClipNameHolder(View itemView) {
            super(itemView);
            clipNameView = (VerticalTextView) itemView.findViewById(R.id.clip_name);
            // Only numbered labels get the library typeface; the blank cell keeps the layout's
            // default.
            clipNameView.setTypeface(AADazzleApplication.getLibraryTypeface());
        }
    }

    class EmptyClipHolder extends RecyclerView.ViewHolder {
        private VerticalTextView clipNameView;

        public EmptyClipHolder(View itemView) {
            super(itemView);
            clipNameView = (VerticalTextView) itemView.findViewById(R.id.clip_name);
        }
    }
}
