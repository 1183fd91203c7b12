/*
 * Extends the download callbacks with filter selection and removal, and with layout and mode
 * change notices.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.adapters;

import java.util.HashMap;

public interface FilterListener extends DownloadListener{
    void onSelectingFilter(HashMap<String, Object> filterMap);
    void onRemoveFilter(int filterPos);
    void updateOnModeChanged(int layoutType);
	void changeMode(int mode);
}
