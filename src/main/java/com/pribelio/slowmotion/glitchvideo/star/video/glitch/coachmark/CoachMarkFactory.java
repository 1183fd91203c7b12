/*
 * Turns a coach-mark tag string into a CoachMarkConfig for one mark: its message text, delay,
 * arrow code, anchor view id, preference key and how many times it may be shown. CoachMarkManager
 * calls createConfig before each mark it shows. It copies the fields into its own state, finds the
 * anchor view by id, and compares the count stored under prefKey with maxShowCount. The tag is
 * matched against Keys constants and one string literal in a fixed if-else chain. A second pass
 * then overrides the arrow code for some tags when GlitchStarUtils.isLanguageFirst() is true.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.activity.AADazzleApplication;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.utils.GlitchStarUtils;

/**
 * Holds no state; createConfig is its only method and builds a fresh config on every call.
 */
class CoachMarkFactory {
    /**
     * Plain value holder filled by createConfig and read field by field by CoachMarkManager. A tag
     * with no matching branch leaves every field except tag at its default, null or 0.
     */
    static class CoachMarkConfig {
        String tag;
        String message;
        /**
         * Integer arrow code passed unchanged to CoachMarkWindow; the values used here are 1, 3,
         * 5, 7, 8 and 10.
         */
        public int arrowPosition;
        /**
         * Delay handed to CoachMarkWindow.showDelayed; showMarkWithDelay adds its own delayTime on
         * top of it.
         */
        public int delay;
        /**
         * Resource id looked up with findViewById on the activity to get the view the mark is
         * shown against.
         */
        int anchorId;
        /**
         * Every branch below sets this to null.
         */
        String extraData;
        /**
         * SharedPreferences key whose stored int is compared with maxShowCount. It can differ from
         * tag: textIndicatorStartIdentifier, for example, is counted under Keys.textEditorStart.
         */
        public String prefKey;
        /**
         * Upper bound for the stored count. The mark shows while count < maxShowCount, so 3 allows
         * counts 0, 1 and 2, and 0 allows none.
         */
        int maxShowCount;
    }

    /**
     * tag must not be null, since tag.equals is called on it. Branches are tested in order, so if
     * two Keys constants held the same string, only the first matching branch would apply.
     */
    static CoachMarkConfig createConfig(String tag){
        CoachMarkConfig config = new CoachMarkConfig();
        config.tag = tag;

        // Each branch reads its message from string resources through the application-wide context
        // returned by AADazzleApplication.getAppContext().
        if(tag.equals(Keys.textIndicatorStartIdentifier) ){
            config.delay = 100;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_drag_the_pointer);
            config.arrowPosition = 5;
            config.anchorId = R.id.thumbnail_fragment;
            config.extraData = null;

            config.prefKey = Keys.textEditorStart;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.textIndicatorStopIdentifier)){
            config.delay = 3000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_tap_again);
            config.arrowPosition = 5;
            config.anchorId = R.id.thumbnail_fragment;
            config.extraData = null;

            config.prefKey = Keys.textEditorStop;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.reverseFabIdentifier)){
            // The four floating-button tags share delay 0, arrow code 7 and maxShowCount 3, so
            // each can appear up to three times; CoachMarkManager.showMarks shows them as one
            // group.
            config.delay = 0;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_reverse);
            config.arrowPosition = 7;
            config.anchorId = R.id.reverse_fab;
            config.extraData = null;

            config.prefKey = Keys.fabReverse;
            config.maxShowCount = 3;
        }else if(tag.equals(Keys.textFabIdentifier)){
            config.delay = 0;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_text);
            config.arrowPosition = 7;
            config.anchorId = R.id.text_fab;
            config.extraData = null;

            config.prefKey = Keys.textReverse;
            config.maxShowCount = 3;
        }else if(tag.equals(Keys.clipFabIdentifier)){
            config.delay = 0;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_trim_video);
            config.arrowPosition = 7;
            config.anchorId = R.id.clip_fab;
            config.extraData = null;

            config.prefKey = Keys.clipReverse;
            config.maxShowCount = 3;
        }else if(tag.equals(Keys.musicFabIdentifier)){
            config.delay = 0;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_music);
            config.arrowPosition = 7;
            config.anchorId = R.id.music_fab;
            config.extraData = null;

            config.prefKey = Keys.musicReverse;
            config.maxShowCount = 3;
        }else if(tag.equals(Keys.clipEditorStart)){
            config.delay = 500;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_cut_clip);
            config.arrowPosition = 3;
            config.anchorId = R.id.cut_button;
            config.extraData = null;

            config.prefKey = Keys.clipEditorStart;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.musicSelected)){
            config.delay = 500;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_remove_music);
            config.arrowPosition = 1;
            config.anchorId = R.id.no_music_track;
            config.extraData = null;

            config.prefKey = Keys.musicSelected;
            config.maxShowCount = 1;
        } else if(tag.equals(Keys.volumeBalance)){
            config.delay = 1000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_adjust_balance);
            config.arrowPosition = 1;
            config.anchorId = R.id.volume_controller;
            config.extraData = null;

            config.prefKey = Keys.volumeBalance;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.musicStartPoint)){
            config.delay = 2000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_choose_music);
            config.arrowPosition = 3;
            config.anchorId = R.id.player_seek_bar;
            config.extraData = null;

            config.prefKey = Keys.musicStartPoint;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.filterFlavourIndicatorIdentifier)){
            config.delay = 100;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_tap_icon_theme);
            config.arrowPosition = 1;
            config.anchorId = R.id.theme_icon;
            config.extraData = null;

            config.prefKey = Keys.filterFlavourIndicatorIdentifier;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.musicButtonIdentifier)){
            config.delay = 1000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_tap_here_add_music);
            config.arrowPosition = 3;
            config.anchorId = R.id.music_button;
            config.extraData = null;

            config.prefKey = Keys.musicButtonIdentifier;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.startRecordingIdentifier)){
            config.delay = 1000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_tap_record_button);
            config.arrowPosition = 5;
            config.anchorId = R.id.record_button;
            config.extraData = null;

            config.prefKey = Keys.startRecordingIdentifier;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.screenResolutionIdentifier)){
            config.delay = 100;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_set_resolution);
            config.arrowPosition = 10;
            config.anchorId = R.id.left_pane;
            config.extraData = null;

            config.prefKey = Keys.screenResolutionIdentifier;
            config.maxShowCount = 1;
        }else if(tag.equals(Keys.stopRecordingIdentifier)){
            config.delay = 2000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_stop_button);
            config.arrowPosition = 5;
            config.anchorId = R.id.record_button;
            config.extraData = null;

            config.prefKey = Keys.stopRecordingIdentifier;
            config.maxShowCount = 1;
        }else if(tag.equals("GifTextTrim")){
            config.delay = 1000;
            config.message = AADazzleApplication.getAppContext().getString(R.string.coach_mark_start_end_text);
            config.arrowPosition = 5;
            config.anchorId = R.id.mode_scrubber;
            config.extraData = null;

            config.prefKey = "GifTextTrim";
            config.maxShowCount = 1;
        }

        // Overrides only arrowPosition, after the chain has set everything else. For example, with
        // isLanguageFirst() true, reverseFabIdentifier gets 8 instead of 7, volumeBalance gets 3
        // instead of 1, and musicButtonIdentifier gets 1 instead of 3; other tags keep the chain's
        // value.
        if(GlitchStarUtils.isLanguageFirst()) {
            if (tag.equals(Keys.reverseFabIdentifier) || tag.equals(Keys.textFabIdentifier) ||
                    tag.equals(Keys.clipFabIdentifier) || tag.equals(Keys.musicFabIdentifier)) {
                config.arrowPosition = 8;
            } else if (tag.equals(Keys.filterFlavourIndicatorIdentifier) || tag.equals(Keys.volumeBalance)) {
                config.arrowPosition = 3;
            } else if (tag.equals(Keys.musicButtonIdentifier)) {
                config.arrowPosition = 1;
            }
        }

        // An unmatched tag returns a config with maxShowCount 0, so the manager's check showCount
        // < 0 fails for any non-negative stored count.
        return config;
    }

}
