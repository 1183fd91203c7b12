/*
 * Shows the slideshow's media list as thumbnail tiles, where position 0 is the intro, the last
 * position is the outro, and everything between is plain media. One selected position shows a
 * selector frame, plus delete and favorite buttons on media tiles. Selection changes go to
 * PlaylistListener and are redrawn through notifyItemChanged, sometimes after a 500 ms delay
 * posted on a Handler. ItemDragListener callbacks move, delete, favourite or select items while
 * keeping the intro and outro at the ends. itemCount is cached only by getItemCount, and many
 * methods rely on that cached value. pendingItems and trailingItems decide which tiles show a
 * fading highlight.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.SlideshowProActivity;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper.ItemDragListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners.PlaylistListener;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.model.ThumbnailLoader2;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlideshowAdapter extends RecyclerView.Adapter
        implements ItemDragListener, ThumbnailLoader2.OnThumbnailListener {
    /**
     * The caller's list, used by reference. Deletes, swaps and intro/outro replacements change it
     * directly.
     */
    private ArrayList<VZMediaDescription> mediaItems = null;
    private PlaylistListener actionListener;
    private ThumbnailLoader thumbnailLoader;
    private Handler handler;
    private ListEndListener endListener;
    /**
     * The holder last shown as selected. Drag and swipe callbacks clear its buttons before marking
     * a new one.
     */
    private SlideshowViewHolder selectedHolder;
    /**
     * Starts at 0, so the intro tile shows the selector frame until another item is chosen.
     */
    private int selectedPosition = 0;
    /**
     * Assigned only in getItemCount, so it holds the size seen at the last call. getItemViewType,
     * deleteItem, appendOutro, setOutroEnabled and the click handlers all read it.
     */
    private int itemCount;
    /**
     * A value of -1 lets any matching tile highlight. After a fade ends, it holds that tile's
     * position, and only positions beyond it highlight again.
     */
    private int highlightPosition = -1;
    /**
     * When true, the outro tile shows the add-outro button instead of its title.
     */
    private boolean outroDisabled = false;
    private static final String EMPTY = "";
    private ArrayList<VZMediaDescription> trailingItems = new ArrayList<>();
    private ArrayList<VZMediaDescription> pendingItems = new ArrayList<>();

    public SlideshowAdapter(ArrayList<VZMediaDescription> items, PlaylistListener actionListener) {
        mediaItems = items;
        this.actionListener = actionListener;
        thumbnailLoader = new ThumbnailLoader(this);
        handler = new Handler();
    }

    public void setEndListener(ListEndListener endListener) {
        this.endListener = endListener;
    }

    /**
     * Copies the pending list, then stores the part of mediaItems from index pendingSize-1 up to,
     * but not including, the last item. For example, with 3 pending and 6 media items,
     * subList(2,5) gives items 2, 3 and 4. If the range is invalid, such as an empty pending list
     * giving a start of -1, the exception is printed and trailingItems stays empty.
     */
    public void setPendingItems(ArrayList<VZMediaDescription> pendingItems){
        try {
            this.trailingItems.clear();
            this.pendingItems.clear();
            this.pendingItems.addAll(pendingItems);
            List<VZMediaDescription> trailingEntries = mediaItems.subList(this.pendingItems.size()-1, this.mediaItems.size()-1);
            trailingItems.addAll(trailingEntries);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @NonNull
    public SlideshowViewHolder createSlideshowViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_media_item_layout, parent, false);

        return new SlideshowViewHolder(itemView);
    }

    public void bindSlideshowItem(@NonNull final SlideshowViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // All lookups below use the holder's current adapter position rather than the position
        // parameter.
        final int adapterPosition = holder.getAdapterPosition();

        String thumbPath = mediaItems.get(adapterPosition).identifier;
        holder.thumbnailView.setTag(mediaItems.get(adapterPosition));

        // Image files hide the play icon. Videos show it, except on the intro and outro tiles.
        if(GlitchStarUtils.isImageFile(thumbPath)){
            holder.playbackView.setVisibility(View.GONE);
            holder.thumbnail = thumbnailLoader.getPhotoThumbnail(thumbPath, mediaItems.get(adapterPosition).mMediaId, adapterPosition);
        }
        else{
            holder.thumbnail = thumbnailLoader.getVideoThumbnail(thumbPath, mediaItems.get(adapterPosition).mMediaId, adapterPosition);
            holder.playbackView.setVisibility(View.VISIBLE);
            if(viewType==SlideshowProActivity.ComponentType.INTRO.ordinal()
                    || viewType==SlideshowProActivity.ComponentType.OUTRO.ordinal()){
                holder.playbackView.setVisibility(View.GONE);
            }
        }
        // Shows whatever bitmap the loader returned for this bind. onThumbnailReceived triggers a
        // later rebind that calls the loader again.
        holder.thumbnailView.setImageBitmap(holder.thumbnail);

        try {
            // Positions from pendingSize-1 onward are compared by identifier with
            // trailingItems[position - pendingSize + 1]. With 3 pending, position 2 checks index 0
            // and position 4 checks index 2. An out-of-range index throws and is swallowed,
            // leaving the highlight as it was.
            if(adapterPosition >= pendingItems.size()-1) {
                if (mediaItems.get(adapterPosition).identifier.equalsIgnoreCase(trailingItems.get(adapterPosition - pendingItems.size() +1).identifier) ){
                    if (adapterPosition > highlightPosition) {
                        holder.highlightView.setVisibility(View.VISIBLE);
                        holder.highlightView.setAlpha(1f);
                        animateHideHighlight(holder);
                    } else {
                        holder.highlightView.setVisibility(View.GONE);
                    }
                } else
                    holder.highlightView.setVisibility(View.GONE);
            }
        }catch (Exception e){}

        // Hidden by default, and shown only on media tiles marked favourite. The selected-tile
        // branch below can show it again.
        holder.favoriteButton.setVisibility(View.INVISIBLE);
        if(viewType==SlideshowProActivity.ComponentType.MEDIA.ordinal() ) {
            if(mediaItems.get(adapterPosition).isFavorite())
                holder.favoriteButton.setVisibility(View.VISIBLE);
        }

        if(viewType==SlideshowProActivity.ComponentType.INTRO.ordinal()
                || viewType==SlideshowProActivity.ComponentType.OUTRO.ordinal()) {
            holder.overlayView.setVisibility(View.VISIBLE);
        }
        else
            holder.overlayView.setVisibility(View.GONE);

        if (adapterPosition == selectedPosition) {
            if(viewType==SlideshowProActivity.ComponentType.MEDIA.ordinal() ) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.favoriteButton.setVisibility(View.VISIBLE);
            }
            holder.selectorView.setVisibility(View.VISIBLE);
            // Rebinding the selected position refreshes selectedHolder, so later drag callbacks
            // touch the view that currently shows this item.
            selectedHolder = holder;
        } else {
            holder.selectorView.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        bindOutroTitle(holder, viewType);

        holder.favoriteButton.setSelected(mediaItems.get(adapterPosition).isFavorite());
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the last tile turns the outro back on before selecting it.
                if(holder.getAdapterPosition() == itemCount-1) {
                    outroDisabled = false;
                }
                VZMediaDescription itemClicked = (VZMediaDescription) v.getTag();
                // The item comes from the view tag and its position from indexOf, so the lookup
                // follows moves made since the bind.
                int position = mediaItems.indexOf(itemClicked);
                selectItem(itemClicked,position);
            }
        });

        // Runs on every bind, so each rebind triggers a long-press haptic pulse.
        vibrateOn(holder);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays correct after moves or deletes.
                deleteItem(holder.getAdapterPosition());
            }
        });

        holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavoriteAt(holder.getAdapterPosition());
            }
        });
    }

    private void deleteItem(int adapterPosition) {
        // The count includes the intro and outro, so at five items or fewer nothing is removed.
        // Instead, the listener is told the minimum was reached and the tapped item is reported
        // through selectItem with the previous selected position. selectedPosition then moves to
        // the tapped position.
        if(itemCount<=5) {
            actionListener.onMinimumMediaCount();
            if(selectedPosition!=-1)
                refreshItemDelayed(selectedPosition, 500);
            selectItem(mediaItems.get(adapterPosition), selectedPosition);
            selectedPosition = adapterPosition;
        }
        else {
            // The listener is told before removal, while the item is still in the list at this
            // index.
            actionListener.onItemDelete(mediaItems.get(adapterPosition), adapterPosition);
            mediaItems.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
        }
        // Runs in both branches. After a removal, it redraws whatever item slid into this slot.
        refreshItemDelayed(adapterPosition, 500);
    }

    private void toggleFavoriteAt(int adapterPosition) {
        // Looks up the item at the current position and hands it to toggleFavorite, then notifies
        // the listener with that same item.
        VZMediaDescription media = mediaItems.get(adapterPosition);
        toggleFavorite(media);
        actionListener.onItemFavorite(media);
    }

    private void vibrateOn(@NonNull SlideshowViewHolder holder) {
        holder.thumbnailView.setHapticFeedbackEnabled(true);
        holder.thumbnailView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Fades the highlight to transparent over 1000 ms. When the fade ends, it records the tile's
     * current position in highlightPosition and hides the view, so binding that position or an
     * earlier one won't highlight again.
     */
    private void animateHideHighlight(final SlideshowViewHolder holder) {
        holder.highlightView.animate().setDuration(1000).alpha(0)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        highlightPosition = holder.getAdapterPosition();
                        holder.highlightView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
    }

    /**
     * Like selectItem, but the old and new positions are redrawn after the given delay, or at once
     * when the delay is 0.
     */
    public void selectItemDelayed(VZMediaDescription item, int position, int delay) {
        if (actionListener != null)
            actionListener.onItemSelected(item, position);
        refreshItemDelayed(selectedPosition, delay);
        selectedPosition = position;
        refreshItemDelayed(selectedPosition, delay);
    }

    /**
     * Notifies the listener first, then redraws the old and new selection. If both are the same
     * position, that tile is rebound twice.
     */
    public void selectItem(VZMediaDescription item, int position) {
        if (actionListener != null)
            actionListener.onItemSelected(item, position);
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Posts to the Handler created in the constructor, which uses that thread's Looper. The
     * position is fixed when posted, so if items move in the meantime the redraw hits whatever
     * sits there by then.
     */
    private void refreshItemDelayed(final int position, int delay) {
        if (delay == 0)
            notifyItemChanged(position);
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            }, delay);
        }
    }

    /**
     * Keeps at most one favourite: it flips the chosen item and clears every other favourite,
     * comparing by identity. The loop stops before the last index, so the outro is never changed.
     * For example, with a favourite at 2, toggling 3 clears 2, sets 3 and rebinds both.
     */
    private void toggleFavorite(VZMediaDescription selectedItem) {
        for(int i=0; i<mediaItems.size()-1; i++) {
            VZMediaDescription itemAtPos = mediaItems.get(i);
            if(itemAtPos==selectedItem) {
                itemAtPos.setFavorite(!itemAtPos.isFavorite());
                notifyItemChanged(i);
            }
            else if(itemAtPos.isFavorite()) {
                itemAtPos.setFavorite(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Clones the bank's item at index 1 with favourite cleared, inserts it at 0, and removes the
     * former first item, which has shifted to index 1. The size is unchanged, so only position 0
     * is redrawn.
     */
    public void insertIntro(ArrayList<VZMediaDescription> mediaBankItems) {
        VZMediaDescription introItem = null;
        introItem = mediaBankItems.get(1).clone();
        introItem.setFavorite(false);
        mediaItems.add(0,introItem);
        mediaItems.remove(1);
        notifyItemChanged(0);
    }

    public void appendOutro(ArrayList<VZMediaDescription> mediaBankItems) {
        // Relies on the cached itemCount to remove the current outro. The new outro is a clone of
        // the bank's last item, so the size stays the same.
        mediaItems.remove(itemCount-1);
        VZMediaDescription outroItem = null;
        outroItem = mediaBankItems.get(mediaBankItems.size()-1).clone();
        outroItem.setFavorite(false);
        mediaItems.add(outroItem);
        notifyItemChanged(itemCount-1);
    }

    @Override
    public int getItemCount() {
        // Reading the count also refreshes the itemCount cache that the other methods depend on.
        itemCount = mediaItems.size();
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a one-item list is treated as intro. Before the first
        // getItemCount call, itemCount is 0 and no position matches OUTRO.
        if(position==0)
            return SlideshowProActivity.ComponentType.INTRO.ordinal();
        else if(position==itemCount-1)
            return SlideshowProActivity.ComponentType.OUTRO.ordinal();
        return SlideshowProActivity.ComponentType.MEDIA.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindSlideshowItem((SlideshowViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createSlideshowViewHolder(parent, viewType);
    }

    private void bindOutroTitle(@NonNull SlideshowViewHolder holder, int viewType) {
        holder.titleView.setVisibility(View.VISIBLE);
        // The intro shows the placeholder intro title. The outro either shows its title on
        // rounded_corner_duration, or, when disabled, hides the title and shows the add button on
        // rounded_rect_dark_gray. Media tiles hide the title.
        if (viewType == SlideshowProActivity.ComponentType.INTRO.ordinal()) {
            holder.titleView.setText(R.string.placeholder_intro_title);
        } else if (viewType == SlideshowProActivity.ComponentType.OUTRO.ordinal()) {
            int outroTitleBackground = R.drawable.rounded_corner_duration;
            int addOutroVisibility = View.GONE;
            if (outroDisabled) {
                addOutroVisibility = View.VISIBLE;
                holder.titleView.setVisibility(View.GONE);
                outroTitleBackground = R.drawable.rounded_rect_dark_gray;
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(AADazzleApplication.getAppContext().getResources()
                        .getString(R.string.placeholder_outro_title));
            }
            holder.addOutroButton.setVisibility(addOutroVisibility);
            holder.thumbnailView.setBackground(AADazzleApplication.getAppContext().getDrawable(outroTitleBackground));
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
    }

    public void setOutroEnabled(boolean enable){
        outroDisabled = !enable;
        // Rebinds only the last tile, so bindOutroTitle applies the new state.
        notifyItemChanged(itemCount - 1);
    }

    @Override
    public boolean onItemMove(int from, int to) {
        //Disable First and last positions, to avoid intro/outro movement
        int swapTo = to;
        // A target of 0 becomes 1 and the last index becomes the one before it, and each case
        // calls endListener, which must be set before a drag reaches an end. For example, with 6
        // items, dragging from 3 to 5 swaps 3 and 4.
        if(to==0) {
            endListener.onListEndReached(to);
            swapTo = to+1;
        }
        else if(to==itemCount-1) {
            endListener.onListEndReached(to);
            swapTo = to-1;
        }
        // Swaps only the two elements; items between them do not shift.
        Collections.swap(mediaItems, from, swapTo);
        actionListener.onItemMoved(mediaItems, from, swapTo);
        notifyItemMoved(from,swapTo);
        return true;
    }

    @Override
    public void onSwipedRight(int position) {
        deleteItem(position);
    }

    @Override
    public void onSwipedLeft(int position) {
        toggleFavoriteAt(position);
    }

    /**
     * When a drag picks up an item, the previous holder's favourite button is set by its state and
     * its delete button and selector are hidden. The new holder shows only the selector.
     */
    @Override
    public void onItemSelected(RecyclerView.ViewHolder holder, int position) {
        if(selectedHolder!=null) {
            updateFavoriteVisibility(selectedHolder, selectedPosition);
            selectedHolder.deleteButton.setVisibility(View.INVISIBLE);
            selectedHolder.selectorView.setVisibility(View.GONE);
        }
        if(holder instanceof SlideshowViewHolder) {
            SlideshowViewHolder castHolder = (SlideshowViewHolder)holder;
            castHolder.favoriteButton.setVisibility(View.INVISIBLE);
            castHolder.deleteButton.setVisibility(View.INVISIBLE);
            castHolder.selectorView.setVisibility(View.VISIBLE);
            selectedHolder = castHolder;
        }
        selectedPosition = position;
        actionListener.onItemSelected(mediaItems.get(selectedPosition), position);
    }

    /**
     * Shows the button only for favourite media items, never for the intro or outro.
     */
    private void updateFavoriteVisibility(SlideshowViewHolder holder, int position) {
        VZMediaDescription media = mediaItems.get(position);
        int viewType = getItemViewType(position);
        if(media.isFavorite() && viewType!=SlideshowProActivity.ComponentType.INTRO.ordinal()
                && viewType!=SlideshowProActivity.ComponentType.OUTRO.ordinal())
            holder.favoriteButton.setVisibility(View.VISIBLE);
        else
            holder.favoriteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps the selection off the ends: a release at 0 selects 1, and one at the last index
     * selects the index before it. For example, with 6 items, a release at 5 selects 4. The redraw
     * waits 500 ms.
     */
    @Override
    public void onItemReleased(RecyclerView.ViewHolder holder, int position) {
        int selectPosition = position;
        if(position==0)
            selectPosition = position+1;
        if(selectPosition==itemCount-1)
            selectPosition = position-1;
        selectItemDelayed(mediaItems.get(selectPosition), selectPosition, 500);
    }

    /**
     * Same as onItemSelected, except the swiped tile also shows its favorite and delete buttons
     * during the swipe.
     */
    @Override
    public void onItemSwipeStart(RecyclerView.ViewHolder holder, int position) {
        if(selectedHolder!=null) {
            updateFavoriteVisibility(selectedHolder, selectedPosition);
            selectedHolder.deleteButton.setVisibility(View.INVISIBLE);
            selectedHolder.selectorView.setVisibility(View.GONE);
        }
        if(holder instanceof SlideshowViewHolder) {
            SlideshowViewHolder castHolder = (SlideshowViewHolder)holder;
            castHolder.favoriteButton.setVisibility(View.VISIBLE);
            castHolder.deleteButton.setVisibility(View.VISIBLE);
            castHolder.selectorView.setVisibility(View.VISIBLE);
            selectedHolder = castHolder;
        }
        selectedPosition = position;
        actionListener.onItemSelected(mediaItems.get(selectedPosition), position);
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder holder, int position) {
        // Shows the selector and both buttons on the selected holder, with the favourite button
        // visible whatever its state.
        if(selectedHolder!=null) {
            selectedHolder.favoriteButton.setVisibility(View.VISIBLE);
            selectedHolder.deleteButton.setVisibility(View.VISIBLE);
            selectedHolder.selectorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class because its click handler reads and changes the adapter's outroDisabled,
     * mediaItems and itemCount. Its own click listener is set only on the add-outro button.
     */
    public class SlideshowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleView;
        ImageView thumbnailView;
        ImageView playbackView;
        CardView mediaHolder;
        public ImageButton favoriteButton;
        public ImageButton deleteButton;
        FrameLayout selectorView;
        Bitmap thumbnail = null;
        Button addOutroButton;
        View overlayView;
        View highlightView;

        SlideshowViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.slideshow_title);
            titleView.setTypeface(AADazzleApplication.getSlideshowProBoldTypeface());
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            thumbnailView.setVisibility(View.VISIBLE);
            playbackView = (ImageView) itemView.findViewById(R.id.playback);
            selectorView = (FrameLayout) itemView.findViewById(R.id.selector_state);
            mediaHolder = (CardView) itemView.findViewById(R.id.media_holder);
            favoriteButton = (ImageButton) itemView.findViewById(R.id.favorite);
            deleteButton = (ImageButton) itemView.findViewById(R.id.delete);
            overlayView = itemView.findViewById(R.id.overlay);
            addOutroButton = (Button) itemView.findViewById(R.id.btnAddOutro);
            addOutroButton.setTypeface(AADazzleApplication.getSlideshowProBoldTypeface());
            addOutroButton.setOnClickListener(this);
            highlightView = itemView.findViewById(R.id.highlight);
        }

        @Override
        public void onClick(View v) {
            // outroDisabled is cleared before selectItem, so the redraw of the last tile shows the
            // outro title again.
            outroDisabled = false;
            VZMediaDescription itemClicked = mediaItems.get(itemCount - 1);
            selectItem(itemClicked, itemCount - 1);
            if (actionListener != null)
                actionListener.onAddingOutro();
        }
    }

    /*
         Notified when a dragged item reaches the first or last position
     */
    public interface ListEndListener {
        void onListEndReached(int position);
    }

    /**
     * Ignores the bitmap and path and just rebinds the tile at key, so the bind fetches the
     * thumbnail from the loader again.
     */
    @Override
    public void onThumbnailReceived(Bitmap thumb, String path, int key) {
        notifyItemChanged(key);
    }
}
