/*
 * Shows each music track as a card, with a no-music card at the top when the list starts with a
 * null entry. The constructor copies the given tracks and prepends that null. bindMusicViewHolder
 * styles every row from the selection state and also completes a selection restore flagged by
 * findActiveItem. Card clicks in MusicViewHolder toggle the selection and report it to the
 * listener. Each selection change ends in notifyDataSetChanged, since the no-music card's colour
 * depends on whether any track is selected.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ExportSettings;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;

public class MusicAdapter extends BaseMusicAdapter {
    private static final String logTag = "MusicAdapter";

    @Override
    public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
        bindMusicViewHolder(baseViewHolder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createMusicViewHolder(viewGroup, viewType);
    }

    public MusicAdapter(Context context, ArrayList<ExportSettings> musicFiles, MusicPlayerCallback listener) {
        // Copies the caller's list so that the inserted null and later edits stay out of it;
        // filteredItems then starts as this same list.
        this.allItems = new ArrayList<>(musicFiles);
        this.allItems.add(0, null); // for playing with no audio track
        this.context = context;
        this.listener = listener;
        this.filteredItems = this.allItems;
        elevation = context.getResources().getDimension(R.dimen.music_elevation);
    }

    /**
     * Unlike the base version, adds no row. It fetches the listener's active path and flags the
     * matching visible track so that its next bind selects it, without requesting a redraw.
     */
    @Override
    public void ensureNoMusicItem() {
        activePath = this.listener.getActivePath();
        this.findActiveItem();
    }

    @Override
    public void removeNoMusicItem() {
        if (this.allItems.size() > 0 && this.allItems.get(0) == null) {
            this.allItems.remove(0);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addNoMusicItem() {
        // Inserts only when no null row leads the list, so repeated calls leave at most one
        // leading no-music row.
        if (this.allItems.size() == 0 || (this.allItems.size() > 0 && this.allItems.get(0) != null)) {
            this.allItems.add(0, null);
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasMusic() {
        // True when at least one real track exists: [A] and [null, A] give true, while [] and
        // [null] give false. Only the first entry is checked for null.
        return ((this.allItems.size() > 0 && this.allItems.get(0) != null) || (this.allItems.size() > 1 && this.allItems.get(0) == null));
    }

    @Override
    public boolean hasNextItem() {
        // With nothing selected, getSelectedIndex is indexOf(null), which is 0 when the no-music
        // row leads, so rows [null, A] report a next item. A selected track hidden by a search
        // gives -1, which reports one unless the list is empty.
        return this.getSelectedIndex() != filteredItems.size() - 1;
    }

    @Override
    public boolean hasPreviousItem() {
        // The first real track sits at index 1 while the no-music entry is present.
        int firstTrackIndex = (filteredItems.size() > 0 && filteredItems.get(0) == null) ? 1 : 0;
        // Example with rows [null, A, B]: A selected gives false, and B selected gives true.
        return firstTrackIndex != this.getSelectedIndex();
    }

    public BaseViewHolder createMusicViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because getItemViewType is always 0; every row, the no-music one
        // included, uses this layout and is reshaped in bind.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
        return new MusicViewHolder(v);
    }

    public void bindMusicViewHolder(BaseViewHolder holder, int position) {
        MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
        ExportSettings musicEntity;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) musicViewHolder.cardView.getLayoutParams();
        // The check reads allItems, but filtering keeps null rows in their order, so a leading
        // null in allItems is also at position 0 of the shown rows.
        if (this.allItems.size() > 0 && this.allItems.get(0) == null && position == 0) {
            params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
            musicViewHolder.titleView.setText(R.string.no_music_text);
            musicViewHolder.animView.setVisibility(View.GONE);
            // The no-music card is highlighted only while no track is selected.
            if (this.selectedItem != null) {
                musicViewHolder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.music_deselect));
            } else {
                musicViewHolder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.music_select));
            }
            // With no tag on this card, its clicks are handled by adapter position instead.
            musicViewHolder.cardView.setTag(null);
            musicViewHolder.descriptionView.setVisibility(View.GONE);
            musicViewHolder.durationView.setVisibility(View.GONE);
            musicViewHolder.ellipseView.setVisibility(View.GONE);
        } else {
            // Holders are recycled, so views hidden for a no-music row are shown again and the
            // track height is restored.
            musicViewHolder.descriptionView.setVisibility(View.VISIBLE);
            musicViewHolder.durationView.setVisibility(View.VISIBLE);
            musicViewHolder.ellipseView.setVisibility(View.VISIBLE);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);

            musicEntity = filteredItems.get(position);
            musicViewHolder.titleView.setText(musicEntity.getTitle());
            musicViewHolder.descriptionView.setText(musicEntity.getDescription());
            musicViewHolder.cardView.setTag(musicEntity);
            musicViewHolder.durationView.setText(GlitchStarUtils.formatDuration(musicEntity.getDuration()));

            // activePath is dereferenced here, so it must be non-null whenever a track row binds.
            // A pending restore finishes on the first bind of the matching row: it becomes
            // selectedItem, the listener is told, the player is paused and the flag is cleared so
            // it happens once.
            if (activePath.equals(musicEntity.getPath()) && selectionPending) {
                selectedItem = musicEntity;
                // Row 0 changes colour now that a track is selected. The refresh is posted because
                // RecyclerView rejects change notifications made while it is binding during
                // layout.
                musicViewHolder.titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        MusicAdapter.this.notifyItemChanged(0);
                    }
                });
                musicEntity.setSelected(true);
                listener.onAudioSelected(musicEntity);
                selectionPending = false;
                listener.pausePlayer();
            }
            if (musicEntity.isSelected()) {
                musicViewHolder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.music_select));
                musicViewHolder.cardView.setCardElevation(elevation);
                musicViewHolder.animView.setVisibility(View.VISIBLE);
                // The bar animation lives in the view's background; if none is set yet,
                // music_bar_anim is installed first. It runs only while the listener reports
                // playback.
                musicViewHolder.animation = (AnimationDrawable) musicViewHolder.animView.getBackground();
                if (musicViewHolder.animation != null) {
                    if (!listener.isPlaying()) {
                        musicViewHolder.animation.stop();
                    } else {
                        musicViewHolder.animation.start();
                    }
                } else {
                    musicViewHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                    musicViewHolder.animation = (AnimationDrawable) musicViewHolder.animView.getBackground();
                    if (!listener.isPlaying()) {
                        musicViewHolder.animation.stop();
                    } else {
                        musicViewHolder.animation.start();
                    }
                }
            } else {
                musicViewHolder.animView.setVisibility(View.GONE);
                musicViewHolder.cardView.setCardElevation(0);
                musicViewHolder.cardView.setCardBackgroundColor(GlitchStarUtils.getColorCompat(context, R.color.music_deselect));
                // The reference is dropped so that a recycled holder does not keep a running
                // animation for an unselected row.
                if (musicViewHolder.animation != null) {
                    musicViewHolder.animation.stop();
                    musicViewHolder.animation = null;
                }
            }
        }
        // Applies the height chosen in either branch.
        musicViewHolder.cardView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return filteredItems != null ? filteredItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class MusicViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView descriptionView;
        RelativeLayout parentLayout;
        TextView durationView;
        CardView cardView;
        ImageView animView;
        View ellipseView;
        AnimationDrawable animation;

        MusicViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.music_title);
            descriptionView = (TextView) v.findViewById(R.id.music_description);
            parentLayout = (RelativeLayout) v.findViewById(R.id.parent_layout);
            durationView = (TextView) v.findViewById(R.id.duration);
            cardView = (CardView) v.findViewById(R.id.card_view);
            animView = (ImageView) v.findViewById(R.id.music_anim);
            ellipseView = v.findViewById(R.id.ellipse);
            Typeface typeface = AADazzleApplication.getAppTypeface();
            titleView.setTypeface(typeface);
            descriptionView.setTypeface(typeface);
            if (durationView != null)
                durationView.setTypeface(typeface);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Row 0 with a leading null is the no-music card: it clears the selection and tells
            // the listener, but activePath keeps its value.
            if (allItems.size() > 0 && allItems.get(0) == null && this.getAdapterPosition() == 0) {
                listener.onAudioDeselected();
                if (selectedItem != null) {
                    selectedItem.setSelected(false);
                    selectedItem = null;
                }
            } else {
                // This local selectedItem, read from the card's tag, shadows the adapter field,
                // which is reached through MusicAdapter.this. Clicking the selected track
                // deselects it; clicking another moves the selection to it, clearing the old flag
                // first.
                ExportSettings selectedItem = (ExportSettings) view.getTag();
                if (selectedItem.isSelected()) {
                    selectedItem.setSelected(false);
                    MusicAdapter.this.listener.onAudioDeselected();
                    MusicAdapter.this.activePath = "";
                    MusicAdapter.this.selectedItem = null;

                } else {
                    if (MusicAdapter.this.selectedItem != null) {
                        MusicAdapter.this.selectedItem.setSelected(false);
                        MusicAdapter.this.selectedItem = null;
                    }
                    MusicAdapter.this.activePath = selectedItem.getPath();
                    MusicAdapter.this.selectedItem = selectedItem;
                    selectedItem.setSelected(true);
                    listener.onAudioSelected(selectedItem);
                }
            }
            // A full redraw is needed because the old row, the new row and the no-music card can
            // all change appearance.
            MusicAdapter.this.notifyDataSetChanged();
        }
    }
}
