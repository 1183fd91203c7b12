package com.pribelio.slowmotion.glitchvideo.star.video.glitch.customui.wheel_view;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Adapter of a WheelView: the items of one mode, each shown with an icon and a name. A null
 * item is an empty padding slot of the wheel.
 */
public abstract class WheelItemChangedListener<T> {
    protected ArrayList<T> items = new ArrayList<>();

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public abstract Drawable getIcon(int position);

    public abstract String getName(int position);
}
