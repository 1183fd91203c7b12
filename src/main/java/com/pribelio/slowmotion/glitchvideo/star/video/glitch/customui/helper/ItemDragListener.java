/*
 * Receives item move, swipe and selection events from SwipeDragCallback, which calls onSwipedLeft
 * for an upward swipe and onSwipedRight for a downward one.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.helper;

import android.support.v7.widget.RecyclerView;

public interface ItemDragListener {
    /**
     * SwipeDragCallback ignores the returned value.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position);

    void onSwipedLeft(int adapterPosition);

    void onSwipedRight(int adapterPosition);

    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int adapterPosition);

    void onItemSelected(RecyclerView.ViewHolder viewHolder, int adapterPosition);

    void onItemReleased(RecyclerView.ViewHolder viewHolder, int adapterPosition);
}
