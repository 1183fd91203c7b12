/*
 * Maps an English theme key to the id of its localized name string. Unknown names fall back to the
 * Happy string, and matching is case-sensitive, so "happy" also falls back. A null name makes the
 * string switch throw NullPointerException.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class ThemeNames {

    public static int getThemeNameRes(String name) {
        switch (name) {
            case "Happy":
                return R.string.slideshow_theme_name_happy;
            case "Basic":
                return R.string.slideshow_theme_name_basic;
            case "Romance":
                return R.string.slideshow_theme_name_romance;
            case "Party":
                return R.string.slideshow_theme_name_party;
            case "Holiday":
                return R.string.slideshow_theme_name_holiday;
        }
        return R.string.slideshow_theme_name_happy;
    }
}
