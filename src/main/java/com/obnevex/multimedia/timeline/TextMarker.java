package com.obnevex.multimedia.timeline;

/*
* Class that provides a marker in the context of a clip, for a region over that
* text should be displayed.
*/
public class TextMarker extends Track {
    private TextData text;
    /**
     * Shared by all markers and never reset; each non-null text gets the next value as its export
     * index, which names its bitmap file.
     */
    private static int nextId =0;

    void applyText(long clipStart, long clipEnd, boolean isUnbounded, int fxType, final TextData markupText) {
        text = markupText;
        if (text != null) {
            text.setExportIndex(nextId++);
        }
        super.configure(clipStart, clipEnd, isUnbounded, fxType, null);
    }

    public TextData getText() {
        return text;
    }

    public void setText(TextData text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return super.toString() + " TextData:" + getText();
    }
}
