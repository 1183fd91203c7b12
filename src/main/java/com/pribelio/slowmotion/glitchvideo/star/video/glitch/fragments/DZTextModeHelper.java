/*
 * Extends DZEditModeHelper with text-mode calls: selecting, activating or deleting text, reading
 * and replacing the current TextData, and showing buttons or a seek control for it.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.fragments;

import com.obnevex.multimedia.timeline.TextData;

public interface DZTextModeHelper extends DZEditModeHelper {
    void selectedText(boolean toShow);

    void setTextActivated(boolean isActivated);

    void deletedText();

    TextData getTextData();

    void setTextData(TextData textData);

    void displayButtonHolder(boolean visibility);

    void updateSeek(boolean show, TextData textData);


}
