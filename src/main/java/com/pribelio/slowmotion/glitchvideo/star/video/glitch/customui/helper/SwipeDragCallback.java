/*
 * Connects a RecyclerView ItemTouchHelper to an ItemDragListener that must also be a
 * SlideshowAdapter. Horizontal drags reorder items and vertical swipes act on them, except on the
 * first and last items. It reports the start and end of each drag or swipe to the listener and
 * carries the last adapter position across callbacks. During a swipe it fades, moves and shrinks
 * the row and previews the effect on its favourite and delete buttons, using the favourite state
 * saved at the start. clearView then puts the row back.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.SlideshowAdapter;

public class SwipeDragCallback extends ItemTouchHelper.Callback {
    private static final String TAG = "SwipeDragCallback";
    /**
     * Must be a SlideshowAdapter, because getMovementFlags casts it to read the item count.
     */
    private ItemDragListener listener;
    /**
     * Set when an item is selected and updated on each move, so the end callbacks receive the
     * final drop slot.
     */
    private int lastPosition;
    private boolean isSwiping = false;
    private boolean isDragging = false;
    /**
     * Favourite button state saved when a drag or swipe starts. onChildDraw previews changes
     * against it and clearView restores it.
     */
    private boolean wasSelected = false;

    public SwipeDragCallback(ItemDragListener listener) {
        this.listener = listener;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // first and last items can be neither dragged nor swiped
        final int dragFlags = position == 0 || position == ((SlideshowAdapter) listener).getItemCount() - 1 ? 0 : ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Example: with 5 items, positions 1 to 3 can move, while positions 0 and 4 are locked.
        final int swipeFlags = position == 0 || position == ((SlideshowAdapter) listener).getItemCount() - 1 ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewholder, RecyclerView.ViewHolder target) {
        this.lastPosition = target.getAdapterPosition();
        this.listener.onItemMove(viewholder.getAdapterPosition(), target.getAdapterPosition());
        // Always accepting the move lets the drag continue past each target; the listener's result
        // is not used.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Vertical swipes go through the Left/Right callbacks: up calls onSwipedLeft and down
        // calls onSwipedRight.
        if (direction == ItemTouchHelper.UP) {
            listener.onSwipedLeft(viewHolder.getAdapterPosition());
        } else if (direction == ItemTouchHelper.DOWN) {
            listener.onSwipedRight(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        try {
            // A non-idle state starts a drag or a swipe. Both flags are recomputed, so at most one
            // of them is set.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                lastPosition = viewHolder.getAdapterPosition();
                isDragging = actionState == ItemTouchHelper.ACTION_STATE_DRAG;
                isSwiping = actionState == ItemTouchHelper.ACTION_STATE_SWIPE;
                if (isSwiping) {
                    saveSelectedState(viewHolder);
                    listener.onItemSwipeStart(viewHolder, lastPosition);
                } else if (isDragging) {
                    saveSelectedState(viewHolder);
                    listener.onItemSelected(viewHolder, lastPosition);
                }
            } else {
                // On idle the library may pass a null holder. saveSelectedState then does nothing,
                // and the listener gets lastPosition rather than a live position.
                if (isDragging) {
                    saveSelectedState(viewHolder);
                    listener.onItemReleased(viewHolder, lastPosition);
                } else if (isSwiping) {
                    // The end of a swipe is reported through onItemDragEnd.
                    listener.onItemDragEnd(viewHolder, lastPosition);
                }
                // Clearing both flags means a later idle event reports nothing unless a new drag
                // or swipe has started.
                isDragging = false;
                isSwiping = false;
            }
        } catch (Exception e) {

        }
    }

    private void saveSelectedState(RecyclerView.ViewHolder viewHolder) {
        // Only slideshow holders have a favourite button; other holders leave the previous
        // snapshot unchanged.
        if (viewHolder instanceof SlideshowAdapter.SlideshowViewHolder) {
            wasSelected = ((SlideshowAdapter.SlideshowViewHolder) viewHolder).favoriteButton.isSelected();
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast is unchecked, so every row this helper draws must be a SlideshowViewHolder.
        SlideshowAdapter.SlideshowViewHolder videoHolder = (SlideshowAdapter.SlideshowViewHolder) viewHolder;
        boolean isUpward = dY < 0;
        boolean isDownward = dY > 0;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Example: for a row height of 200 and dY of -50, alpha and scale are both 0.75 and
            // backgroundAlpha is 1 - 0.25*3 = 0.25. backgroundAlpha reaches zero once the row has
            // moved a third of its height.
            float alpha = 1 - Math.abs(dY) / (float) viewHolder.itemView.getHeight();
            float backgroundAlpha = 1 - Math.abs(dY) / (float) viewHolder.itemView.getHeight() * 3;
            float scale = 1 - Math.abs(dY) / (float) viewHolder.itemView.getHeight();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationY(dY);
            viewHolder.itemView.setScaleX(scale);
            viewHolder.itemView.setScaleY(scale);
            // Swiping up previews toggling the favourite and fades the delete button. Swiping down
            // previews delete and fades the favourite button. At zero offset both buttons show
            // their resting state.
            if (isUpward) {
                videoHolder.favoriteButton.setSelected(!wasSelected);
                videoHolder.deleteButton.setSelected(false);
                videoHolder.deleteButton.setAlpha(backgroundAlpha);
                videoHolder.favoriteButton.setAlpha(1);
            } else if (isDownward) {
                videoHolder.favoriteButton.setSelected(wasSelected);
                videoHolder.deleteButton.setSelected(true);
                videoHolder.favoriteButton.setAlpha(backgroundAlpha);
                videoHolder.deleteButton.setAlpha(1);
            } else {
                videoHolder.favoriteButton.setAlpha(1);
                videoHolder.deleteButton.setAlpha(1);
                videoHolder.favoriteButton.setSelected(wasSelected);
                videoHolder.deleteButton.setSelected(false);
            }
        }
        // super runs for every action state, so drags get the library's default movement.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Undoes the alpha and scale from onChildDraw and returns the buttons to full alpha, with
        // favourite restored to the saved snapshot.
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setAlpha(1);
        viewHolder.itemView.setScaleX(1);
        viewHolder.itemView.setScaleY(1);
        if (viewHolder instanceof SlideshowAdapter.SlideshowViewHolder) {
            SlideshowAdapter.SlideshowViewHolder videoHolder = (SlideshowAdapter.SlideshowViewHolder) viewHolder;
            videoHolder.favoriteButton.setSelected(wasSelected);
            videoHolder.deleteButton.setSelected(false);
            videoHolder.favoriteButton.setAlpha(1);
            videoHolder.deleteButton.setAlpha(1);
        }
    }


}
