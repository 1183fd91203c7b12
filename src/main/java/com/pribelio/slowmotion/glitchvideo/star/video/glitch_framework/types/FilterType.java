package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Indicates which filter to load.
 */
public enum FilterType {
    /** No filter to be applied */
    VZNoFilter,
    /**
     * Every constant after VZNoFilter selects an actual filter to load.
     */
    VZMemoriesFilter,
    VZOldBWFilter,
    VZSpookyFilter,
    VZVintageFilter,
    VZNostalgiaFilter,

    VZCineFilter,

    VZNoirFilter,

    VZBlockbusterFilter,

    VZEpicFilter,

    VZOldSchoolFilter,

    VZ70SFilter
}
