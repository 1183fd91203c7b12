package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * The single downloaded files that effects, themes and audio clips load. Each is found as its file
 * name under the folder the caller passes, or, in resource mode (AppEngine.isEnabled), as the
 * bundled drawable of its id. Audio clips have no bundled copy, so their id is 0.
 */
public enum TextureId {
    BE_MINE("be_mine.png", R.drawable.ia_bemine),
    LOVE_YOU("love_you.png", R.drawable.ia_love_you),
    XMAS_WISH("xmas_wish.png", R.drawable.ia_christmas_wish),
    GL_SNOWFALL1("gl_snowfall1.png", R.drawable.gl_snowfall1),
    GL_SNOWFALL2("gl_snowfall2.png", R.drawable.gl_snowfall2),
    GL_SNOWFALL3("gl_snowfall3.png", R.drawable.gl_snowfall3),
    GL_CHRISTMAS_TMAP("gl_christmas_tmap.png", R.drawable.gl_christmas_tmap),
    GL_LOVESTRUCK_TMAP("gl_lovestruck_tmap.png", R.drawable.gl_lovestruck_tmap),
    FAIL_AUDIO("fail.mp3", 0),
    CLAP_AUDIO("clap.mp3", 0),
    BOO_AUDIO("boo.mp3", 0),
    GIGGLE_AUDIO("giggle.mp3", 0),
    KISS_AUDIO("kiss.mp3", 0),
    LOVEYOU_AUDIO("loveyou.mp3", 0),
    XMAS_AUDIO("xmas.mp3", 0),
    HOHOHO_AUDIO("hohoho.mp3", 0),
    CREEP_AUDIO("creep.mp3", 0),
    LOVE_AUDIO("love.mp3", 0),
    JINGLE_BELL_AUDIO("jingle_bell.mp3", 0);

    private final String fileName;
    private final int id;

    TextureId(String fileName, int id) {
        this.fileName = fileName;
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The part AppEngine.buildPath appends to a folder path.
     */
    public String getPathSuffix() {
        return fileName;
    }

    public int getId() {
        return id;
    }
}
