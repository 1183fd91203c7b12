/*
 * Converts between the framework's playback effect, audio effect, sticker, speed, theme, filter
 * and audio clip enums and plain int codes, in both directions. Each category has a pair of
 * methods: an XToCode switch that returns the code, or -1 for any constant it does not list, and a
 * codeToX switch that returns the enum constant, or null for any code it does not list. Each pair
 * is written as mirror images of each other, so for every listed constant codeToX(XToCode(c))
 * gives back c. Adding a constant means adding a case with the same number to both switches of its
 * pair. The class keeps no fields, so one instance can be shared and its methods called in any
 * order.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioEffect;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.FilterType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackSpeed;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.PlaybackEffect;

/**
 * Code ranges overlap between categories. 0 is used by playback, sticker, speed and theme, and 100
 * by both audio effect and audio clip. A stored code therefore only means something together with
 * the decode method for the field it came from.
 */
public class EnumCodeMapper {

    /**
     * Playback codes in use are 0, 1, 6, 7, 8, 10–14, 16–19, 24, 25 and 35. A null argument throws
     * NullPointerException, because a switch on an enum reads the constant before any case is
     * tried.
     */
    public int playbackToCode(PlaybackEffect playbackEffect) {
        int code;

        // The switch matches on the constant itself and every result is a literal. Reordering or
        // inserting constants in PlaybackEffect therefore leaves the codes already handed out
        // unchanged.
        switch (playbackEffect) {
            case VZNormalPlayback:
                code = 0;
                break;
            case VZInvertInstantAction:
                code = 7;
                break;
            case VZColorsFlickerAction:
                code = 6;
                break;
            case VZRGBSplitPlayback:
                code = 8;
                break;
            case VZJitterPlayback:
                code = 10;
                break;
            case VZPulseInstantEffect:
                code = 11;
                break;
            case VZBeatsAction:
                code = 12;
                break;
            case VZFluidInstantAction:
                code = 13;
                break;
            case VZPixelatePlayback:
                code = 14;
                break;
            case VZMirrorInstantEffect:
                code = 16;
                break;
            case VZZoomPlayback:
                code = 17;
                break;
            case VZShakePlayback:
                code = 18;
                break;
            case VZInsetPlayback:
                code = 19;
                break;
            case VZLensInstantEffect:
                code = 24;
                break;
            case VZSpinInstantEffect:
                code = 25;
                break;
            case VZLineArtInstantAction:
                code = 35;
                break;
            case VZBlackWhiteInstantEffect:
                code = 1;
                break;
            // Reached only by a PlaybackEffect constant that has no case above. Every real code in
            // this class is zero or more, so -1 can never be mistaken for a valid code.
            default:
                code = -1;
                break;
        }

        return code;
    }

    /**
     * Inverse of playbackToCode. For example, 17 gives VZZoomPlayback, and
     * playbackToCode(VZZoomPlayback) gives 17 again. Codes in the gaps (2–5, 9, 15, 20–23, 26–34,
     * anything above 35) and negative values, including the -1 failure code, give null, so callers
     * must check the result before use.
     */
    public PlaybackEffect codeToPlayback(int code) {
        PlaybackEffect playback;

        // The cases are not in numeric order (7 comes before 6, and 1 comes last). A switch picks
        // by value, so this order does not affect which constant is returned.
        switch (code) {
            case 0:
                playback = PlaybackEffect.VZNormalPlayback;
                break;
            case 7:
                playback = PlaybackEffect.VZInvertInstantAction;
                break;
            case 6:
                playback = PlaybackEffect.VZColorsFlickerAction;
                break;
            case 8:
                playback = PlaybackEffect.VZRGBSplitPlayback;
                break;
            case 10:
                playback = PlaybackEffect.VZJitterPlayback;
                break;
            case 11:
                playback = PlaybackEffect.VZPulseInstantEffect;
                break;
            case 12:
                playback = PlaybackEffect.VZBeatsAction;
                break;
            case 13:
                playback = PlaybackEffect.VZFluidInstantAction;
                break;
            case 14:
                playback = PlaybackEffect.VZPixelatePlayback;
                break;
            case 16:
                playback = PlaybackEffect.VZMirrorInstantEffect;
                break;
            case 17:
                playback = PlaybackEffect.VZZoomPlayback;
                break;
            case 18:
                playback = PlaybackEffect.VZShakePlayback;
                break;
            case 19:
                playback = PlaybackEffect.VZInsetPlayback;
                break;
            case 24:
                playback = PlaybackEffect.VZLensInstantEffect;
                break;
            case 25:
                playback = PlaybackEffect.VZSpinInstantEffect;
                break;
            case 35:
                playback = PlaybackEffect.VZLineArtInstantAction;
                break;
            case 1:
                playback = PlaybackEffect.VZBlackWhiteInstantEffect;
                break;
            // Null here matches -1 in the encoder. It is the only way this method reports a code
            // with no playback effect.
            default:
                playback = null;
                break;
        }

        return playback;
    }

    /**
     * Audio effect codes are 100 for none, then 101, 102, 105 and 106. 103 and 104 belong to no
     * effect and decode to null. A null argument throws, as in playbackToCode.
     */
    public int audioEffectToCode(AudioEffect audioEffect) {
        int code;

        switch (audioEffect) {
            case VZNoAudioEffect:
                code = 100;
                break;
            case VZChipmunkAudioEffect:
                code = 101;
                break;
            case VZBabyAudioEffect:
                code = 102;
                break;
            case VZScaryAudioEffect:
                code = 105;
                break;
            case VZEchoAudioEffect:
                code = 106;
                break;
            // Reached only by an AudioEffect constant with no case above, giving the same -1 that
            // every encoder here uses for failure.
            default:
                code = -1;
                break;
        }

        return code;
    }

    /**
     * 100 decodes to VZNoAudioEffect here, while codeToAudioClip turns the same 100 into
     * VZNoAudioClip. A field holding 100 must therefore be decoded with the method for its own
     * category.
     */
    public AudioEffect codeToAudioEffect(int code) {
        AudioEffect audioEffect;

        switch (code) {
            case 100:
                audioEffect = AudioEffect.VZNoAudioEffect;
                break;
            case 101:
                audioEffect = AudioEffect.VZChipmunkAudioEffect;
                break;
            case 102:
                audioEffect = AudioEffect.VZBabyAudioEffect;
                break;
            case 105:
                audioEffect = AudioEffect.VZScaryAudioEffect;
                break;
            case 106:
                audioEffect = AudioEffect.VZEchoAudioEffect;
                break;
            default:
                audioEffect = null;
                break;
        }

        return audioEffect;
    }

    /**
     * Sticker codes are 0 for none, then 21–23, 41–48 and 52–56. Codes 24–40 and 49–51 belong to
     * no sticker. VZHeartSticker is 21 and VZSmileySticker is 22, the reverse of their case order,
     * so match a new case by number, not by position.
     */
    public int stickerToCode(StickerType sticker) {
        int code;

        // A null sticker throws NullPointerException before any case is chosen. -1 is returned
        // only for a non-null constant not listed here.
        switch (sticker) {
            case VZNoSticker:
                code = 0;
                break;
            case VZSmileySticker:
                code = 22;
                break;
            case VZHeartSticker:
                code = 21;
                break;
            case VZKissSticker:
                code = 23;
                break;
            case VZLoveYouSticker:
                code = 41;
                break;
            case VZBeMineSticker:
                code = 42;
                break;
            case VZBoomSticker:
                code = 43;
                break;
            case VZValentineWishAnimation:
                code = 44;
                break;
            case VZValentineHeartAnimation:
                code = 45;
                break;
            case VZChristmasTreeAnimation:
                code = 46;
                break;
            case VZChristmasWishSticker:
                code = 47;
                break;
            case VZChristmasGiftsAnimation:
                code = 48;
                break;
            case VZFlameAnimation:
                code = 52;
                break;
            case VZFireBallAnimation:
                code = 53;
                break;
            case VZConfettiAnimation:
                code = 54;
                break;
            case VZCashingAnimation:
                code = 55;
                break;
            case VZFallingPetalAnimation:
                code = 56;
                break;
            default:
                code = -1;
                break;
        }

        return code;
    }

    /**
     * Mirror of stickerToCode. For example, 47 returns VZChristmasWishSticker, while 49 or 50,
     * which speedToCode emits, return null here because no sticker case lists them.
     */
    public StickerType codeToSticker(int code) {
        StickerType sticker;
        switch (code) {
            case 0:
                sticker = StickerType.VZNoSticker;
                break;
            case 22:
                sticker = StickerType.VZSmileySticker;
                break;
            case 21:
                sticker = StickerType.VZHeartSticker;
                break;
            case 23:
                sticker = StickerType.VZKissSticker;
                break;
            case 41:
                sticker = StickerType.VZLoveYouSticker;
                break;
            case 42:
                sticker = StickerType.VZBeMineSticker;
                break;
            case 43:
                sticker = StickerType.VZBoomSticker;
                break;
            case 44:
                sticker = StickerType.VZValentineWishAnimation;
                break;
            case 45:
                sticker = StickerType.VZValentineHeartAnimation;
                break;
            case 46:
                sticker = StickerType.VZChristmasTreeAnimation;
                break;
            case 47:
                sticker = StickerType.VZChristmasWishSticker;
                break;
            case 48:
                sticker = StickerType.VZChristmasGiftsAnimation;
                break;
            case 52:
                sticker = StickerType.VZFlameAnimation;
                break;
            case 53:
                sticker = StickerType.VZFireBallAnimation;
                break;
            case 54:
                sticker = StickerType.VZConfettiAnimation;
                break;
            case 55:
                sticker = StickerType.VZCashingAnimation;
                break;
            case 56:
                sticker = StickerType.VZFallingPetalAnimation;
                break;
            default:
                sticker = null;
                break;
        }

        return sticker;
    }

    /**
     * Only three speeds are mapped: VZNormal to 0, VZFastForward to 49 and VZSlowMotion to 50. The
     * 0 is the same number the playback, sticker and theme encoders use for their first case.
     */
    public int speedToCode(PlaybackSpeed speed) {
        int code;

        switch (speed) {
            case VZNormal:
                code = 0;
                break;
            case VZFastForward:
                code = 49;
                break;
            case VZSlowMotion:
                code = 50;
                break;
            default:
                code = -1;
                break;
        }

        return code;
    }

    /**
     * Gives null for anything but 0, 49 and 50. A sticker code such as 48 passed here by mistake
     * therefore comes back as null rather than as a speed.
     */
    public PlaybackSpeed codeToSpeed(int code) {
        PlaybackSpeed speed;

        switch (code) {
            case 0:
                speed = PlaybackSpeed.VZNormal;
                break;
            case 49:
                speed = PlaybackSpeed.VZFastForward;
                break;
            case 50:
                speed = PlaybackSpeed.VZSlowMotion;
                break;
            default:
                speed = null;
                break;
        }

        return speed;

    }

    /**
     * Apart from VZOriginalTheme at 0, themes take consecutive codes 401 to 411, one per case in
     * order. For example, VZHiphopTheme, the fifth of these cases, is 405.
     */
    public int themeToCode(ThemeType theme) {
        int code;

        switch (theme) {
            case VZOriginalTheme:
                code = 0;
                break;
            case VZChaplinTheme:
                code = 401;
                break;
            case VZHauntedTheme:
                code = 402;
                break;
            case VZ8MMTheme:
                code = 403;
                break;
            case VZFunnyTalkTheme:
                code = 404;
                break;
            case VZHiphopTheme:
                code = 405;
                break;
            case VZSciFiTheme:
                code = 406;
                break;
            case VZLovestruckTheme:
                code = 407;
                break;
            case VZChristmasTheme:
                code = 408;
                break;
            case VZDreamyTheme:
                code = 409;
                break;
            case VZJuly4Theme:
                code = 410;
                break;
            case VZCreepTheme:
                code = 411;
                break;
            default:
                code = -1;
                break;
        }

        return code;
    }

    /**
     * Decodes 0 and 401–411. Any other code, such as 400 or 412, gives null.
     */
    public ThemeType codeToTheme(int code) {
        ThemeType theme;

        switch (code) {
            case 0:
                theme = ThemeType.VZOriginalTheme;
                break;
            case 401:
                theme = ThemeType.VZChaplinTheme;
                break;
            case 402:
                theme = ThemeType.VZHauntedTheme;
                break;
            case 403:
                theme = ThemeType.VZ8MMTheme;
                break;
            case 404:
                theme = ThemeType.VZFunnyTalkTheme;
                break;
            case 405:
                theme = ThemeType.VZHiphopTheme;
                break;
            case 406:
                theme = ThemeType.VZSciFiTheme;
                break;
            case 407:
                theme = ThemeType.VZLovestruckTheme;
                break;
            case 408:
                theme = ThemeType.VZChristmasTheme;
                break;
            case 409:
                theme = ThemeType.VZDreamyTheme;
                break;
            case 410:
                theme = ThemeType.VZJuly4Theme;
                break;
            case 411:
                theme = ThemeType.VZCreepTheme;
                break;
            default:
                theme = null;
                break;
        }

        return theme;
    }

    /**
     * Filter codes are 500 for none, then 503, 506, 509–516 and 521. The case order here is not
     * numeric (516 comes before 515), which does not affect the result. VZNoFilter encodes to 500,
     * and codeToFilter decodes 500 back to VZNoFilter.
     */
    public int filterToCode(FilterType filter) {
        // The switch needs a non-null filter; null throws NullPointerException rather than
        // returning -1.
        int code;

        switch (filter) {
            case VZNoFilter:
                code = 500;
                break;
            case VZNostalgiaFilter:
                code = 503;
                break;
            case VZMemoriesFilter:
                code = 506;
                break;
            case VZCineFilter:
                code = 514;
                break;
            case VZVintageFilter:
                code = 516;
                break;
            case VZOldBWFilter:
                code = 515;
                break;
            case VZNoirFilter:
                code = 509;
                break;
            case VZBlockbusterFilter:
                code = 510;
                break;
            case VZEpicFilter:
                code = 511;
                break;
            case VZOldSchoolFilter:
                code = 512;
                break;
            case VZ70SFilter:
                code = 513;
                break;
            case VZSpookyFilter:
                code = 521;
                break;
            // As in the other encoders, -1 is never a valid filter code, so codeToFilter(-1)
            // returns null.
            default:
                code = -1;
                break;
        }

        return code;
    }

    // The "no filter" code (500) maps back to VZNoFilter
    public FilterType codeToFilter(int code) {
        // Unused codes inside the range (501, 502, 504, 505, 507, 508, 517–520) return null.
        FilterType filter;

        // For example, 515 returns VZOldBWFilter and 516 returns VZVintageFilter. Any value below
        // 500 or above 521 falls to the default.
        switch (code) {
            case 500:
                filter = FilterType.VZNoFilter;
                break;
            case 503:
                filter = FilterType.VZNostalgiaFilter;
                break;
            case 506:
                filter = FilterType.VZMemoriesFilter;
                break;
            case 514:
                filter = FilterType.VZCineFilter;
                break;
            case 516:
                filter = FilterType.VZVintageFilter;
                break;
            case 515:
                filter = FilterType.VZOldBWFilter;
                break;
            case 509:
                filter = FilterType.VZNoirFilter;
                break;
            case 510:
                filter = FilterType.VZBlockbusterFilter;
                break;
            case 511:
                filter = FilterType.VZEpicFilter;
                break;
            case 512:
                filter = FilterType.VZOldSchoolFilter;
                break;
            case 513:
                filter = FilterType.VZ70SFilter;
                break;
            case 521:
                filter = FilterType.VZSpookyFilter;
                break;
            default:
                filter = null;
                break;
        }

        return filter;
    }

    /**
     * Audio clip codes are 100 for none, then one clip for each code from 107 to 118. 101–106 are
     * not used here; that is the span where audioEffectToCode puts its effects. Only 100 is shared
     * between the two audio pairs.
     */
    public int audioClipToCode(AudioClip audio) {
        int code;

        // The cases follow no numeric order (115 comes first, 107 comes fifth). When adding a
        // clip, check both this switch and codeToAudioClip so that the number is not already
        // taken.
        switch (audio) {
            case VZNoAudioClip:
                code = 100;
                break;
            case VZKissAudioClip:
                code = 115;
                break;
            case VZClapsAudioClip:
                code = 110;
                break;
            case VZLoveyouAudioClip:
                code = 116;
                break;
            case VZApplauseAudioClip:
                code = 107;
                break;
            case VZLaughAudioClip:
                code = 113;
                break;
            case VZGiggleAudioClip:
                code = 112;
                break;
            case VZBooAudioClip:
                code = 111;
                break;
            case VZTwangAudioClip:
                code = 114;
                break;
            case VZBoingAudioClip:
                code = 108;
                break;
            case VZFailAudioClip:
                code = 109;
                break;
            case VZChristmasWishAudioClip:
                code = 117;
                break;
            case VZChristmasSantaAudioClip:
                code = 118;
                break;
            // Reached only by an AudioClip constant with no case above. A null argument throws
            // before reaching here.
            default:
                code = -1;
                break;
        }
        return code;
    }

    /**
     * Inverse of audioClipToCode. 100 gives VZNoAudioClip and each code from 107 to 118 gives its
     * clip, so 109 returns VZFailAudioClip. Codes 101–106 and anything outside 100–118 give null.
     */
    public AudioClip codeToAudioClip(int code) {
        AudioClip audio;

        switch (code) {
            case 100:
                audio = AudioClip.VZNoAudioClip;
                break;
            case 115:
                audio = AudioClip.VZKissAudioClip;
                break;
            case 110:
                audio = AudioClip.VZClapsAudioClip;
                break;
            case 116:
                audio = AudioClip.VZLoveyouAudioClip;
                break;
            case 107:
                audio = AudioClip.VZApplauseAudioClip;
                break;
            case 113:
                audio = AudioClip.VZLaughAudioClip;
                break;
            case 112:
                audio = AudioClip.VZGiggleAudioClip;
                break;
            case 111:
                audio = AudioClip.VZBooAudioClip;
                break;
            case 114:
                audio = AudioClip.VZTwangAudioClip;
                break;
            case 108:
                audio = AudioClip.VZBoingAudioClip;
                break;
            case 109:
                audio = AudioClip.VZFailAudioClip;
                break;
            case 117:
                audio = AudioClip.VZChristmasWishAudioClip;
                break;
            case 118:
                audio = AudioClip.VZChristmasSantaAudioClip;
                break;
            default:
                audio = null;
                break;
        }
        // Null is returned for unmatched codes instead of throwing, so a caller reading stored
        // data must handle null itself.
        return audio;
    }
}
