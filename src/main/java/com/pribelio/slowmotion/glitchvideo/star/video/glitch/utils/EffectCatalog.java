/*
 * Keeps the app's catalogue of audio effects, video effects and themes as HashMaps with String
 * keys, built in code and handed out either as whole lists or by id. getFilterList, initFilterMap
 * and getThemeMap build their tables once and cache them in static fields. getThemes and
 * getVisualThemes build new lists on every call. Lookups either scan a list for a matching
 * FILTER_ID or FILTER_VIDEO_EFFECT, or read a map keyed by id, and getFilterNameById goes through
 * a SparseArray refilled from getFilterList. The static id arrays are cloned into theme maps, and
 * file paths come from AssetExtractor, EffectResources and AppEngine.buildPath when a table is
 * first built.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils;

import android.content.ContextWrapper;
import android.util.SparseArray;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.common.AppEngine;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.EffectResources;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch_framework.downloads.TextureId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * All state here is static. The three cached tables, filterList, filterById and themeById, are
 * created on first use behind a null check and then kept for the life of the process. Every caller
 * receives the same objects, so a map that one caller edits stays edited for all later callers.
 */
public class EffectCatalog {
    /**
     * Nine labels, read only through getSecondaryLabel. SEGMENT_COLORS has the same count, so a
     * position that getColorHex uses without wrapping (0 to 8) is also a valid index here.
     */
    private static String[] secondaryLabels = {"", "", "", "", "", "", "", "", ""};
    /**
     * Nine labels, read only through getPrimaryLabel. An index outside 0 to 8 never reaches the
     * caller as an error; it falls back to entry 0.
     */
    private static String[] primaryLabels = {"", "", "", "", "", "", "", "", ""};

    /**
     * Returns the primary label for a position and never throws for a bad index. -1 maps straight
     * to entry 0. Any other value outside 0 to 8, such as 9 or -2, raises
     * ArrayIndexOutOfBoundsException. That is a subclass of IndexOutOfBoundsException, so it is
     * caught, printed and answered with entry 0 too.
     */
    public static String getPrimaryLabel(int position) {
        // -1 is checked before the array access so that this value gives entry 0 without printing
        // a stack trace.
        if (position == -1) {
            return primaryLabels[0];
        } else {
            try {
                return primaryLabels[position];
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // Example: position 12 throws, the trace goes to the log and primaryLabels[0] is
                // returned, the same answer as for -1.
                return primaryLabels[0];
            }
        }
    }

    /**
     * Same lookup and fallback as getPrimaryLabel, but over secondaryLabels. -1 and any index
     * outside 0 to 8 both give entry 0, the second after a printed stack trace.
     */
    public static String getSecondaryLabel(int position) {
        if (position == -1) {
            return secondaryLabels[0];
        } else {
            try {
                return secondaryLabels[position];
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return secondaryLabels[0];
            }
        }
    }

    /**
     * Cached result of getFilterList. It stays null until the first call; after that, the same
     * list object goes to every caller, including findFilterById and initFilterNames.
     */
    private static ArrayList<HashMap<String, Object>> filterList;

    /**
     * Builds the combined effect list on the first call and returns the cached list afterwards.
     * Audio entries use FILTER_TYPE 0 and ids from audioEffectIds; video entries use FILTER_TYPE 1
     * and ids from videoEffectIds. Entries are appended in this order: pitch and echo effects, the
     * Fast and Slow speed effects, sound clips, then visual effects. Every appended map carries
     * FILTER_ID, FILTER_NAME, FILTER_NAME_STRING, FILTER_TYPE, IMAGE and is_purchasable.
     */
    public static ArrayList<HashMap<String, Object>> getFilterList() {
        // The list is built only once. Later calls skip this block, so a change to an entry below
        // takes effect only in a new process.
        if (filterList == null) {
            filterList = new ArrayList<HashMap<String, Object>>();
            // Layout of an audio entry: FILTER_TYPE 0, a PITCH_VALUE with APPLY_PITCH saying
            // whether pitch is used, and an ECHO flag. Across this list PITCH_VALUE runs from -100
            // (Fast) to 100 (Chipmunk and Slow); Baby sits in between at 45.
            HashMap<String, Object> baby = new HashMap<String, Object>();
            baby.put("FILTER_NAME", "Baby");
            baby.put("FILTER_NAME_STRING", R.string.ia_name_baby);
            // FILTER_IMAGE holds the same literal in every entry of this class. The picture for
            // each entry is the drawable id under IMAGE.
            baby.put("FILTER_IMAGE", "path");
            baby.put("PITCH_VALUE", 45);
            baby.put("FILTER_ID", 102);
            baby.put("FILTER_TYPE", 0);
            baby.put("ECHO", false);
            baby.put("APPLY_PITCH", true);
            baby.put("IMAGE", R.drawable.ia_baby);
            // Among the pitch and echo entries, only Chipmunk sets is_purchasable to true.
            baby.put("is_purchasable", false);
            filterList.add(baby);
            HashMap<String, Object> chipmunk = new HashMap<String, Object>();
            chipmunk.put("FILTER_NAME", "Chipmunk");
            chipmunk.put("FILTER_NAME_STRING", R.string.ia_name_chipmunk);
            chipmunk.put("FILTER_IMAGE", "path");
            chipmunk.put("PITCH_VALUE", 100);
            chipmunk.put("FILTER_ID", 101);
            chipmunk.put("FILTER_TYPE", 0);
            chipmunk.put("ECHO", false);
            chipmunk.put("APPLY_PITCH", true);
            chipmunk.put("IMAGE", R.drawable.ia_chipmunk);
            chipmunk.put("is_purchasable", true);
            filterList.add(chipmunk);
            HashMap<String, Object> scary = new HashMap<String, Object>();
            scary.put("FILTER_NAME", "Scary");
            scary.put("FILTER_NAME_STRING", R.string.ia_name_scary);
            scary.put("FILTER_IMAGE", "path");
            scary.put("FILTER_ID", 105);
            // Scary pairs a negative pitch (-28) with ECHO true. It is the only entry in the list
            // with both APPLY_PITCH and ECHO set to true.
            scary.put("PITCH_VALUE", -28);
            scary.put("ECHO", true);
            scary.put("APPLY_PITCH", true);
            scary.put("FILTER_TYPE", 0);
            scary.put("IMAGE", R.drawable.ia_scary);
            scary.put("is_purchasable", false);
            filterList.add(scary);
            HashMap<String, Object> echo = new HashMap<String, Object>();
            echo.put("FILTER_NAME", "Echo");
            echo.put("FILTER_NAME_STRING", R.string.ia_name_echo);
            echo.put("FILTER_IMAGE", "path");
            echo.put("FILTER_ID", 106);
            echo.put("PITCH_VALUE", 0);
            echo.put("ECHO", true);
            // Echo keeps PITCH_VALUE 0 and sets APPLY_PITCH to false. Of the pitch and echo keys,
            // only its ECHO flag differs from the values of an entry with no audio change.
            echo.put("APPLY_PITCH", false);
            echo.put("FILTER_TYPE", 0);
            echo.put("IMAGE", R.drawable.ia_echo);
            echo.put("is_purchasable", false);
            filterList.add(echo);
            // Fast and Slow are FILTER_TYPE 1, and their ids 49 and 50 lead videoEffectIds. They
            // still carry the pitch keys of audio entries; Fast is the only entry with PITCH_VALUE
            // -100. Chaplin's default_filter_id 49 and Haunted's 50 point at these two.
            HashMap<String, Object> fast = new HashMap<String, Object>();
            fast.put("FILTER_NAME", "Fast");
            fast.put("FILTER_NAME_STRING", R.string.ia_name_fast);
            fast.put("FILTER_IMAGE", "path");
            fast.put("FILTER_ID", 49);
            fast.put("PITCH_VALUE", -100);
            fast.put("ECHO", false);
            fast.put("APPLY_PITCH", true);
            fast.put("FILTER_TYPE", 1);
            fast.put("IMAGE", R.drawable.ia_fast);
            fast.put("is_purchasable", false);
            filterList.add(fast);
            HashMap<String, Object> slow = new HashMap<String, Object>();
            slow.put("FILTER_NAME", "Slow");
            slow.put("FILTER_NAME_STRING", R.string.ia_name_slow);
            slow.put("FILTER_IMAGE", "path");
            slow.put("FILTER_ID", 50);
            // In this list Slow has PITCH_VALUE 100. The separate copy in filterById holds 0, so
            // the value a caller reads depends on which table it uses.
            slow.put("PITCH_VALUE", 100);
            slow.put("ECHO", false);
            slow.put("APPLY_PITCH", true);
            slow.put("FILTER_TYPE", 1);
            slow.put("IMAGE", R.drawable.ia_slow);
            slow.put("is_purchasable", false);
            filterList.add(slow);
            // Folder from EffectResources for the audio clips whose paths AppEngine.buildPath
            // composes. The themes folder that the later clips use is read separately, further
            // down.
            String path = EffectResources.getAudioClipsPath();
            HashMap<String, Object> applause = new HashMap<String, Object>();
            applause.put("FILTER_NAME", "Applause");
            applause.put("FILTER_NAME_STRING", R.string.ia_name_applause);
            applause.put("FILTER_IMAGE", "path");
            applause.put("FILTER_ID", 107);
            applause.put("PITCH_VALUE", 0);
            applause.put("ECHO", false);
            applause.put("APPLY_PITCH", false);
            applause.put("FILTER_TYPE", 0);
            // The clip path is plain string concatenation of the AssetExtractor base path, the
            // audio clips folder and a file name. The name here must therefore match the name of
            // the extracted file exactly.
            applause.put("FLAVOUR_AUDIO_PATH", AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "applause.mp3");
            // Every sound clip entry uses the same generic sound drawable, not a picture per
            // effect.
            applause.put("IMAGE", R.drawable.sound_ia);
            applause.put("is_purchasable", false);
            filterList.add(applause);
            HashMap<String, Object> boing = new HashMap<String, Object>();
            boing.put("FILTER_NAME", "Boing");
            boing.put("FILTER_NAME_STRING", R.string.ia_name_boing);
            boing.put("FILTER_IMAGE", "path");
            boing.put("FILTER_ID", 108);
            boing.put("PITCH_VALUE", 0);
            boing.put("ECHO", false);
            boing.put("APPLY_PITCH", false);
            boing.put("FILTER_TYPE", 0);
            boing.put("FLAVOUR_AUDIO_PATH", AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "boing.mp3");
            boing.put("IMAGE", R.drawable.sound_ia);
            boing.put("is_purchasable", false);
            filterList.add(boing);
            HashMap<String, Object> fail = new HashMap<String, Object>();
            fail.put("FILTER_NAME", "Fail");
            fail.put("FILTER_NAME_STRING", R.string.ia_name_fail);
            fail.put("FILTER_IMAGE", "path");
            fail.put("FILTER_ID", 109);
            fail.put("PITCH_VALUE", 0);
            fail.put("ECHO", false);
            fail.put("APPLY_PITCH", false);
            fail.put("FILTER_TYPE", 0);
            String failpath = AppEngine.buildPath(path, TextureId.FAIL_AUDIO);
            fail.put("FLAVOUR_AUDIO_PATH", failpath);
            fail.put("RESOURCE_IS_ON_DEMAND", true);
            fail.put("IMAGE", R.drawable.sound_ia);
            fail.put("is_purchasable", false);
            HashMap<String, Object> clap = new HashMap<String, Object>();
            clap.put("FILTER_NAME", "Clap");
            clap.put("FILTER_NAME_STRING", R.string.ia_name_clap);
            clap.put("FILTER_IMAGE", "path");
            clap.put("FILTER_ID", 110);
            clap.put("PITCH_VALUE", 0);
            clap.put("ECHO", false);
            clap.put("APPLY_PITCH", false);
            clap.put("FILTER_TYPE", 0);
            String clappath = AppEngine.buildPath(path, TextureId.CLAP_AUDIO);
            clap.put("FLAVOUR_AUDIO_PATH", clappath);
            clap.put("RESOURCE_IS_ON_DEMAND", true);
            clap.put("IMAGE", R.drawable.sound_ia);
            clap.put("is_purchasable", false);
            HashMap<String, Object> boo = new HashMap<String, Object>();
            boo.put("FILTER_NAME", "");
            boo.put("FILTER_NAME_STRING", R.string.ia_name_boo);
            boo.put("FILTER_IMAGE", "path");
            boo.put("FILTER_ID", 111);
            boo.put("PITCH_VALUE", 0);
            boo.put("ECHO", false);
            boo.put("APPLY_PITCH", false);
            String boopath = AppEngine.buildPath(path, TextureId.BOO_AUDIO);
            boo.put("FLAVOUR_AUDIO_PATH", boopath);
            boo.put("RESOURCE_IS_ON_DEMAND", true);
            boo.put("FILTER_TYPE", 0);
            boo.put("IMAGE", R.drawable.sound_ia);
            boo.put("is_purchasable", false);
            HashMap<String, Object> giggle = new HashMap<String, Object>();
            giggle.put("FILTER_NAME", "Giggle");
            giggle.put("FILTER_NAME_STRING", R.string.ia_name_giggle);
            giggle.put("FILTER_IMAGE", "path");
            giggle.put("FILTER_ID", 112);
            giggle.put("PITCH_VALUE", 0);
            giggle.put("ECHO", false);
            giggle.put("APPLY_PITCH", false);
            String gigglepath = AppEngine.buildPath(path, TextureId.GIGGLE_AUDIO);
            giggle.put("FLAVOUR_AUDIO_PATH", gigglepath);
            giggle.put("RESOURCE_IS_ON_DEMAND", true);
            giggle.put("FILTER_TYPE", 0);
            giggle.put("IMAGE", R.drawable.sound_ia);
            giggle.put("is_purchasable", false);
            HashMap<String, Object> laugh = new HashMap<String, Object>();
            laugh.put("FILTER_NAME", "Laugh");
            laugh.put("FILTER_NAME_STRING", R.string.ia_name_laugh);
            laugh.put("FILTER_IMAGE", "path");
            laugh.put("FILTER_ID", 113);
            laugh.put("PITCH_VALUE", 0);
            laugh.put("ECHO", false);
            laugh.put("APPLY_PITCH", false);
            // Laugh and Twang follow the AssetExtractor pattern of Applause and Boing, building
            // the path in a local variable first. They set no RESOURCE_IS_ON_DEMAND key, so
            // reading that key on them gives null.
            String laughPath = AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "laugh.mp3";
            laugh.put("FLAVOUR_AUDIO_PATH", laughPath);
            laugh.put("FILTER_TYPE", 0);
            laugh.put("IMAGE", R.drawable.sound_ia);
            laugh.put("is_purchasable", false);
            // Laugh's map is added right after it is filled, so it comes right after Boing in the
            // list.
            filterList.add(laugh);
            HashMap<String, Object> Twang = new HashMap<String, Object>();
            Twang.put("FILTER_NAME", "Twang");
            Twang.put("FILTER_NAME_STRING", R.string.ia_name_twang);
            Twang.put("FILTER_IMAGE", "path");
            Twang.put("FILTER_ID", 114);
            Twang.put("PITCH_VALUE", 0);
            Twang.put("ECHO", false);
            Twang.put("APPLY_PITCH", false);
            String twangPath = AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "twang.mp3";
            Twang.put("FLAVOUR_AUDIO_PATH", twangPath);
            Twang.put("FILTER_TYPE", 0);
            Twang.put("IMAGE", R.drawable.sound_ia);
            Twang.put("is_purchasable", false);
            filterList.add(Twang);

            // Kiss, LoveYou, Xmas and Hohoho take their clips from the themes folder, not the
            // audio clips folder. Each path comes from AppEngine.buildPath with a TextureId
            // constant, and none of them sets a RESOURCE_IS_ON_DEMAND key.
            String Livepath = EffectResources.getThemesPath();
            HashMap<String, Object> kiss = new HashMap<String, Object>();
            kiss.put("FILTER_NAME", "Kiss");
            kiss.put("FILTER_NAME_STRING", R.string.ia_name_kiss);
            kiss.put("FILTER_IMAGE", "path");
            kiss.put("FILTER_ID", 115);
            kiss.put("PITCH_VALUE", 0);
            kiss.put("ECHO", false);
            kiss.put("APPLY_PITCH", false);
            String kisspath = AppEngine.buildPath(Livepath, TextureId.KISS_AUDIO);
            kiss.put("FLAVOUR_AUDIO_PATH", kisspath);
            kiss.put("FILTER_TYPE", 0);
            kiss.put("IMAGE", R.drawable.sound_ia);
            kiss.put("is_purchasable", false);
            // This audio Kiss (115) shares its name and name string with the visual Kiss (23)
            // further down. Only the id tells the two apart.
            filterList.add(kiss);
            HashMap<String, Object> loveyou = new HashMap<String, Object>();
            loveyou.put("FILTER_NAME", "LoveYou");
            loveyou.put("FILTER_NAME_STRING", R.string.ia_name_love_you);
            loveyou.put("FILTER_IMAGE", "path");
            loveyou.put("FILTER_ID", 116);
            loveyou.put("PITCH_VALUE", 0);
            loveyou.put("ECHO", false);
            loveyou.put("APPLY_PITCH", false);
            String loveyoupath = AppEngine.buildPath(Livepath, TextureId.LOVEYOU_AUDIO);
            loveyou.put("FLAVOUR_AUDIO_PATH", loveyoupath);
            loveyou.put("FILTER_TYPE", 0);
            loveyou.put("IMAGE", R.drawable.sound_ia);
            loveyou.put("is_purchasable", false);
            filterList.add(loveyou);

            HashMap<String, Object> xmas = new HashMap<String, Object>();
            xmas.put("FILTER_NAME", "Xmas");
            xmas.put("FILTER_NAME_STRING", R.string.ia_name_xmas);
            xmas.put("FILTER_IMAGE", "path");
            xmas.put("FILTER_ID", 117);
            xmas.put("PITCH_VALUE", 0);
            xmas.put("ECHO", false);
            xmas.put("APPLY_PITCH", false);
            String xmaspath = AppEngine.buildPath(Livepath, TextureId.XMAS_AUDIO);
            xmas.put("FLAVOUR_AUDIO_PATH", xmaspath);
            xmas.put("FILTER_TYPE", 0);
            xmas.put("IMAGE", R.drawable.sound_ia);
            xmas.put("is_purchasable", false);
            filterList.add(xmas);

            HashMap<String, Object> hohoho = new HashMap<String, Object>();
            hohoho.put("FILTER_NAME", "");
            hohoho.put("FILTER_NAME_STRING", R.string.ia_name_ho_ho_ho);
            hohoho.put("FILTER_IMAGE", "path");
            hohoho.put("FILTER_ID", 118);
            hohoho.put("PITCH_VALUE", 0);
            hohoho.put("ECHO", false);
            hohoho.put("APPLY_PITCH", false);
            String hohohopath = AppEngine.buildPath(Livepath, TextureId.HOHOHO_AUDIO);
            hohoho.put("FLAVOUR_AUDIO_PATH", hohohopath);
            hohoho.put("FILTER_TYPE", 0);
            hohoho.put("IMAGE", R.drawable.sound_ia);
            hohoho.put("is_purchasable", false);
            filterList.add(hohoho);

            // Layout of a video entry from here on: FILTER_TYPE 1, an id from videoEffectIds, and
            // no PITCH_VALUE, ECHO or APPLY_PITCH keys. get on those keys returns null for these
            // maps, and unboxing that null into an int or boolean would throw
            // NullPointerException.
            HashMap<String, Object> jitterV = new HashMap<String, Object>();
            jitterV.put("FILTER_NAME", "Jitter");
            jitterV.put("FILTER_NAME_STRING", R.string.ia_name_jitter);
            jitterV.put("FILTER_IMAGE", "path");
            jitterV.put("FILTER_ID", 10);
            jitterV.put("FILTER_TYPE", 1);
            jitterV.put("IMAGE", R.drawable.ia_jitter);
            // Eight visual entries set is_purchasable to true: Jitter, Color, Lineart, RGB Split,
            // Color bomb, Flutter, Split and Shake. The rest set it to false.
            jitterV.put("is_purchasable", true);
            filterList.add(jitterV);
            HashMap<String, Object> blackAndwhiteV = new HashMap<String, Object>();
            blackAndwhiteV.put("FILTER_NAME", "");
            blackAndwhiteV.put("FILTER_NAME_STRING", R.string.ia_name_b_and_w);
            blackAndwhiteV.put("FILTER_IMAGE", "path");
            // Id 1 is the smallest visual id. It sits fourth in videoEffectIds, which is in
            // catalogue order, and first only in the sorted SUPPORTED_VIDEO_FX copies.
            blackAndwhiteV.put("FILTER_ID", 1);
            blackAndwhiteV.put("FILTER_TYPE", 1);
            blackAndwhiteV.put("IMAGE", R.drawable.ia_bw);
            blackAndwhiteV.put("is_purchasable", false);
            filterList.add(blackAndwhiteV);

            HashMap<String, Object> colorV = new HashMap<String, Object>();
            colorV.put("FILTER_NAME", "Color");
            colorV.put("FILTER_NAME_STRING", R.string.ia_name_color);
            colorV.put("FILTER_IMAGE", "path");
            colorV.put("FILTER_ID", 6);
            colorV.put("FILTER_TYPE", 1);
            colorV.put("IMAGE", R.drawable.ia_color);
            // IMAGE_PRESSED supplies a second drawable id. Only Color, RGB Split, Radiate and
            // Color bomb define it, so a reader must allow the key to be absent.
            colorV.put("IMAGE_PRESSED", R.drawable.ia_color_active);
            colorV.put("is_purchasable", true);
            filterList.add(colorV);

            HashMap<String, Object> invertV = new HashMap<String, Object>();
            invertV.put("FILTER_NAME", "Invert");
            invertV.put("FILTER_NAME_STRING", R.string.ia_name_invert);
            invertV.put("FILTER_IMAGE", "path");
            invertV.put("FILTER_ID", 7);
            invertV.put("FILTER_TYPE", 1);
            invertV.put("IMAGE", R.drawable.ia_invert);
            invertV.put("is_purchasable", false);
            filterList.add(invertV);

            HashMap<String, Object> lineArt = new HashMap<String, Object>();
            lineArt.put("FILTER_NAME", "Lineart");
            lineArt.put("FILTER_NAME_STRING", R.string.ia_name_lineart);
            lineArt.put("FILTER_IMAGE", "path");
            lineArt.put("FILTER_ID", 35);
            lineArt.put("FILTER_TYPE", 1);
            lineArt.put("IMAGE", R.drawable.ia_lineart);
            lineArt.put("is_purchasable", true);
            filterList.add(lineArt);

            HashMap<String, Object> rgbSplit = new HashMap<String, Object>();
            rgbSplit.put("FILTER_NAME", "RGB Split");
            rgbSplit.put("FILTER_NAME_STRING", R.string.ia_name_rgb_split);
            rgbSplit.put("FILTER_IMAGE", "path");
            rgbSplit.put("FILTER_ID", 8);
            rgbSplit.put("FILTER_TYPE", 1);
            rgbSplit.put("IMAGE", R.drawable.ia_rgb_split);
            rgbSplit.put("IMAGE_PRESSED", R.drawable.ia_rgb_split_active);
            rgbSplit.put("is_purchasable", true);
            filterList.add(rgbSplit);

            HashMap<String, Object> radiate = new HashMap<String, Object>();
            radiate.put("FILTER_NAME", "Radiate");
            radiate.put("FILTER_NAME_STRING", R.string.ia_name_radiate);
            radiate.put("FILTER_IMAGE", "path");
            radiate.put("FILTER_ID", 51);
            radiate.put("FILTER_TYPE", 1);
            radiate.put("IMAGE", R.drawable.ia_radiate);
            radiate.put("IMAGE_PRESSED", R.drawable.ia_radiate_selected);
            radiate.put("is_purchasable", false);
            filterList.add(radiate);

            HashMap<String, Object> pulse = new HashMap<String, Object>();
            pulse.put("FILTER_NAME", "Pulse");
            pulse.put("FILTER_NAME_STRING", R.string.ia_name_pulse);
            pulse.put("FILTER_IMAGE", "path");
            pulse.put("FILTER_ID", 11);
            pulse.put("FILTER_TYPE", 1);
            pulse.put("IMAGE", R.drawable.ia_pulse);
            pulse.put("is_purchasable", false);
            filterList.add(pulse);

            HashMap<String, Object> beats = new HashMap<String, Object>();
            beats.put("FILTER_NAME", "Beats");
            beats.put("FILTER_NAME_STRING", R.string.ia_name_beats);
            beats.put("FILTER_IMAGE", "path");
            beats.put("FILTER_ID", 12);
            beats.put("FILTER_TYPE", 1);
            beats.put("IMAGE", R.drawable.ia_beats);
            beats.put("is_purchasable", false);
            filterList.add(beats);

            HashMap<String, Object> colorBomb = new HashMap<String, Object>();
            colorBomb.put("FILTER_NAME", "Color bomb");
            colorBomb.put("FILTER_NAME_STRING", R.string.ia_name_color_bomb);
            colorBomb.put("FILTER_IMAGE", "path");
            colorBomb.put("FILTER_ID", 58);
            colorBomb.put("FILTER_TYPE", 1);
            colorBomb.put("IMAGE", R.drawable.ia_colorbomb);
            colorBomb.put("IMAGE_PRESSED", R.drawable.ia_colorbomb_selected);

            // key_interactive is true only on Color bomb, Happymoji, Flutter, Ripple, Bubble and
            // Halloween. On every other entry the key is absent rather than false, so get returns
            // null there.
            colorBomb.put("key_interactive", true);
            colorBomb.put("is_purchasable", true);
            filterList.add(colorBomb);

            HashMap<String, Object> happymoji = new HashMap<String, Object>();
            happymoji.put("FILTER_NAME", "");
            happymoji.put("FILTER_NAME_STRING", R.string.ia_name_happymoji);
            happymoji.put("FILTER_IMAGE", "path");
            happymoji.put("FILTER_ID", 59);
            happymoji.put("FILTER_TYPE", 1);
            happymoji.put("IMAGE", R.drawable.ia_happymoji);
            happymoji.put("key_interactive", true);
            happymoji.put("is_purchasable", false);
            filterList.add(happymoji);


            HashMap<String, Object> flutter = new HashMap<String, Object>();
            flutter.put("FILTER_NAME", "Flutter");
            flutter.put("FILTER_NAME_STRING", R.string.ia_name_flutter);
            flutter.put("FILTER_IMAGE", "path");
            flutter.put("FILTER_ID", 60);
            flutter.put("FILTER_TYPE", 1);
            flutter.put("IMAGE", R.drawable.ia_flutter);
            flutter.put("key_interactive", true);
            flutter.put("is_purchasable", true);
            filterList.add(flutter);

            HashMap<String, Object> ripple = new HashMap<String, Object>();
            ripple.put("FILTER_NAME", "Ripple");
            ripple.put("FILTER_NAME_STRING", R.string.ia_name_ripple);
            ripple.put("FILTER_IMAGE", "path");
            ripple.put("FILTER_ID", 57);
            ripple.put("FILTER_TYPE", 1);
            ripple.put("IMAGE", R.drawable.ia_ripple);
            ripple.put("is_purchasable", false);
            ripple.put("key_interactive", true);
            filterList.add(ripple);

            HashMap<String, Object> bubble = new HashMap<String, Object>();
            bubble.put("FILTER_NAME", "Bubble");
            bubble.put("FILTER_NAME_STRING", R.string.ia_name_bubble);
            bubble.put("FILTER_IMAGE", "path");
            bubble.put("FILTER_ID", 63);
            bubble.put("FILTER_TYPE", 1);
            bubble.put("IMAGE", R.drawable.ia_ripple);

            bubble.put("key_interactive", true);
            bubble.put("is_purchasable", false);
            filterList.add(bubble);

            HashMap<String, Object> bubbleV = new HashMap<String, Object>();
            bubbleV.put("FILTER_NAME", "Halloween");
            bubbleV.put("FILTER_NAME_STRING", R.string.ia_name_halloween);
            bubbleV.put("FILTER_IMAGE", "path");
            bubbleV.put("FILTER_ID", 61);
            bubbleV.put("FILTER_TYPE", 1);
            bubbleV.put("IMAGE", R.drawable.ia_halloween);
            bubbleV.put("key_interactive", true);
            bubbleV.put("is_purchasable", false);
            filterList.add(bubbleV);

            HashMap<String, Object> splitScreen = new HashMap<String, Object>();
            splitScreen.put("FILTER_NAME", "Split");
            splitScreen.put("FILTER_NAME_STRING", R.string.ia_name_split_screen);
            splitScreen.put("FILTER_IMAGE", "path");
            splitScreen.put("FILTER_ID", 62);
            splitScreen.put("FILTER_TYPE", 1);
            splitScreen.put("IMAGE", R.drawable.ia_split);
            splitScreen.put("is_purchasable", true);
            filterList.add(splitScreen);

            HashMap<String, Object> trails = new HashMap<String, Object>();
            trails.put("FILTER_NAME", "Trails");
            trails.put("FILTER_NAME_STRING", R.string.ia_name_trails);
            trails.put("FILTER_IMAGE", "path");
            trails.put("FILTER_ID", 15);
            trails.put("FILTER_TYPE", 1);
            trails.put("IMAGE", R.drawable.ia_trails);
            trails.put("is_purchasable", false);
            filterList.add(trails);

            HashMap<String, Object> flames = new HashMap<String, Object>();
            flames.put("FILTER_NAME", "Flames");
            flames.put("FILTER_NAME_STRING", R.string.ia_name_flames);
            flames.put("FILTER_IMAGE", "path");
            flames.put("FILTER_ID", 52);
            flames.put("FILTER_TYPE", 1);
            flames.put("IMAGE", R.drawable.ia_flame);
            flames.put("RESOURCE_IS_ON_DEMAND", true);
            flames.put("is_purchasable", false);

            HashMap<String, Object> fire = new HashMap<String, Object>();
            fire.put("FILTER_NAME", "Fireball");
            fire.put("FILTER_NAME_STRING", R.string.ia_name_fireball);
            fire.put("FILTER_IMAGE", "path");
            fire.put("FILTER_ID", 53);
            fire.put("FILTER_TYPE", 1);
            fire.put("IMAGE", R.drawable.ia_blast);
            fire.put("RESOURCE_IS_ON_DEMAND", true);
            fire.put("is_purchasable", false);

            HashMap<String, Object> confetti = new HashMap<String, Object>();
            confetti.put("FILTER_NAME", "Confetti");
            confetti.put("FILTER_NAME_STRING", R.string.ia_name_confetti);
            confetti.put("FILTER_IMAGE", "path");
            confetti.put("FILTER_ID", 54);
            confetti.put("FILTER_TYPE", 1);
            confetti.put("IMAGE", R.drawable.ia_confetti);
            confetti.put("RESOURCE_IS_ON_DEMAND", true);
            confetti.put("is_purchasable", false);

            HashMap<String, Object> cashing = new HashMap<String, Object>();
            cashing.put("FILTER_NAME", "Cashing");
            cashing.put("FILTER_NAME_STRING", R.string.ia_name_cashing);
            cashing.put("FILTER_IMAGE", "path");
            cashing.put("FILTER_ID", 55);
            cashing.put("FILTER_TYPE", 1);
            cashing.put("IMAGE", R.drawable.ia_money_rain);
            cashing.put("RESOURCE_IS_ON_DEMAND", true);
            cashing.put("is_purchasable", false);

            HashMap<String, Object> glitch = new HashMap<String, Object>();
            glitch.put("FILTER_NAME", "Glitch");
            glitch.put("FILTER_NAME_STRING", R.string.ia_name_glitch);
            glitch.put("FILTER_IMAGE", "path");
            glitch.put("FILTER_ID", 39);
            glitch.put("FILTER_TYPE", 1);
            glitch.put("IMAGE", R.drawable.ia_glitch);
            glitch.put("is_purchasable", false);
            // Glitch (39) is added here, between the entries that the list appends and those it
            // skips, so its position in the list follows the code order of the add calls, not the
            // id order.
            filterList.add(glitch);

            HashMap<String, Object> fluidic = new HashMap<String, Object>();
            fluidic.put("FILTER_NAME", "Fluidic");
            fluidic.put("FILTER_NAME_STRING", R.string.ia_name_fluidic);
            fluidic.put("FILTER_IMAGE", "path");
            fluidic.put("FILTER_ID", 13);
            fluidic.put("FILTER_TYPE", 1);
            fluidic.put("IMAGE", R.drawable.ia_fluidic);
            fluidic.put("is_purchasable", false);
            filterList.add(fluidic);

            HashMap<String, Object> pixalate = new HashMap<String, Object>();
            pixalate.put("FILTER_NAME", "Pixelate");
            pixalate.put("FILTER_NAME_STRING", R.string.ia_name_pixelate);
            pixalate.put("FILTER_IMAGE", "path");
            pixalate.put("FILTER_ID", 14);
            pixalate.put("FILTER_TYPE", 1);
            pixalate.put("IMAGE", R.drawable.ia_pixelate);
            pixalate.put("is_purchasable", false);
            filterList.add(pixalate);

            HashMap<String, Object> mirrorV = new HashMap<String, Object>();
            mirrorV.put("FILTER_NAME", "Mirror");
            mirrorV.put("FILTER_NAME_STRING", R.string.ia_name_mirror);
            mirrorV.put("FILTER_IMAGE", "path");
            mirrorV.put("FILTER_ID", 16);
            mirrorV.put("FILTER_TYPE", 1);
            mirrorV.put("IMAGE", R.drawable.ia_mirror);
            mirrorV.put("is_purchasable", false);
            filterList.add(mirrorV);

            HashMap<String, Object> zoom = new HashMap<String, Object>();
            zoom.put("FILTER_NAME", "Zoom");
            zoom.put("FILTER_NAME_STRING", R.string.ia_name_zoom);
            zoom.put("FILTER_IMAGE", "path");
            zoom.put("FILTER_ID", 17);
            zoom.put("FILTER_TYPE", 1);
            zoom.put("IMAGE", R.drawable.ia_zoom);
            zoom.put("is_purchasable", false);
            filterList.add(zoom);

            HashMap<String, Object> shake = new HashMap<String, Object>();
            shake.put("FILTER_NAME", "Shake");
            shake.put("FILTER_NAME_STRING", R.string.ia_name_shake);
            shake.put("FILTER_IMAGE", "path");
            shake.put("FILTER_ID", 18);
            shake.put("FILTER_TYPE", 1);
            shake.put("IMAGE", R.drawable.ia_shake);
            shake.put("is_purchasable", true);
            filterList.add(shake);

            HashMap<String, Object> inset = new HashMap<String, Object>();
            inset.put("FILTER_NAME", "Inset");
            inset.put("FILTER_NAME_STRING", R.string.ia_name_inset);
            inset.put("FILTER_IMAGE", "path");
            inset.put("FILTER_ID", 19);
            inset.put("FILTER_TYPE", 1);
            inset.put("IMAGE", R.drawable.ia_inset);
            inset.put("is_purchasable", false);
            filterList.add(inset);

            HashMap<String, Object> lens = new HashMap<String, Object>();
            lens.put("FILTER_NAME", "Lens");
            lens.put("FILTER_NAME_STRING", R.string.ia_name_lens);
            lens.put("FILTER_IMAGE", "path");
            lens.put("FILTER_ID", 24);
            lens.put("FILTER_TYPE", 1);
            lens.put("IMAGE", R.drawable.ia_lens);
            lens.put("is_purchasable", false);
            filterList.add(lens);

            HashMap<String, Object> spin = new HashMap<String, Object>();
            spin.put("FILTER_NAME", "Spin");
            spin.put("FILTER_NAME_STRING", R.string.ia_name_spin);
            spin.put("FILTER_IMAGE", "path");
            spin.put("FILTER_ID", 25);
            spin.put("FILTER_TYPE", 1);
            spin.put("IMAGE", R.drawable.ia_spin);
            spin.put("is_purchasable", false);
            filterList.add(spin);

            HashMap<String, Object> heart = new HashMap<String, Object>();
            heart.put("FILTER_NAME", "Heart");
            heart.put("FILTER_NAME_STRING", R.string.ia_name_heart);
            heart.put("FILTER_IMAGE", "path");
            heart.put("FILTER_ID", 21);
            heart.put("FILTER_TYPE", 1);
            heart.put("IMAGE", R.drawable.ia_heart);
            heart.put("is_purchasable", false);
            filterList.add(heart);

            HashMap<String, Object> smile = new HashMap<String, Object>();
            smile.put("FILTER_NAME", "Smiley");
            smile.put("FILTER_NAME_STRING", R.string.ia_name_smiley);
            smile.put("FILTER_IMAGE", "path");
            smile.put("FILTER_ID", 22);
            smile.put("FILTER_TYPE", 1);
            smile.put("IMAGE", R.drawable.ia_smiley);
            smile.put("is_purchasable", false);
            filterList.add(smile);

            HashMap<String, Object> pow = new HashMap<String, Object>();
            pow.put("FILTER_NAME", "Pow");
            pow.put("FILTER_NAME_STRING", R.string.ia_name_pow);
            pow.put("FILTER_IMAGE", "path");
            pow.put("FILTER_ID", 43);
            pow.put("FILTER_TYPE", 1);
            pow.put("IMAGE", R.drawable.ia_pow);
            pow.put("is_purchasable", false);
            filterList.add(pow);

            // A second Kiss. Its name and name string repeat those of audio entry 115, but this is
            // visual effect 23. Lookups by id keep the two apart; a lookup by FILTER_NAME would
            // return whichever comes first.
            HashMap<String, Object> kiss1 = new HashMap<String, Object>();
            kiss1.put("FILTER_NAME", "Kiss");
            kiss1.put("FILTER_NAME_STRING", R.string.ia_name_kiss);
            kiss1.put("FILTER_IMAGE", "path");
            kiss1.put("FILTER_ID", 23);
            kiss1.put("FILTER_TYPE", 1);
            kiss1.put("IMAGE", R.drawable.ia_kiss);
            kiss1.put("is_purchasable", false);
            filterList.add(kiss1);

            // Love you (41) shares its name string with the audio LoveYou (116), but its
            // FILTER_NAME text differs, so getFilterNameById returns a different string for each
            // id.
            HashMap<String, Object> lv = new HashMap<String, Object>();
            lv.put("FILTER_NAME", "Love you");
            lv.put("FILTER_NAME_STRING", R.string.ia_name_love_you);
            lv.put("FILTER_IMAGE", "path");
            lv.put("FILTER_ID", 41);
            lv.put("FILTER_TYPE", 1);
            lv.put("IMAGE", R.drawable.ia_love_you);
            lv.put("is_purchasable", false);
            filterList.add(lv);

            HashMap<String, Object> xmasw = new HashMap<String, Object>();
            xmasw.put("FILTER_NAME", "Xmas Wish");
            xmasw.put("FILTER_NAME_STRING", R.string.ia_name_xmas_wish);
            xmasw.put("FILTER_IMAGE", "path");
            xmasw.put("FILTER_ID", 47);
            xmasw.put("FILTER_TYPE", 1);
            xmasw.put("IMAGE", R.drawable.ia_christmas_wish);
            xmasw.put("is_purchasable", false);
            filterList.add(xmasw);

            HashMap<String, Object> stars = new HashMap<String, Object>();
            stars.put("FILTER_NAME", "Stars");
            stars.put("FILTER_NAME_STRING", R.string.ia_name_stars);
            stars.put("FILTER_IMAGE", "path");
            stars.put("FILTER_ID", 46);
            stars.put("FILTER_TYPE", 1);
            stars.put("IMAGE", R.drawable.ia_stars);
            stars.put("is_purchasable", false);
            filterList.add(stars);

            HashMap<String, Object> hearts = new HashMap<String, Object>();
            hearts.put("FILTER_NAME", "Hearts");
            hearts.put("FILTER_NAME_STRING", R.string.ia_name_hearts);
            hearts.put("FILTER_IMAGE", "path");
            hearts.put("FILTER_ID", 45);
            hearts.put("FILTER_TYPE", 1);
            hearts.put("IMAGE", R.drawable.ia_lovestruck_heart);
            hearts.put("is_purchasable", false);
            filterList.add(hearts);

            HashMap<String, Object> wish = new HashMap<String, Object>();
            wish.put("FILTER_NAME", "Wish");
            wish.put("FILTER_NAME_STRING", R.string.ia_name_wish);
            wish.put("FILTER_IMAGE", "path");
            wish.put("FILTER_ID", 44);
            wish.put("FILTER_TYPE", 1);
            wish.put("IMAGE", R.drawable.ia_lovestruck_wish);
            wish.put("is_purchasable", false);
            filterList.add(wish);

            HashMap<String, Object> gift = new HashMap<String, Object>();
            gift.put("FILTER_NAME", "Gift");
            gift.put("FILTER_NAME_STRING", R.string.ia_name_gift);
            gift.put("FILTER_IMAGE", "path");
            gift.put("FILTER_ID", 48);
            gift.put("FILTER_TYPE", 1);
            gift.put("IMAGE", R.drawable.ia_gift);
            gift.put("is_purchasable", false);
            filterList.add(gift);

            HashMap<String, Object> be = new HashMap<String, Object>();
            be.put("FILTER_NAME", "Be Mine");
            be.put("FILTER_NAME_STRING", R.string.ia_name_be_mine);
            be.put("FILTER_IMAGE", "path");
            be.put("FILTER_ID", 42);
            be.put("FILTER_TYPE", 1);
            be.put("IMAGE", R.drawable.ia_bemine);
            be.put("is_purchasable", false);
            filterList.add(be);

        }
        // Returns the cached list itself, not a copy. Removing or editing an entry changes what
        // findFilterById and getFilterNameById see from then on.
        return filterList;
    }

    /**
     * Video effect ids in catalogue order; every FILTER_TYPE 1 entry in getFilterList uses an id
     * from here. Theme maps store clones of this array and sort only their SUPPORTED_VIDEO_FX
     * copy, so code in this class never reorders the array itself.
     */
    private static int[] videoEffectIds = {49, 50, 10, 1, 6, 7, 35, 8, 51, 11, 12, 58, 59, 60, 57, 63, 61, 62, 15, 52, 53, 54, 55, 39, 13, 14, 16, 17, 18, 19, 24, 25, 21, 22, 43, 23, 41, 47, 46, 45, 44, 48, 42};
    /**
     * Audio effect ids in catalogue order, covering 101 to 118 except 103 and 104. Id 100 is not
     * among them, although filterById holds an entry for it.
     */
    private static int[] audioEffectIds = {102, 101, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118};


    /**
     * Nine colours in rotation order, the same count as the two label arrays.
     */
    private static final String[] SEGMENT_COLORS = {"#ff4359", "#ffb300", "#4caf50", "#29b6f6", "#ab47bc",
            "#ff7043", "#26a69a", "#ec407a", "#7e57c2"};

    /**
     * Colour of the effect segment at a position of the app's colour rotation (0 to 8; -1, before
     * the first turn, gives the first colour).
     */
    public static String getColorHex(int position) {
        // Negative positions are clamped to 0 and larger ones wrap. Position 11 gives 11 % 9 = 2,
        // which is "#4caf50"; position -5 gives index 0, which is "#ff4359".
        return SEGMENT_COLORS[Math.max(position, 0) % SEGMENT_COLORS.length];
    }

    /**
     * Returns the static array itself. Writing into it changes every clone that getThemes,
     * getVisualThemes and getThemeMap make afterwards.
     */
    public static int[] getAudioEffectIds() {
        return audioEffectIds;
    }

    /**
     * Fixed list of style names handed out by getStyleNames. It is unrelated to the effect and
     * theme tables.
     */
    private static String[] styleNames = {"Happy",
            "Energetic", "Romantic", "Action", "Comedy", "Chill",
            "Dream", "Goosebumps", "Drama", "", "Groovy", "Historical",
            "Rebellion", "Inspirational", "Reflection", "Lifestyle"
            , "Westwinds", "World"};

    /**
     * Returns the shared array, so an element a caller replaces is seen by every later caller.
     */
    public static String[] getStyleNames() {
        return styleNames;
    }

    /**
     * Returns the static array itself, like getAudioEffectIds. A caller who sorts or overwrites it
     * changes the catalogue order seen by all later theme builds.
     */
    public static int[] getVideoEffectIds() {
        return videoEffectIds;
    }

    /**
     * Scans getFilterList in order and returns the first map whose FILTER_ID equals the argument,
     * or null if none matches; the first call also builds the list. Example: 23 gives the visual
     * Kiss map and 115 the audio one. Id 100 gives null here, because only initFilterMap defines
     * it.
     */
    public static HashMap<String, Object> findFilterById(int FILTER_ID) {
        ArrayList<HashMap<String, Object>> list = getFilterList();
        for (HashMap<String, Object> map : list) {
            // The cast and unboxing rely on every list entry having an Integer FILTER_ID. An entry
            // added without one makes this line throw NullPointerException.
            if (((Integer) map.get("FILTER_ID")).intValue() == FILTER_ID) {
                return map;
            }
        }
        // null means the id is not in getFilterList, so callers must check the result before
        // reading keys from it.
        return null;
    }

    /**
     * Scans a new getVisualThemes list for the first map whose FILTER_VIDEO_EFFECT matches and
     * returns it, or null. Example: 509 gives Noir, and 505 gives null because only a getThemes
     * entry uses it.
     */
    public static HashMap<String, Object> findVisualThemeByEffect(int FILTER_VIDEO_EFFECT) {
        ArrayList<HashMap<String, Object>> list = getVisualThemes();
        // Each call rebuilds every visual theme map, so the map returned is new and shares its
        // arrays only with the other maps of that call.
        for (HashMap<String, Object> map: list)
            if (FILTER_VIDEO_EFFECT == ((Integer)map.get("FILTER_VIDEO_EFFECT")).intValue())
                return map;
        return null;
    }

    /**
     * Returns the FLAVOUR_NAME of the first theme whose FILTER_VIDEO_EFFECT matches, or the empty
     * string. getThemes entries are searched before getVisualThemes entries. Order settles ties:
     * both None and No Effect use 500, and None comes first, so 500 gives "None".
     */
    public static String getThemeNameByEffect(int FILTER_VIDEO_EFFECT) {
        ArrayList<HashMap<String, Object>> list = EffectCatalog.getThemes();
        // getThemes returns a new list on each call, so appending to it here leaves no trace
        // anywhere else.
        list.addAll(EffectCatalog.getVisualThemes());
        for (HashMap<String, Object> map : list) {
            if (FILTER_VIDEO_EFFECT == ((Integer)map.get("FILTER_VIDEO_EFFECT")).intValue()) {
                // The fixed FLAVOUR_NAME text is read, not the FLAVOUR_NAME_STRING resource id, so
                // the result does not follow the device language.
                return map.get("FLAVOUR_NAME").toString();
            }
        }
        // The empty string, not null, signals that no theme uses the given effect id.
        return "";
    }

    /**
     * Builds a new list of themes on every call, with new maps and new array clones each time;
     * nothing is cached. Every appended map carries FLAVOUR_ID, FILTER_VIDEO_EFFECT,
     * default_filter_id, FLAVOUR_AUDIO_PATH, SEEK_VALUE, FILTER_SELECTED, is_purchasable and the
     * six effect id arrays. The list ends with the None theme, FLAVOUR_ID 0.
     */
    public static ArrayList<HashMap<String, Object>> getThemes() {
        ArrayList<HashMap<String, Object>> themes = new ArrayList<HashMap<String, Object>>();
        // Themes folder: the app's internal files directory followed by AssetExtractor.themesDir,
        // joined by plain concatenation. Building it reads AADazzleApplication.getAppContext, so
        // each call goes through the application context.
        String path = new ContextWrapper(AADazzleApplication.getAppContext()).getFilesDir().getPath() + AssetExtractor.themesDir;

        HashMap<String, Object> eightmm = new HashMap<String, Object>();
        eightmm.put("FLAVOUR_NAME", "");
        eightmm.put("FLAVOUR_NAME_STRING", R.string.theme_name_8mm);
        eightmm.put("default_filter_id", 100);
        // FLAVOUR_AUDIO_PATH is a String path in some maps and the Integer -1 in others
        // (Funnytalk, None), so a reader must check its type before use.
        eightmm.put("FLAVOUR_AUDIO_PATH", path + "eight_mm.mp3");
        eightmm.put("FILTER_VIDEO_EFFECT", 504);
        eightmm.put("FLAVOUR_ID", 403);
        eightmm.put("background_color", R.color.eight_mm);
        eightmm.put("FILTER_SELECTED", false);
        // SEEK_VALUE is 50 for Funnytalk and None and 100 for the other five themes in this list.
        eightmm.put("SEEK_VALUE", 100);
        eightmm.put("normal_image", R.drawable.image_8mm);
        eightmm.put("overlay_image", R.drawable.musicicon_themes_normal);
        eightmm.put("is_purchasable", false);
        // Each key gets its own clone. Sorting the SUPPORTED_ copies below, or a caller editing
        // any one array, leaves the other keys and the static arrays untouched. The EDIT_ and
        // LIVE_ arrays keep catalogue order, while the SUPPORTED_ arrays end up ascending.
        eightmm.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        eightmm.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        eightmm.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        eightmm.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        eightmm.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        eightmm.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        // get returns the same array object that put stored, so the sort reorders the stored array
        // in place. Ascending order is the order Arrays.binarySearch requires.
        Arrays.sort((int[]) eightmm.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) eightmm.get("SUPPORTED_AUDIO_FX"));
        themes.add(eightmm);

        HashMap<String, Object> dreamy = new HashMap<String, Object>();
        dreamy.put("FLAVOUR_NAME", "Dreamy");
        dreamy.put("FLAVOUR_NAME_STRING", R.string.theme_name_dreamy);
        dreamy.put("default_filter_id", 100);
        dreamy.put("FLAVOUR_AUDIO_PATH", -1);
        dreamy.put("FILTER_VIDEO_EFFECT", 519);
        dreamy.put("FLAVOUR_ID", 409);
        dreamy.put("background_color", R.color.eight_mm);
        dreamy.put("FILTER_SELECTED", false);
        dreamy.put("SEEK_VALUE", 50);
        dreamy.put("normal_image", R.drawable.dreamy);
        dreamy.put("RESOURCE_IS_ON_DEMAND", true);
        dreamy.put("is_purchasable", false);
        dreamy.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        dreamy.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        dreamy.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        dreamy.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        dreamy.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        dreamy.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) dreamy.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) dreamy.get("SUPPORTED_AUDIO_FX"));

        String Livepath = EffectResources.getThemesPath();
        HashMap<String, Object> creep = new HashMap<String, Object>();
        creep.put("FLAVOUR_NAME", "Creep");
        creep.put("FLAVOUR_NAME_STRING", R.string.theme_name_creep);
        creep.put("default_filter_id", 100);
        creep.put("FLAVOUR_AUDIO_PATH", AppEngine.buildPath(Livepath, TextureId.CREEP_AUDIO));
        creep.put("FILTER_VIDEO_EFFECT", 522);
        creep.put("FLAVOUR_ID", 411);
        creep.put("background_color", R.color.eight_mm);
        creep.put("FILTER_SELECTED", false);
        creep.put("SEEK_VALUE", 100);
        creep.put("normal_image", R.drawable.creep);
        creep.put("overlay_image", R.drawable.musicicon_themes_normal);
        creep.put("RESOURCE_IS_ON_DEMAND", true);
        creep.put("is_purchasable", false);
        creep.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        creep.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        creep.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        creep.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        creep.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        creep.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) creep.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) creep.get("SUPPORTED_AUDIO_FX"));

        HashMap<String, Object> july_4th = new HashMap<String, Object>();
        july_4th.put("FLAVOUR_NAME", "4th July");
        july_4th.put("FLAVOUR_NAME_STRING", R.string.theme_name_4th_july);
        july_4th.put("default_filter_id", 100);
        july_4th.put("FLAVOUR_AUDIO_PATH", path + "july_4_theme.mp3");
        july_4th.put("FILTER_VIDEO_EFFECT", 520);
        july_4th.put("FLAVOUR_ID", 410);
        july_4th.put("background_color", R.color.eight_mm);
        july_4th.put("FILTER_SELECTED", false);
        july_4th.put("SEEK_VALUE", 100);
        july_4th.put("normal_image", R.drawable.july_4th);
        july_4th.put("overlay_image", R.drawable.musicicon_themes_normal);
        july_4th.put("RESOURCE_IS_ON_DEMAND", true);
        july_4th.put("is_purchasable", false);
        july_4th.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        july_4th.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        july_4th.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        july_4th.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        july_4th.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        july_4th.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) july_4th.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) july_4th.get("SUPPORTED_AUDIO_FX"));

        HashMap<String, Object> chaplin = new HashMap<String, Object>();
        chaplin.put("FLAVOUR_NAME", "Chaplin");
        chaplin.put("FLAVOUR_NAME_STRING", R.string.theme_name_chaplin);
        chaplin.put("FLAVOUR_ID", 401);
        // default_filter_id names an entry of the effect tables. 49 here is Fast, Haunted's 50 is
        // Slow and Funnytalk's 101 is Chipmunk. The 100 that most themes use exists only in the
        // filterById table.
        chaplin.put("default_filter_id", 49);
        chaplin.put("FLAVOUR_AUDIO_PATH", path + "chaplin.mp3");
        chaplin.put("FILTER_SELECTED", false);
        chaplin.put("SEEK_VALUE", 100);
        chaplin.put("background_color", R.color.chaplin);
        // Chaplin's FILTER_VIDEO_EFFECT 501 matches the value getThemeMap gives the same
        // FLAVOUR_ID 401, so both tables agree for this theme.
        chaplin.put("FILTER_VIDEO_EFFECT", 501);
        chaplin.put("normal_image", R.drawable.image_chaplin);
        chaplin.put("overlay_image", R.drawable.musicicon_themes_normal);
        chaplin.put("is_purchasable", false);
        chaplin.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        chaplin.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        chaplin.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        chaplin.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        chaplin.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        chaplin.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) chaplin.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) chaplin.get("SUPPORTED_AUDIO_FX"));
        themes.add(chaplin);

        HashMap<String, Object> scifi = new HashMap<String, Object>();
        scifi.put("FLAVOUR_NAME", "");
        scifi.put("FLAVOUR_NAME_STRING", R.string.theme_name_sci_fi);
        scifi.put("default_filter_id", 100);
        scifi.put("FLAVOUR_ID", 406);
        scifi.put("FLAVOUR_AUDIO_PATH", path + "");
        scifi.put("FILTER_VIDEO_EFFECT", 508);
        scifi.put("FILTER_SELECTED", false);
        scifi.put("background_color", R.color.sci_fi);
        scifi.put("SEEK_VALUE", 100);
        scifi.put("normal_image", R.drawable.image_scifi);
        scifi.put("overlay_image", R.drawable.musicicon_themes_normal);
        scifi.put("is_purchasable", false);
        scifi.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        scifi.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        scifi.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        scifi.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        scifi.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        scifi.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) scifi.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) scifi.get("SUPPORTED_AUDIO_FX"));
        themes.add(scifi);

        HashMap<String, Object> haunted = new HashMap<String, Object>();
        haunted.put("FLAVOUR_NAME", "Haunted");
        haunted.put("FLAVOUR_NAME_STRING", R.string.theme_name_haunted);
        haunted.put("FLAVOUR_AUDIO_PATH", path + "haunted.mp3");
        haunted.put("FILTER_VIDEO_EFFECT", 502);
        haunted.put("FLAVOUR_ID", 402);
        haunted.put("FILTER_SELECTED", false);
        haunted.put("SEEK_VALUE", 100);
        haunted.put("default_filter_id", 50);
        haunted.put("background_color", R.color.haunted);
        haunted.put("normal_image", R.drawable.image_haunted);
        haunted.put("overlay_image", R.drawable.musicicon_themes_normal);
        haunted.put("is_purchasable", false);
        haunted.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        haunted.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        haunted.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        haunted.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        haunted.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        haunted.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) haunted.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) haunted.get("SUPPORTED_AUDIO_FX"));
        themes.add(haunted);

        HashMap<String, Object> lovestruck = new HashMap<String, Object>();
        lovestruck.put("FILTER_VIDEO_EFFECT", 517);
        lovestruck.put("FLAVOUR_NAME", "Lovestruck");
        lovestruck.put("FLAVOUR_NAME_STRING", R.string.theme_name_love_struck);
        lovestruck.put("FLAVOUR_ID", 407);
        lovestruck.put("default_filter_id", 100);
        lovestruck.put("FLAVOUR_AUDIO_PATH", AppEngine.buildPath(Livepath, TextureId.LOVE_AUDIO));
        lovestruck.put("FILTER_SELECTED", false);
        lovestruck.put("SEEK_VALUE", 100);
        lovestruck.put("normal_image", R.drawable.image_lovestruck);
        lovestruck.put("overlay_image", R.drawable.musicicon_themes_normal);
        lovestruck.put("RESOURCE_IS_ON_DEMAND", true);
        lovestruck.put("is_purchasable", false);
        lovestruck.put("background_color", R.color.lovestruck);
        lovestruck.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        lovestruck.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        lovestruck.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        lovestruck.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        lovestruck.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        lovestruck.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) lovestruck.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) lovestruck.get("SUPPORTED_AUDIO_FX"));

        HashMap<String, Object> christmas = new HashMap<String, Object>();
        christmas.put("FILTER_VIDEO_EFFECT", 518);
        christmas.put("FLAVOUR_NAME", "Christmas");
        christmas.put("FLAVOUR_NAME_STRING", R.string.theme_name_christmas);
        christmas.put("FLAVOUR_ID", 408);
        christmas.put("default_filter_id", 100);
        christmas.put("FLAVOUR_AUDIO_PATH", AppEngine.buildPath(Livepath, TextureId.JINGLE_BELL_AUDIO));
        christmas.put("FILTER_SELECTED", false);
        christmas.put("SEEK_VALUE", 100);
        christmas.put("normal_image", R.drawable.image_christmas);
        christmas.put("overlay_image", R.drawable.musicicon_themes_normal);
        christmas.put("RESOURCE_IS_ON_DEMAND", true);
        christmas.put("is_purchasable", false);
        christmas.put("background_color", R.color.christmas);
        christmas.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        christmas.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        christmas.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        christmas.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        christmas.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        christmas.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) christmas.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) christmas.get("SUPPORTED_AUDIO_FX"));

        HashMap<String, Object> funnytalk = new HashMap<String, Object>();
        funnytalk.put("FLAVOUR_NAME", "Funnytalk");
        funnytalk.put("FLAVOUR_NAME_STRING", R.string.theme_name_funny_talk);
        // Funnytalk defaults to Chipmunk (101), the only theme in this list whose default is an
        // audio effect.
        funnytalk.put("default_filter_id", 101);
        funnytalk.put("FLAVOUR_ID", 404);
        funnytalk.put("FILTER_VIDEO_EFFECT", 505);
        funnytalk.put("FLAVOUR_AUDIO_PATH", -1);
        funnytalk.put("FILTER_SELECTED", false);
        funnytalk.put("SEEK_VALUE", 50);
        funnytalk.put("background_color", R.color.funny_talk);
        funnytalk.put("normal_image", R.drawable.image_funnytalk);
        funnytalk.put("overlay_image", R.drawable.musicicon_themes_normal);
        funnytalk.put("is_purchasable", false);
        funnytalk.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        funnytalk.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        funnytalk.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        funnytalk.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        funnytalk.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        funnytalk.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        Arrays.sort((int[]) funnytalk.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) funnytalk.get("SUPPORTED_AUDIO_FX"));
        themes.add(funnytalk);

        HashMap<String, Object> hiphop = new HashMap<String, Object>();
        hiphop.put("FLAVOUR_NAME", "");
        hiphop.put("FLAVOUR_NAME_STRING", R.string.theme_name_hip_hop);
        hiphop.put("default_filter_id", 100);
        hiphop.put("FLAVOUR_ID", 405);
        hiphop.put("FLAVOUR_AUDIO_PATH", path + "");
        hiphop.put("background_color", R.color.hip_hop);
        hiphop.put("FILTER_VIDEO_EFFECT", 507);
        hiphop.put("overlay_image", R.drawable.musicicon_themes_normal);
        // The hip hop map is the only theme in this list with is_purchasable true.
        hiphop.put("is_purchasable", true);
        hiphop.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        hiphop.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        hiphop.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        hiphop.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        hiphop.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        hiphop.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        hiphop.put("FILTER_SELECTED", false);
        hiphop.put("SEEK_VALUE", 100);
        hiphop.put("normal_image", R.drawable.image_hiphop);
        Arrays.sort((int[]) hiphop.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) hiphop.get("SUPPORTED_AUDIO_FX"));
        themes.add(hiphop);

        // The None theme is built last. It is the only map in this list with FILTER_SELECTED true,
        // and it shares FILTER_VIDEO_EFFECT 500 with the No Effect visual theme.
        HashMap<String, Object> none = new HashMap<String, Object>();
        none.put("FLAVOUR_NAME", "None");
        none.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        none.put("FLAVOUR_IMAGE", "path");
        none.put("FILTER_SELECTED", true);
        none.put("background_color", R.color.white);
        none.put("FLAVOUR_ID", 0);
        none.put("default_filter_id", 100);
        none.put("is_purchasable", false);
        none.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        none.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        none.put("SUPPORTED_AUDIO_FX", audioEffectIds.clone());
        none.put("SUPPORTED_VIDEO_FX", videoEffectIds.clone());
        none.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
        none.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
        // This second put replaces the white colour set above. A HashMap keeps one value per key,
        // so the map ends with no_theme_color.
        none.put("background_color", R.color.no_theme_color);
        none.put("FLAVOUR_AUDIO_PATH", -1);
        none.put("SEEK_VALUE", 50);
        none.put("normal_image", R.drawable.icon_none);
        none.put("FILTER_VIDEO_EFFECT", 500);
        Arrays.sort((int[]) none.get("SUPPORTED_VIDEO_FX"));
        Arrays.sort((int[]) none.get("SUPPORTED_AUDIO_FX"));
        themes.add(none);
        // The caller gets a new list that nothing else references, which is why
        // getThemeNameByEffect can append to it.
        return themes;
    }


    /**
     * Builds a new list of visual themes on every call. Each map holds only FILTER_VIDEO_EFFECT,
     * FLAVOUR_NAME, FLAVOUR_NAME_STRING, normal_image, is_purchasable and the two SUPPORTED_
     * arrays. None has a FLAVOUR_ID, audio path, default filter or EDIT_ or LIVE_ arrays, so code
     * reading those keys gets null.
     */
    public static ArrayList<HashMap<String, Object>> getVisualThemes() {

        // The arrays are cloned and sorted once per call, and the same two arrays go into every
        // map of this list. A change made through one theme's SUPPORTED_VIDEO_FX shows in all
        // themes from the same call, but not in a list from another call.
        int[] videoEffects = videoEffectIds.clone();
        int[] audioEffects = audioEffectIds.clone();

        // Sorting the clones keeps the static arrays in catalogue order. These SUPPORTED_ arrays
        // match the ascending order that getThemes gives its own.
        Arrays.sort(videoEffects);
        Arrays.sort(audioEffects);

        ArrayList<HashMap<String, Object>> visualThemeList = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> memories = new HashMap<String, Object>();
        memories.put("FILTER_VIDEO_EFFECT", 506);
        memories.put("FLAVOUR_NAME", "Memories");
        memories.put("FLAVOUR_NAME_STRING", R.string.theme_name_memories);

        memories.put("normal_image", R.drawable.image_memories);
        // Same object for every map in this call, not a per-map copy as in getThemes.
        memories.put("SUPPORTED_AUDIO_FX", audioEffects);
        memories.put("SUPPORTED_VIDEO_FX", videoEffects);
        memories.put("is_purchasable", false);

        visualThemeList.add(memories);

        HashMap<String, Object> old_bw = new HashMap<String, Object>();
        old_bw.put("FILTER_VIDEO_EFFECT", 515);
        old_bw.put("FLAVOUR_NAME", "Old BW");
        old_bw.put("FLAVOUR_NAME_STRING", R.string.theme_name_old_bw);
        old_bw.put("normal_image", R.drawable.image_oldbw);
        old_bw.put("SUPPORTED_AUDIO_FX", audioEffects);
        old_bw.put("SUPPORTED_VIDEO_FX", videoEffects);
        old_bw.put("is_purchasable", false);

        visualThemeList.add(old_bw);

        HashMap<String, Object> spooky = new HashMap<String, Object>();
        spooky.put("FILTER_VIDEO_EFFECT", 521);
        spooky.put("FLAVOUR_NAME", "Spooky");
        spooky.put("FLAVOUR_NAME_STRING", R.string.theme_name_spooky);
        spooky.put("normal_image", R.drawable.image_spooky);
        spooky.put("SUPPORTED_AUDIO_FX", audioEffects);
        spooky.put("SUPPORTED_VIDEO_FX", videoEffects);
        spooky.put("is_purchasable", false);

        visualThemeList.add(spooky);

        HashMap<String, Object> vintage = new HashMap<String, Object>();
        vintage.put("FILTER_VIDEO_EFFECT", 516);
        vintage.put("FLAVOUR_NAME", "Vintage");
        vintage.put("FLAVOUR_NAME_STRING", R.string.theme_name_vintage);
        vintage.put("normal_image", R.drawable.image_vintage);
        vintage.put("SUPPORTED_AUDIO_FX", audioEffects);
        vintage.put("SUPPORTED_VIDEO_FX", videoEffects);
        vintage.put("is_purchasable", false);

        visualThemeList.add(vintage);

        HashMap<String, Object> nostalgia = new HashMap<String, Object>();
        nostalgia.put("FILTER_VIDEO_EFFECT", 503);
        nostalgia.put("FLAVOUR_NAME", "Nostalgia");
        nostalgia.put("FLAVOUR_NAME_STRING", R.string.theme_name_nostalgia);
        nostalgia.put("normal_image", R.drawable.image_nostalgia);
        nostalgia.put("SUPPORTED_AUDIO_FX", audioEffects);
        nostalgia.put("SUPPORTED_VIDEO_FX", videoEffects);
        nostalgia.put("is_purchasable", false);

        visualThemeList.add(nostalgia);

        HashMap<String, Object> cine = new HashMap<String, Object>();
        cine.put("FILTER_VIDEO_EFFECT", 514);
        cine.put("FLAVOUR_NAME", "Cine");
        cine.put("FLAVOUR_NAME_STRING", R.string.theme_name_cine);
        cine.put("normal_image", R.drawable.image_cine);
        cine.put("SUPPORTED_AUDIO_FX", audioEffects);
        cine.put("SUPPORTED_VIDEO_FX", videoEffects);
        cine.put("is_purchasable", false);

        visualThemeList.add(cine);

        HashMap<String, Object> noir = new HashMap<String, Object>();
        noir.put("FILTER_VIDEO_EFFECT", 509);
        noir.put("FLAVOUR_NAME", "Noir");
        noir.put("FLAVOUR_NAME_STRING", R.string.theme_name_noir);
        noir.put("normal_image", R.drawable.image_noir);
        noir.put("SUPPORTED_AUDIO_FX", audioEffects);
        noir.put("SUPPORTED_VIDEO_FX", videoEffects);
        noir.put("is_purchasable", false);

        visualThemeList.add(noir);

        HashMap<String, Object> block_bluster = new HashMap<String, Object>();
        block_bluster.put("FILTER_VIDEO_EFFECT", 510);
        block_bluster.put("FLAVOUR_NAME", "Blockbuster");
        block_bluster.put("FLAVOUR_NAME_STRING", R.string.theme_name_block_bluster);
        block_bluster.put("normal_image", R.drawable.image_blockbuster);
        block_bluster.put("SUPPORTED_AUDIO_FX", audioEffects);
        block_bluster.put("SUPPORTED_VIDEO_FX", videoEffects);
        // Blockbuster and Old School are the only visual themes with is_purchasable true.
        block_bluster.put("is_purchasable", true);

        visualThemeList.add(block_bluster);

        HashMap<String, Object> epic = new HashMap<String, Object>();
        epic.put("FILTER_VIDEO_EFFECT", 511);
        epic.put("FLAVOUR_NAME", "Epic");
        epic.put("FLAVOUR_NAME_STRING", R.string.theme_name_epic);
        epic.put("normal_image", R.drawable.image_epic);
        epic.put("SUPPORTED_AUDIO_FX", audioEffects);
        epic.put("SUPPORTED_VIDEO_FX", videoEffects);
        epic.put("is_purchasable", false);
        visualThemeList.add(epic);

        HashMap<String, Object> old_school = new HashMap<String, Object>();
        old_school.put("FILTER_VIDEO_EFFECT", 512);
        old_school.put("FLAVOUR_NAME", "Old School");
        old_school.put("FLAVOUR_NAME_STRING", R.string.theme_name_old_school);
        old_school.put("normal_image", R.drawable.image_oldschool);
        old_school.put("SUPPORTED_AUDIO_FX", audioEffects);
        old_school.put("SUPPORTED_VIDEO_FX", videoEffects);
        old_school.put("is_purchasable", true);

        visualThemeList.add(old_school);

        HashMap<String, Object> seventys = new HashMap<String, Object>();
        seventys.put("FILTER_VIDEO_EFFECT", 513);
        seventys.put("FLAVOUR_NAME", "");
        seventys.put("FLAVOUR_NAME_STRING", R.string.theme_name_70s);
        seventys.put("normal_image", R.drawable.image_70s);
        seventys.put("SUPPORTED_AUDIO_FX", audioEffects);
        seventys.put("SUPPORTED_VIDEO_FX", videoEffects);
        seventys.put("is_purchasable", false);
        visualThemeList.add(seventys);

        HashMap<String, Object> none = new HashMap<String, Object>();
        // The No Effect entry reuses 500. findVisualThemeByEffect(500) returns this map, while
        // getThemeNameByEffect(500) finds the None theme of getThemes first.
        none.put("FILTER_VIDEO_EFFECT", 500);
        none.put("FLAVOUR_NAME", "No Effect");
        none.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        none.put("normal_image", R.drawable.icon_none);
        none.put("SUPPORTED_AUDIO_FX", audioEffects);
        none.put("SUPPORTED_VIDEO_FX", videoEffects);
        none.put("is_purchasable", false);
        visualThemeList.add(none);

        // Like getThemes, this returns a list that nothing else holds, so a caller may append to
        // it or edit it.
        return visualThemeList;
    }

    /**
     * Looks the id up in the separate filterById table and builds it on first use. That table
     * holds the pitch and echo entries, the sound clips, Fast, Slow and id 100. Any other id gives
     * null, for example visual effect 10.
     */
    public static HashMap<String, Object> getFilterById(int FILTER_ID) {
        initFilterMap();
        // The table stores its values as Object, so they are cast back to the map type here
        // without a check.
        return (HashMap<String, Object>) filterById.get(FILTER_ID);
    }

    /**
     * Table keyed by id and built by initFilterMap. Its maps are separate objects from those in
     * getFilterList, so editing one never affects the other.
     */
    private static HashMap<Integer, Object> filterById;

    /**
     * Fills filterById once with its own copies of the audio entries and the two speed entries,
     * plus id 100, which getFilterList lacks. The values are written independently of
     * getFilterList: FILTER_NAME text often differs in case, and Slow has PITCH_VALUE 0 here but
     * 100 there. Which table a caller reads therefore decides the value it gets.
     */
    private static void initFilterMap() {
        if (filterById == null) {

            filterById = new HashMap<Integer, Object>();
            HashMap<String, Object> baby = new HashMap<String, Object>();
            baby.put("FILTER_NAME", "baby");
            baby.put("FILTER_IMAGE", "path");
            baby.put("PITCH_VALUE", 45);
            baby.put("FILTER_ID", 102);
            baby.put("FILTER_TYPE", 0);
            baby.put("ECHO", false);
            baby.put("APPLY_PITCH", true);

            // Each entry is keyed by its own FILTER_ID, read back from the map, so the key and the
            // stored id always agree. A repeated id would replace the earlier map.
            filterById.put((Integer) baby.get("FILTER_ID"), baby);
            HashMap<String, Object> chipmunk = new HashMap<String, Object>();
            chipmunk.put("FILTER_NAME", "Chipmunk");
            chipmunk.put("FILTER_IMAGE", "path");
            chipmunk.put("PITCH_VALUE", 100);
            chipmunk.put("FILTER_ID", 101);
            chipmunk.put("FILTER_TYPE", 0);
            chipmunk.put("ECHO", false);
            chipmunk.put("APPLY_PITCH", true);
            filterById.put((Integer) chipmunk.get("FILTER_ID"), chipmunk);
            // Id 100 is the no-effect entry that most themes use as default_filter_id. It has
            // pitch 0 and no echo.
            HashMap<String, Object> none = new HashMap<String, Object>();
            // This name comes from a string resource through the application context, so unlike
            // the other names in this table it follows the device language, and building the table
            // needs that context.
            none.put("FILTER_NAME", AADazzleApplication.getAppContext().getString(R.string.filter_none));
            none.put("FILTER_IMAGE", "path");
            none.put("PITCH_VALUE", 0);
            none.put("FILTER_ID", 100);
            none.put("FILTER_TYPE", 0);
            none.put("ECHO", false);
            none.put("APPLY_PITCH", false);
            filterById.put((Integer) none.get("FILTER_ID"), none);
            HashMap<String, Object> scary = new HashMap<String, Object>();
            scary.put("FILTER_NAME", "Scary");
            scary.put("FILTER_IMAGE", "path");
            scary.put("FILTER_ID", 105);
            scary.put("PITCH_VALUE", -28);
            scary.put("ECHO", true);
            scary.put("APPLY_PITCH", true);
            scary.put("FILTER_TYPE", 0);
            filterById.put((Integer) scary.get("FILTER_ID"), scary);
            HashMap<String, Object> echo = new HashMap<String, Object>();
            echo.put("FILTER_NAME", "Echo");
            echo.put("FILTER_IMAGE", "path");
            echo.put("FILTER_ID", 106);
            echo.put("PITCH_VALUE", 0);
            echo.put("ECHO", true);
            echo.put("APPLY_PITCH", false);
            echo.put("FILTER_TYPE", 0);
            filterById.put((Integer) echo.get("FILTER_ID"), echo);
            HashMap<String, Object> fast = new HashMap<String, Object>();
            fast.put("FILTER_NAME", "fast forward");
            fast.put("FILTER_IMAGE", "path");
            fast.put("FILTER_ID", 49);
            fast.put("PITCH_VALUE", -100);
            fast.put("ECHO", false);
            fast.put("APPLY_PITCH", true);
            fast.put("FILTER_TYPE", 1);
            filterById.put((Integer) fast.get("FILTER_ID"), fast);
            HashMap<String, Object> slow = new HashMap<String, Object>();
            slow.put("FILTER_NAME", "slowmotion");
            slow.put("FILTER_IMAGE", "path");
            slow.put("FILTER_ID", 50);
            // PITCH_VALUE 0 here differs from the 100 in getFilterList, though APPLY_PITCH is true
            // in both.
            slow.put("PITCH_VALUE", 0);
            slow.put("ECHO", false);
            slow.put("APPLY_PITCH", true);
            slow.put("FILTER_TYPE", 1);
            filterById.put((Integer) slow.get("FILTER_ID"), slow);
            String path = EffectResources.getAudioClipsPath();

            HashMap<String, Object> applause = new HashMap<String, Object>();
            applause.put("FILTER_NAME", "applause");
            applause.put("FILTER_IMAGE", "path");
            applause.put("FILTER_ID", 107);
            applause.put("PITCH_VALUE", 0);
            applause.put("ECHO", false);
            applause.put("APPLY_PITCH", false);
            applause.put("FILTER_TYPE", 0);
            // Applause has the same AssetExtractor-based path as in getFilterList, but it is built
            // again here as a new string in a new map.
            applause.put("FLAVOUR_AUDIO_PATH", AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "applause.mp3");
            applause.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) applause.get("FILTER_ID"), applause);

            HashMap<String, Object> boing = new HashMap<String, Object>();
            boing.put("FILTER_NAME", "boing");
            boing.put("FILTER_IMAGE", "path");
            boing.put("FILTER_ID", 108);
            boing.put("PITCH_VALUE", 0);
            boing.put("ECHO", false);
            boing.put("APPLY_PITCH", false);
            boing.put("FILTER_TYPE", 0);
            boing.put("FLAVOUR_AUDIO_PATH", AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "boing.mp3");
            boing.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) boing.get("FILTER_ID"), boing);

            HashMap<String, Object> fail = new HashMap<String, Object>();
            fail.put("FILTER_NAME", "fail");
            fail.put("FILTER_IMAGE", "path");
            fail.put("FILTER_ID", 109);
            fail.put("PITCH_VALUE", 0);
            fail.put("ECHO", false);
            fail.put("APPLY_PITCH", false);
            fail.put("FILTER_TYPE", 0);
            String failpath = AppEngine.buildPath(path, TextureId.FAIL_AUDIO);
            fail.put("FLAVOUR_AUDIO_PATH", failpath);
            fail.put("RESOURCE_IS_ON_DEMAND", true);
            fail.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) fail.get("FILTER_ID"), fail);
            HashMap<String, Object> clap = new HashMap<String, Object>();
            clap.put("FILTER_NAME", "clap");
            clap.put("FILTER_IMAGE", "path");
            clap.put("FILTER_ID", 110);
            clap.put("PITCH_VALUE", 0);
            clap.put("ECHO", false);
            clap.put("APPLY_PITCH", false);
            clap.put("FILTER_TYPE", 0);
            String clappath = AppEngine.buildPath(path, TextureId.CLAP_AUDIO);
            clap.put("FLAVOUR_AUDIO_PATH", clappath);
            clap.put("RESOURCE_IS_ON_DEMAND", true);
            clap.put("IMAGE", R.drawable.sound_ia);

            filterById.put((Integer) clap.get("FILTER_ID"), clap);

            HashMap<String, Object> boo = new HashMap<String, Object>();
            boo.put("FILTER_NAME", "");
            boo.put("FILTER_IMAGE", "path");
            boo.put("FILTER_ID", 111);
            boo.put("PITCH_VALUE", 0);
            boo.put("ECHO", false);
            boo.put("APPLY_PITCH", false);
            String boopath = AppEngine.buildPath(path, TextureId.BOO_AUDIO);
            boo.put("FLAVOUR_AUDIO_PATH", boopath);
            boo.put("RESOURCE_IS_ON_DEMAND", true);
            boo.put("FILTER_TYPE", 0);
            boo.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) boo.get("FILTER_ID"), boo);
            HashMap<String, Object> giggle = new HashMap<String, Object>();
            giggle.put("FILTER_NAME", "giggle");
            giggle.put("FILTER_IMAGE", "path");
            giggle.put("FILTER_ID", 112);
            giggle.put("PITCH_VALUE", 0);
            giggle.put("ECHO", false);
            giggle.put("APPLY_PITCH", false);
            String gigglepath = AppEngine.buildPath(path, TextureId.GIGGLE_AUDIO);
            giggle.put("FLAVOUR_AUDIO_PATH", gigglepath);
            giggle.put("RESOURCE_IS_ON_DEMAND", true);
            giggle.put("FILTER_TYPE", 0);
            giggle.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) giggle.get("FILTER_ID"), giggle);

            HashMap<String, Object> laugh = new HashMap<String, Object>();
            laugh.put("FILTER_NAME", "laugh");
            laugh.put("FILTER_IMAGE", "path");
            laugh.put("FILTER_ID", 113);
            laugh.put("PITCH_VALUE", 0);
            laugh.put("ECHO", false);
            laugh.put("APPLY_PITCH", false);
            String laughPath = AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "laugh.mp3";
            laugh.put("FLAVOUR_AUDIO_PATH", laughPath);
            laugh.put("FILTER_TYPE", 0);
            laugh.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) laugh.get("FILTER_ID"), laugh);

            HashMap<String, Object> twang = new HashMap<String, Object>();
            twang.put("FILTER_NAME", "twang");
            twang.put("FILTER_IMAGE", "path");
            twang.put("FILTER_ID", 114);
            twang.put("PITCH_VALUE", 0);
            twang.put("ECHO", false);
            twang.put("APPLY_PITCH", false);
            String twangPath = AssetExtractor.getBasePath() + AssetExtractor.audioClipsDir + "twang.mp3";
            twang.put("FLAVOUR_AUDIO_PATH", twangPath);
            twang.put("FILTER_TYPE", 0);
            twang.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) twang.get("FILTER_ID"), twang);

            // Themes folder for the same four clips as in getFilterList, read again because this
            // table builds its paths independently.
            String Livepath = EffectResources.getThemesPath();
            HashMap<String, Object> kiss = new HashMap<String, Object>();
            kiss.put("FILTER_NAME", "KISS");
            kiss.put("FILTER_IMAGE", "path");
            kiss.put("FILTER_ID", 115);
            kiss.put("PITCH_VALUE", 0);
            kiss.put("ECHO", false);
            kiss.put("APPLY_PITCH", false);
            String kisspath = AppEngine.buildPath(Livepath, TextureId.KISS_AUDIO);
            kiss.put("FLAVOUR_AUDIO_PATH", kisspath);
            kiss.put("FILTER_TYPE", 0);
            kiss.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) kiss.get("FILTER_ID"), kiss);

            HashMap<String, Object> loveyou = new HashMap<String, Object>();
            loveyou.put("FILTER_NAME", "LOVEYOU");
            loveyou.put("FILTER_IMAGE", "path");
            loveyou.put("FILTER_ID", 116);
            loveyou.put("PITCH_VALUE", 0);
            loveyou.put("ECHO", false);
            loveyou.put("APPLY_PITCH", false);
            String loveyoupath = AppEngine.buildPath(Livepath, TextureId.LOVEYOU_AUDIO);
            loveyou.put("FLAVOUR_AUDIO_PATH", loveyoupath);
            loveyou.put("FILTER_TYPE", 0);
            loveyou.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) loveyou.get("FILTER_ID"), loveyou);

            HashMap<String, Object> XMAS = new HashMap<String, Object>();
            XMAS.put("FILTER_NAME", "XMAS");
            XMAS.put("FILTER_IMAGE", "path");
            XMAS.put("FILTER_ID", 117);
            XMAS.put("PITCH_VALUE", 0);
            XMAS.put("ECHO", false);
            XMAS.put("APPLY_PITCH", false);
            String xmaspath = AppEngine.buildPath(Livepath, TextureId.XMAS_AUDIO);
            XMAS.put("FLAVOUR_AUDIO_PATH", xmaspath);
            XMAS.put("FILTER_TYPE", 0);
            XMAS.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) XMAS.get("FILTER_ID"), XMAS);

            HashMap<String, Object> hohoho = new HashMap<String, Object>();
            hohoho.put("FILTER_NAME", "");
            hohoho.put("FILTER_IMAGE", "path");
            hohoho.put("FILTER_ID", 118);
            hohoho.put("PITCH_VALUE", 0);
            hohoho.put("ECHO", false);
            hohoho.put("APPLY_PITCH", false);
            String hohohopath = AppEngine.buildPath(Livepath, TextureId.HOHOHO_AUDIO);
            hohoho.put("FLAVOUR_AUDIO_PATH", hohohopath);
            hohoho.put("FILTER_TYPE", 0);
            hohoho.put("IMAGE", R.drawable.sound_ia);
            filterById.put((Integer) hohoho.get("FILTER_ID"), hohoho);

        }
    }

    /**
     * Cache from id to name, filled from getFilterList and read with a default so that an unknown
     * id yields a value rather than null.
     */
    private static SparseArray<String> filterNames;

    /**
     * Creates the SparseArray once but refills it from getFilterList on every call. Each
     * getFilterNameById call therefore walks the whole list. Because put replaces an existing key,
     * each id keeps one name, and a name changed in the cached list is picked up.
     */
    private static void initFilterNames() {
        if (filterNames == null) {
            filterNames = new SparseArray<String>();
        }
        // Builds the cached list on the first call, so getFilterNameById works even if
        // getFilterList has not been called before.
        ArrayList<HashMap<String, Object>> effectList = getFilterList();
        for (HashMap<String, Object> map : effectList) {
            // FILTER_ID is unboxed to the int key and FILTER_NAME is read with toString. Every
            // entry of getFilterList therefore needs both keys, or this line throws
            // NullPointerException.
            filterNames.put((Integer) map.get("FILTER_ID"),
                    map.get("FILTER_NAME").toString());
        }
    }

    /**
     * Returns the FILTER_NAME stored in getFilterList for an id, or the empty string for an id
     * outside that list, such as 100. It reads the list, not filterById, so 102 gives "Baby" here,
     * while getFilterDisplayName(102) gives "baby".
     */
    public static String getFilterNameById(int filtername) {
        initFilterNames();
        // The default argument is returned for any id without an entry, so this method never
        // returns null.
        return filterNames.get(filtername, "");

    }

    /**
     * Reads FILTER_NAME from the filterById table, so it expects an id stored there. For id 100 it
     * returns the localised no-effect name from the string resource.
     */
    public static String getFilterDisplayName(int selectedEffectId) {
        HashMap<String, Object> map = getFilterById(selectedEffectId);
        // For an id outside filterById, getFilterById returns null, and calling get on that null
        // throws NullPointerException.
        return map.get("FILTER_NAME").toString();
    }

    /**
     * Theme table keyed by FLAVOUR_ID, built by getThemeMap and kept for the life of the process.
     */
    private static HashMap<Integer, Object> themeById;

    /**
     * Returns the theme map stored under a FLAVOUR_ID and builds the table on first use. An id the
     * table lacks, for example 407, gives null.
     */
    public static HashMap<String, Object> getThemeById(int themeFlavor) {
        getThemeMap();
        // The values are stored as Object, so the result is cast back to the map type without a
        // check.
        return (HashMap<String, Object>) themeById.get(themeFlavor);

    }


    /**
     * Builds themeById once and returns that live map. Its entries are separate from those of
     * getThemes and differ from them: FLAVOUR_AUDIO_PATH is a raw resource id or -1, not a file
     * path. Only ORIGINAL and CUSTOM carry EDIT_ and LIVE_ arrays, and no entry has SUPPORTED_
     * arrays, colours or images. FLAVOUR_ID 400, CUSTOM, exists in no other list.
     */
    public static HashMap<Integer, Object> getThemeMap() {
        // Only the first call builds the table. Later calls return the same map, so getThemeById
        // also calls this method to make sure the table exists.
        if (themeById == null) {
            themeById = new HashMap<Integer, Object>();
            HashMap<String, Object> original = new HashMap<String, Object>();
            original.put("FLAVOUR_NAME", "ORIGINAL");
            original.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
            original.put("FLAVOUR_IMAGE", "path");
            original.put("FILTER_SELECTED", true);
            original.put("FLAVOUR_ID", 0);
            original.put("default_filter_id", 100);
            // The other maps in this table store a raw resource id where this one stores -1, so
            // every FLAVOUR_AUDIO_PATH here is an Integer, and a reader tells the two cases apart
            // by comparing with -1.
            original.put("FLAVOUR_AUDIO_PATH", -1);
            original.put("SEEK_VALUE", 50);
            original.put("FILTER_VIDEO_EFFECT", 500);
            original.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
            original.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
            original.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
            original.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());

            // The key is read back from the entry's own FLAVOUR_ID, so the key and the stored id
            // always agree.
            themeById.put((Integer) original.get("FLAVOUR_ID"), original);
            // CUSTOM exists only in this table and has no name string resource. Like ORIGINAL, it
            // uses effect 500 and default filter 100.
            HashMap<String, Object> custom = new HashMap<String, Object>();
            custom.put("FLAVOUR_NAME", "CUSTOM");
            custom.put("FLAVOUR_IMAGE", "path");
            custom.put("FLAVOUR_ID", 400);
            custom.put("FLAVOUR_AUDIO_PATH", -1);
            custom.put("FILTER_SELECTED", false);
            // CUSTOM is the only theme with SEEK_VALUE 0. ORIGINAL uses 50 and the other six use
            // 100.
            custom.put("SEEK_VALUE", 0);
            custom.put("FILTER_VIDEO_EFFECT", 500);
            custom.put("default_filter_id", 100);
            custom.put("EDIT_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
            custom.put("EDIT_FLAVOUR_VIDEO_FX", videoEffectIds.clone());
            custom.put("LIVE_FLAVOUR_AUDIO_FX", audioEffectIds.clone());
            custom.put("LIVE_FLAVOUR_VIDEO_FX", videoEffectIds.clone());


            themeById.put((Integer) custom.get("FLAVOUR_ID"), custom);
            HashMap<String, Object> chaplin = new HashMap<String, Object>();
            chaplin.put("FLAVOUR_NAME", "CHAPLIN");
            chaplin.put("FLAVOUR_IMAGE", "path");
            chaplin.put("FLAVOUR_ID", 401);
            chaplin.put("default_filter_id", 49);
            // Here the soundtrack is an R.raw id packaged with the app, whereas getThemes points
            // the same FLAVOUR_ID at a file under the themes folder.
            chaplin.put("FLAVOUR_AUDIO_PATH", R.raw.charlie_chaplin_filter);
            chaplin.put("FILTER_SELECTED", false);
            chaplin.put("SEEK_VALUE", 100);
            chaplin.put("FILTER_VIDEO_EFFECT", 501);

            themeById.put((Integer) chaplin.get("FLAVOUR_ID"), chaplin);

            HashMap<String, Object> eightmm = new HashMap<String, Object>();
            eightmm.put("FLAVOUR_NAME", "");
            eightmm.put("FLAVOUR_IMAGE", "path");

            eightmm.put("default_filter_id", 100);
            // Like Chaplin, 8mm keeps the same FILTER_VIDEO_EFFECT (504) and default filter as its
            // getThemes counterpart; only the audio reference differs in kind.
            eightmm.put("FLAVOUR_AUDIO_PATH", R.raw.eight_mm);
            eightmm.put("FILTER_VIDEO_EFFECT", 504);
            eightmm.put("FLAVOUR_ID", 403);

            eightmm.put("FILTER_SELECTED", false);
            eightmm.put("SEEK_VALUE", 100);

            themeById.put((Integer) eightmm.get("FLAVOUR_ID"), eightmm);
            HashMap<String, Object> haunted = new HashMap<String, Object>();
            haunted.put("FLAVOUR_NAME", "HAUNTED");
            haunted.put("FLAVOUR_IMAGE", "path");
            haunted.put("default_filter_id", 50);
            haunted.put("FLAVOUR_AUDIO_PATH", R.raw.dazzle_haunted_track);
            haunted.put("FILTER_VIDEO_EFFECT", 502);
            haunted.put("FLAVOUR_ID", 402);
            haunted.put("FILTER_SELECTED", false);
            haunted.put("SEEK_VALUE", 100);

            themeById.put((Integer) haunted.get("FLAVOUR_ID"), haunted);
            HashMap<String, Object> ftalks = new HashMap<String, Object>();
            ftalks.put("FLAVOUR_NAME", "FUNNY TALKS");
            ftalks.put("FLAVOUR_IMAGE", "path");
            ftalks.put("default_filter_id", 100);
            ftalks.put("FLAVOUR_ID", 404);
            // FILTER_VIDEO_EFFECT values here are set independently of getThemes. This entry and
            // hip hop use 500, while getThemes gives them 505 and 507, and this entry's SEEK_VALUE
            // is 100 against 50 there. The values a caller gets therefore depend on which table it
            // reads.
            ftalks.put("FILTER_VIDEO_EFFECT", 500);
            ftalks.put("FLAVOUR_AUDIO_PATH", -1);
            ftalks.put("FILTER_SELECTED", false);
            ftalks.put("SEEK_VALUE", 100);

            themeById.put((Integer) ftalks.get("FLAVOUR_ID"), ftalks);
            HashMap<String, Object> hiphop = new HashMap<String, Object>();
            hiphop.put("FLAVOUR_NAME", "");
            hiphop.put("FLAVOUR_IMAGE", "path");
            hiphop.put("default_filter_id", 100);
            hiphop.put("FLAVOUR_ID", 405);
            hiphop.put("FLAVOUR_AUDIO_PATH", R.raw.hip_hop);
            hiphop.put("FILTER_VIDEO_EFFECT", 500);
            hiphop.put("FILTER_SELECTED", false);
            hiphop.put("SEEK_VALUE", 100);

            themeById.put((Integer) hiphop.get("FLAVOUR_ID"), hiphop);
            HashMap<String, Object> scifi = new HashMap<String, Object>();
            scifi.put("FLAVOUR_NAME", "");
            scifi.put("FLAVOUR_IMAGE", "path");
            scifi.put("default_filter_id", 100);
            scifi.put("FLAVOUR_ID", 406);
            scifi.put("FLAVOUR_AUDIO_PATH", R.raw.scifi);
            scifi.put("FILTER_VIDEO_EFFECT", 508);
            scifi.put("FILTER_SELECTED", false);
            scifi.put("SEEK_VALUE", 100);

            themeById.put((Integer) scifi.get("FLAVOUR_ID"), scifi);
            EffectResources.getThemesPath();

        }
        // Returns the cached map itself, so a put or remove by any caller changes getThemeById
        // results for the rest of the process.
        return themeById;
    }
}
