/*
 * Each constant describes an animation as a printf-style file-name pattern with an inclusive first
 * and last frame number, and getFrameNames expands that range into the list of frame file names in
 * order. For example, CALLOUT_RAINBOW ("rainbowanimation_0%03d.png", 1 to 5) yields
 * rainbowanimation_0001.png through rainbowanimation_0005.png.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import java.util.ArrayList;
import java.util.Locale;

public enum FrameSequence {
    GL_XMAS_GIFT("gl_xmas_gift%03d.png",10,115),
    GL_VHEARTS("gl_vhearts_00%03d.png",1,114),
    CHRISTAMAS_ANIM("christamas_anim_%03d.png",120,190),
    GL_VDAY("gl_vday_00%03d.png",1,99),
    GL_LOVE_LIGHT_LEAK("gl_love_light_leak_00%03d.png",0,81),
    CALLOUT_RAINBOW("rainbowanimation_0%03d.png",1,5),
    DREAMY("stop_motion_light_leak_%03d.jpg",0,124),
    FIRE_BALL_ANIMATION("blast_anim_%03d.png", 0,35),
    FLAMES("flames_anim_%03d.png", 0,19),
    CASHING_ANIMATION("raining_cash_%03d.png",0,90),
    CONFETTI("confetti_anim_%03d.png",0,168),
    FALLING_PETALS("falling_petals_%03d.png",39,311),
    JULY_4_THEME_BANNER_IN("july4_theme_banner_in_%03d.png",22,44),
    JULY_4_THEME_BANNER_LOOP("july4_theme_banner_loop_%03d.png",22,95),
    JULY_4_THEME_CONFETTI("july4_theme_confetti_%03d.png",3,152),
    JULY_4_THEME_PLANE("july4_theme_plane_fireworks_%03d.png",15,197),
    CREEP_THEME_SMOKE("creep_theme_smoke_%03d.jpg",0,149),
    CREEP_THEME_LIGHT_LEAK("creep_theme_ll_%03d.jpg",110,533),
    CREEP_THEME_FACE("creep_theme_face_%03d.jpg",314,357);

    private int endFrame;
    private int[] frameIndices;
    private String pattern;
    private int startFrame;

    private FrameSequence(String pattern, int startFrame, int endFrame, int... frameIndices) {
        this.pattern = pattern;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameIndices = frameIndices;
    }

    public ArrayList<String> getFrameNames() {
        ArrayList<String> arrayList = new ArrayList<>();
        // Both bounds are inclusive, so FALLING_PETALS (39 to 311) gives 273 names; if startFrame
        // were above endFrame, the list would be empty.
        for (int i = this.startFrame; i <= this.endFrame; i++) {
            // Locale.ENGLISH keeps the digits ASCII on any device locale, and %03d pads to at
            // least three digits, so 7 becomes 007.
            arrayList.add(String.format(Locale.ENGLISH, this.pattern, i));
        }
        return arrayList;
    }
}
