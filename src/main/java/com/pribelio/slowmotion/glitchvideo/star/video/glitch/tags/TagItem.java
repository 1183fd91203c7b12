/*
 * Holds one tag shared between the grid and the chip strip: its id, label, grid index, grid view
 * and selection flag.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.tags;

import android.widget.TextView;

class TagItem {
    TextView view;
    String text;
    int position;
    int tagId;

    boolean selected;

    TagItem(int id, int position, String text, TextView view) {
        this.tagId = id;
        this.position = position;
        this.text = text;
        this.view = view;
    }
}
