/*
 * Names the themes; ordinal() follows this order, so inserting a constant shifts later ordinals.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types;

/**
 * Indicates the type of theme.
 */
public enum ThemeType {
	VZOriginalTheme,
	VZChaplinTheme,
	VZSciFiTheme,
	VZ8MMTheme,
	VZHauntedTheme,
	VZLovestruckTheme,
	VZChristmasTheme,
	VZFunnyTalkTheme,
	VZHiphopTheme,
	VZDreamyTheme,
	VZJuly4Theme,
    VZCreepTheme;
}
