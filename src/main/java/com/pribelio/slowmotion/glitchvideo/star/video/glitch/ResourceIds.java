package com.pribelio.slowmotion.glitchvideo.star.video.glitch;

/**
 * Drawables that are looked up by name at run time (push payload icon names, effect frame file
 * names): each field is named like its drawable and holds its id.
 */
public class ResourceIds {

    public static class DrawableIds {
        public static final int notif_icon = R.drawable.notif_icon;
        public static final int callout_1 = R.drawable.callout_1;
        public static final int callout_2 = R.drawable.callout_2;
        public static final int rainbowanimation_0001 = R.drawable.rainbowanimation_0001;
        public static final int rainbowanimation_0002 = R.drawable.rainbowanimation_0002;
        public static final int rainbowanimation_0003 = R.drawable.rainbowanimation_0003;
        public static final int rainbowanimation_0004 = R.drawable.rainbowanimation_0004;
        public static final int rainbowanimation_0005 = R.drawable.rainbowanimation_0005;
    }
}
