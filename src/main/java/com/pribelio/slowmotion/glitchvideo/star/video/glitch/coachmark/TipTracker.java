/*
 * Counts, per effect id, how often an interactive tip has been checked, in a private preferences
 * file, and adds a tip view to a layout with an animation and text chosen by effect.
 * incrementAndCheckTipCount and disableTips share the same prefix-plus-id key, so once disableTips
 * writes 4 every later check returns false.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.coachmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

public class TipTracker {

    public static void showTipView(int id, FrameLayout layout, CoachMarkView tipView) {
        int animationResource;
        int stringResource;

        // Effect id 57 gets the tap animation and text; every other id gets the swipe pair.
        if (id != 57) {
            animationResource = R.drawable.particle_ia_help_draw;
            stringResource = R.string.ia_tip_swipe_to_apply;
        } else {
            animationResource = R.drawable.particle_ia_help_tap;
            stringResource = R.string.ia_tip_tap_to_apply;
        }

        // The view is added to the layout before show is called on it.
        layout.addView(tipView);
        tipView.show(id, animationResource, stringResource);
    }

    private static final String KEY_TIPS_COUNT = "key_tips_count";
    private static final String SHARED_PREF_FILE_NAME = "interactive_ia_tips";

    public static boolean incrementAndCheckTipCount(Context context, int effectId){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);

        // The key is the prefix with the id appended, such as key_tips_count12; a missing key
        // counts from 0, so the first call stores 1.
        long count = sharedPreferences.getLong(KEY_TIPS_COUNT+effectId, 0) + 1;

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_TIPS_COUNT + effectId, count);
        editor.apply();

        // Calls one to three return true, and the fourth and every later call return false.
        return count < 4;
    }

    // Marks the tip for this effect as already shown the maximum number of times
    public static void disableTips(Context context, int effectId) {
        // Negative ids are ignored and leave no entry.
        if (effectId< 0) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_TIPS_COUNT + effectId, 4);
        editor.apply();
    }
}
