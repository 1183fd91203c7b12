/*
 * Callback for filter choices on top of download events; a chosen filter or flavour arrives as a
 * string-keyed map.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.listeners;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters.DownloadListener;

import java.util.HashMap;

public interface FilterListener extends DownloadListener {
    void onFilterSelected(HashMap<String, Object> filter);

    void onSelectingFlavour(HashMap<String, Object> flavour);
}
