/*
 * Offers seven validate overloads, for playback effects, audio effects, audio clips, stickers,
 * speeds, themes and filter types, all with the same logic. It also offers four release overloads
 * that only call reset. reset has an empty body, so release calls and the reset in the equal case
 * change no state.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.validation;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;

public class FilterValidator {
    /**
     * Returns false when current is null or is the same reference as next. Otherwise it returns
     * true unless count is -1. For example, two distinct values with count 0 give true, and with
     * count -1 give false.
     */
    public boolean validate(PlaybackEffect current, PlaybackEffect next, int count) {
        if (current == null) return false;
        // This compares references, so two distinct but equal objects count as different.
        if (current == next) {
            reset();
            return false;
        }
        // Only -1 is rejected; any other negative value, such as -2, passes.
        return count != -1;
    }

    public void release(PlaybackEffect val) {
        reset();
    }

    /**
     * Same rules as the PlaybackEffect overload.
     */
    public boolean validate(AudioEffect current, AudioEffect next, int count) {
        if (current == null) return false;
        if (current == next) {
            reset();
            return false;
        }
        return count != -1;
    }

    public void release(AudioEffect val) {
        reset();
    }

    /**
     * Same rules. AudioClip, ThemeType and FilterType have no release overload.
     */
    public boolean validate(AudioClip current, AudioClip next, int count) {
        if (current == null) return false;
        if (current == next) {
            reset();
            return false;
        }
        return count != -1;
    }

    public boolean validate(StickerType current, StickerType next, int count) {
        if (current == null) return false;
        if (current == next) {
            reset();
            return false;
        }
        return count != -1;
    }

    public void release(StickerType val) {
        reset();
    }

    /**
     * Same rules as the other overloads.
     */
    public boolean validate(PlaybackSpeed current, PlaybackSpeed next, int count) {
        if (current == null) return false;
        if (current == next) {
            reset();
            return false;
        }
        return count != -1;
    }

    public void release(PlaybackSpeed val) {
        reset();
    }

    public boolean validate(ThemeType current, ThemeType next, int count) {
        if (current == null) return false;
        if (current == next) {
            reset();
            return false;
        }
        return count != -1;
    }

    public boolean validate(FilterType current, FilterType next, int count) {
        if (current == null) return false;
        if (current == next) {
            reset();
            return false;
        }
        return count != -1;
    }

    /**
     * Empty body, so every call to it does nothing.
     */
    private void reset() {
    }
}
