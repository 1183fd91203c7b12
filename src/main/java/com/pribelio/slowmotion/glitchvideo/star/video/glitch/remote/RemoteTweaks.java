/*
 * Exposes string values that Mixpanel tweaks can change remotely, each with a built-in default
 * used until a remote value arrives. Most tweaks are registered when the class loads. The
 * slideshow text tweak is registered on the first getInstance call because its default comes from
 * a string resource.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.remote;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;
import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class RemoteTweaks {
    private static RemoteTweaks instance;
    /**
     * Each tweak pairs a tweak name with its default value, and get() returns its current value.
     */
    private static Tweak<String> mainBackgroundTweak = MixpanelAPI.stringTweak("record_bg_color", "main_record_background");
    private static Tweak<String> studioColorTweak = MixpanelAPI.stringTweak("record_studio_color", "main_my_videos_background");
    private static Tweak<String> exploreColorTweak = MixpanelAPI.stringTweak("record_explore_color", "main_explore_background");
    private static Tweak<String> editColorTweak = MixpanelAPI.stringTweak("record_edit_color", "main_edit_background");
    private static Tweak<String> gifColorTweak = MixpanelAPI.stringTweak("record_gif_color", "main_gif_background");
    /**
     * Null until getInstance has run once, so getSlideshowText depends on that call coming first.
     */
    private static Tweak<String> slideshowTextTweak;
    private static Tweak<String> slideshowColorTweak = MixpanelAPI.stringTweak("record_slideshow_color", "main_slideshow_background");
    private static Tweak<String> slideshowIconTweak = MixpanelAPI.stringTweak("slideshow_icon", "icon_slideshow");
    private static Tweak<String> gifIconTweak = MixpanelAPI.stringTweak("gif_icon", "icon_gif");
    private static Tweak<String> trialProductNameTweak = MixpanelAPI.stringTweak("Trial Product Name", "com.obnevex.vizmato.prosubscription_12months_trial7");

    /**
     * Only the first call reads context; later calls return the same instance without touching it.
     */
    public static RemoteTweaks getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteTweaks();
            slideshowTextTweak = MixpanelAPI.stringTweak("slideshowText", context.getResources().getString(R.string.slideshow));
        }
        return instance;
    }

    public String getSlideshowText() {
        return slideshowTextTweak.get();
    }

    /**
     * The color and icon getters return the current tweak string: the default above until a remote
     * value replaces it.
     */
    public String getEditColor() {
        return editColorTweak.get();
    }

    public String getExploreColor() {
        return exploreColorTweak.get();
    }

    public String getMainBackground() {
        return mainBackgroundTweak.get();
    }

    public String getGifColor() {
        return gifColorTweak.get();
    }

    public String getStudioColor() {
        return studioColorTweak.get();
    }

    public String getSlideshowColor() {
        return slideshowColorTweak.get();
    }

    public String getSlideshowIcon() {
        return slideshowIconTweak.get();
    }

    public String getGifIcon() {
        return gifIconTweak.get();
    }
}
