/*
 * Maps a theme name to its project path, release name and numeric id through matching conditional
 * chains. Any name other than the four checked ones, including one that differs only in letter
 * case, falls through to the last value of each chain.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

public class ThemeMapper {
    public static String getProjectPath(String themeName) {
        // contentEquals is called on the argument, so a null name throws. For example, "Party"
        // gives "Party_6" here and from getReleaseName, and 364 from getThemeId.
        return themeName.contentEquals("Basic") ? "SlideshowPro/Classic/Classic1"
                : themeName.contentEquals("Romance") ? "SlideshowPro/Romance/Romance6"
                : themeName.contentEquals("Party") ? "Party_6"
                : themeName.contentEquals("Holiday") ? "Holiday12" : "SlideshowPro/Happy/Happy3";
    }

    public static String getReleaseName(String themeName) {
        return themeName.contentEquals("Basic") ? "Classic_release_v1.1"
                : themeName.contentEquals("Romance") ? "Romance_test62"
                : themeName.contentEquals("Party") ? "Party_6"
                : themeName.contentEquals("Holiday") ? "Holiday12" : "Happy_Release_1";
    }

    public static int getThemeId(String themeName) {
        return themeName.contentEquals("Basic") ? 21
                : themeName.contentEquals("Romance") ? 520
                : themeName.contentEquals("Party") ? 364
                : themeName.contentEquals("Holiday") ? 376 : 22;
    }

}
