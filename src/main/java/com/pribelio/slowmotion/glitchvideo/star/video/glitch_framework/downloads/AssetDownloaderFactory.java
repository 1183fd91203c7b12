/*
 * Maps theme, audio clip and sticker enum values to downloadable zip archives and hands each one
 * to a new ResourceDownloader as a ready-to-start Recorder. Each private name method returns one
 * of two forms. With the flag set it returns the full archive URL built on baseUrl. Without it, it
 * returns a bare name that serves as the downloader's resource name and as the stored boolean key
 * the isDownloaded checks read back. setBaseUrl must run before any create method, but the checks
 * never touch baseUrl. Files go under the app files directory, and the numeric code from
 * EnumCodeMapper becomes the downloader's request id.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.ModeResolver;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.media.Recorder;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.exceptions.AssetException;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.mapping.EnumCodeMapper;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.AudioClip;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.StickerType;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.types.ThemeType;

import java.io.File;

public class AssetDownloaderFactory implements ModeResolver {

    /**
     * Prefix for every archive URL. The archive name is appended directly with no separator added,
     * so any slash between them must already end this value. Only the create methods read it,
     * because the bare names used by the isDownloaded checks never include it.
     */
    private String baseUrl = null;

    @Override
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public Recorder createRecorderForTheme(ThemeType themeType) {
        // Fails before any downloader is built when setBaseUrl has not run. Otherwise string
        // concatenation would make every URL start with the text null.
        if (this.baseUrl == null) {
            throw new AssetException(2);
        }

        ResourceDownloader downloader = new ResourceDownloader();
        String url = themeFileName(themeType, true);
        // A value with no case in themeFileName yields null, so no downloader is returned and the
        // caller has nothing to start.
        if (url == null) return null;

        // The bare name is the key the downloader sets to true only after extraction succeeds, and
        // isThemeDownloaded reads that key back. The EnumCodeMapper code is passed back in failure
        // callbacks as the request id.
        downloader.configure(
                url, themeFileName(themeType, false),
                AppEngine.getFilesDir() + File.separator + "Themes/",
                new EnumCodeMapper().themeToCode(themeType)
        );
        return downloader;
    }

    @Override
    public Recorder createRecorderForAudioClip(AudioClip clip) {
        if (this.baseUrl == null) {
            throw new AssetException(2);
        }

        ResourceDownloader downloader = new ResourceDownloader();
        String url = audioFileName(clip, true);
        // Same rule as for themes: an unmapped clip gets no downloader.
        if (url == null) return null;

        // Audio archives are extracted under their own AudioClips folder in the app files
        // directory, keyed by the bare clip name.
        downloader.configure(url, audioFileName(clip, false),
                AppEngine.getFilesDir() + File.separator + "AudioClips/",
                new EnumCodeMapper().audioClipToCode(clip)
        );
        return downloader;
    }

    @Override
    public Recorder createRecorderForSticker(StickerType stickerType) {
        if (this.baseUrl == null) {
            throw new AssetException(2);
        }

        ResourceDownloader downloader = new ResourceDownloader();
        String url = stickerFileName(stickerType, true);
        if (url == null) return null;
        // Sticker archives are extracted into the same Themes folder that theme archives use, and
        // each is marked by its bare name.
        downloader.configure(url,
                stickerFileName(stickerType, false),
                AppEngine.getFilesDir() + File.separator + "Themes/",
                new EnumCodeMapper().stickerToCode(stickerType)
        );
        return downloader;
    }

    @Override
    public boolean isThemeDownloaded(ThemeType mode) {
        String key = themeFileName(mode, false);
        // The bare name doubles as the stored flag key, so this check works without a base URL;
        // for example, VZChaplinTheme reads the flag under Chaplin. A value with no mapped archive
        // returns true, meaning nothing has to be fetched for it.
        return (key != null) ? AppEngine.getBoolean(key) : true;
    }

    @Override
    public boolean isAudioClipDownloaded(AudioClip track) {
        String key = audioFileName(track, false);
        return (key != null) ? AppEngine.getBoolean(key) : true;
    }

    @Override
    public boolean isStickerDownloaded(StickerType stickerType) {
        String key = stickerFileName(stickerType, false);
        return (key != null) ? AppEngine.getBoolean(key) : true;
    }


    /**
     * Maps a theme to its full archive URL when includeExtension is true, or to its bare name when
     * false. With a base URL of B, VZChaplinTheme gives B plus Chaplin.zip, or just Chaplin. Any
     * value without a case leaves the result null, and a null argument throws NullPointerException
     * at the switch.
     */
    private String themeFileName(ThemeType themeType, boolean includeExtension) {
        String file = null;

        switch (themeType) {
            case VZChaplinTheme:
                file = includeExtension ? this.baseUrl + "Chaplin.zip" : "Chaplin";
                break;
            case VZSciFiTheme:
                file = includeExtension ? this.baseUrl + "SciFi.zip" : "SciFi";
                break;
            case VZ8MMTheme:
                file = includeExtension ? this.baseUrl + "EightMM.zip" : "EightMM";
                break;
            case VZHauntedTheme:
                file = includeExtension ? this.baseUrl + "Haunted.zip" : "Haunted";
                break;
            case VZLovestruckTheme:
                file = includeExtension ? this.baseUrl + "Lovestruck.zip" : "Lovestruck";
                break;
            case VZChristmasTheme:
                file = includeExtension ? this.baseUrl + "Christmas.zip" : "Christmas";
                break;
            case VZFunnyTalkTheme:
                file = includeExtension ? this.baseUrl + "FunnyTalks.zip" : "FunnyTalks";
                break;
            case VZHiphopTheme:
                file = includeExtension ? this.baseUrl + "HipHop.zip" : "HipHop";
                break;
            case VZDreamyTheme:
                // In this case and the two below, the stem differs from the enum name, but the URL
                // and the key still share one stem. Both forms must change together if an archive
                // is renamed.
                file = includeExtension ? this.baseUrl + "stopMotionLightLeak_1.zip" : "stopMotionLightLeak_1";
                break;
            case VZJuly4Theme:
                file = includeExtension ? this.baseUrl + "july4theme_4.zip" : "july4theme_4";
                break;
            case VZCreepTheme:
                file = includeExtension ? this.baseUrl + "creep_theme_1.zip" : "creep_theme_1";
                break;
        }
        return file;
    }

    /**
     * Same two-form mapping as themeFileName, for audio clips. Each archive name carries an _AUDIO
     * suffix, which is therefore also part of its stored flag key.
     */
    private String audioFileName(AudioClip track, boolean includeExtension) {
        String file = null;
        switch (track) {
            case VZApplauseAudioClip:
                file = includeExtension ? this.baseUrl + "Applause_AUDIO.zip" : "Applause_AUDIO";
                break;
            case VZBoingAudioClip:
                file = includeExtension ? this.baseUrl + "Boing_AUDIO.zip" : "Boing_AUDIO";
                break;
            case VZBooAudioClip:
                file = includeExtension ? this.baseUrl + "Boo_AUDIO.zip" : "Boo_AUDIO";
                break;
            case VZClapsAudioClip:
                file = includeExtension ? this.baseUrl + "Clap_AUDIO.zip" : "Clap_AUDIO";
                break;
            case VZFailAudioClip:
                file = includeExtension ? this.baseUrl + "Fail_AUDIO.zip" : "Fail_AUDIO";
                break;
            case VZGiggleAudioClip:
                file = includeExtension ? this.baseUrl + "Giggle_AUDIO.zip" : "Giggle_AUDIO";
                break;
            case VZLaughAudioClip:
                file = includeExtension ? this.baseUrl + "Laugh_AUDIO.zip" : "Laugh_AUDIO";
                break;
            case VZTwangAudioClip:
                file = includeExtension ? this.baseUrl + "Twang_AUDIO.zip" : "Twang_AUDIO";
                break;
            case VZChristmasWishAudioClip:
                file = includeExtension ? this.baseUrl + "Xmas_AUDIO.zip" : "Xmas_AUDIO";
                break;
            case VZChristmasSantaAudioClip:
                file = includeExtension ? this.baseUrl + "HoHoHo_AUDIO.zip" : "HoHoHo_AUDIO";
                break;
            case VZKissAudioClip:
                file = includeExtension ? this.baseUrl + "Kiss_AUDIO.zip" : "Kiss_AUDIO";
                break;
            case VZLoveyouAudioClip:
                file = includeExtension ? this.baseUrl + "LoveYou_AUDIO.zip" : "LoveYou_AUDIO";
                break;

        }
        return file;

    }

    /**
     * Same two-form mapping for stickers and animations. The returned stem is both the URL part
     * and the stored flag key, so renaming only one side would leave a finished download
     * unrecognised.
     */
    private String stickerFileName(StickerType stickerType, boolean includeExtension) {
        String file = null;
        switch (stickerType) {
            case VZSmileySticker:
                file = includeExtension ? this.baseUrl + "Smiley.zip" : "Smiley";
                break;
            case VZHeartSticker:
                file = includeExtension ? this.baseUrl + "Heart.zip" : "Heart";
                break;
            case VZBoomSticker:
                file = includeExtension ? this.baseUrl + "Boom.zip" : "Boom";
                break;
            case VZKissSticker:
                file = includeExtension ? this.baseUrl + "Kiss.zip" : "Kiss";
                break;
            case VZLoveYouSticker:
                file = includeExtension ? this.baseUrl + "LoveYou.zip" : "LoveYou";
                break;
            case VZBeMineSticker:
                file = includeExtension ? this.baseUrl + "BeMine.zip" : "BeMine";
                break;
            case VZChristmasWishSticker:
                file = includeExtension ? this.baseUrl + "ChristmasWish.zip" : "ChristmasWish";
                break;
            case VZValentineHeartAnimation:
                file = includeExtension ? this.baseUrl + "ValentineHeart.zip" : "ValentineHeart";
                break;
            case VZValentineWishAnimation:
                file = includeExtension ? this.baseUrl + "ValentineWish.zip" : "ValentineWish";
                break;
            case VZChristmasTreeAnimation:
                file = includeExtension ? this.baseUrl + "ChristmasTree.zip" : "ChristmasTree";
                break;
            case VZChristmasGiftsAnimation:
                file = includeExtension ? this.baseUrl + "ChristmasGifts.zip" : "ChristmasGifts";
                break;
            case VZFlameAnimation:
                file = includeExtension ? this.baseUrl + "Flames_anim_1.zip" : "Flames_anim_1";
                break;
            case VZFireBallAnimation:
                file = includeExtension ? this.baseUrl + "Blast_anim_1.zip" : "Blast_anim_1";
                break;
            case VZCashingAnimation:
                file = includeExtension ? this.baseUrl + "Raining_cash_1.zip" : "Raining_cash_1";
                break;
            case VZConfettiAnimation:
                file = includeExtension ? this.baseUrl + "Confetti_anim_1.zip" : "Confetti_anim_1";
                break;
            case VZFallingPetalAnimation:
                file = includeExtension ? this.baseUrl + "falling_petal_anim_1.zip" : "falling_petal_anim_1";
                break;
        }

        return file;
    }
}
