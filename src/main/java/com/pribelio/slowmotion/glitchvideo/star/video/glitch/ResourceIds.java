package com.pribelio.slowmotion.glitchvideo.star.video.glitch;

/**
 * Drawables that are looked up by name at run time (push payload icon names, effect frame file
 * names): each field is named like its drawable and holds its id.
 */
public class ResourceIds {

    public static class DrawableIds {
        public static final int notif_icon = R.drawable.notif_icon;
    }
}
