/*
 * Callback set for a playlist of media items, covering selection, deletion, favouriting,
 * reordering, adding an outro, and a minimum media count event.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;

import java.util.ArrayList;

public interface PlaylistListener {
    void onAddingOutro();

    void onItemDelete(VZMediaDescription media, int position);

    void onItemFavorite(VZMediaDescription media);

    /**
     * Receives the whole list together with the move's source and target positions.
     */
    void onItemMoved(ArrayList<VZMediaDescription> items, int fromPosition, int toPosition);

    void onItemSelected(VZMediaDescription media, int position);

    void onMinimumMediaCount();
}
